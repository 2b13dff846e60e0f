package kd.fi.gl.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;

/**
 * The balance arithmetic of the auxiliary ledger.
 */
public class ReportBalanceUtil {
    private static final String[] AMOUNTS = {"local", "for", "qty"};
    private static final List<String> CUSTOM_PARAMS = Arrays.asList("queryParamRpt", "orgCurLocalMap", "vouchertypeMap",
            "acctMID2IDMap", "acctID2MIDMap", "periodMap", "flexFieldNames", "assTypenameList", "limit");

    public static List<SubsidiaryRow> convertDataSetToList(ReportQueryParam param, DataSet ds,
                                                           IDatasetRowTypeConverter<SubsidiaryRow> converter) {
        List<SubsidiaryRow> rows = new ArrayList<>();
        for (Row row : ds) {
            rows.add(converter.convertTo(param, row));
        }
        return rows;
    }

    /** Merges the opening rows of one group into the first of them: balances, year amounts and counts add up. */
    public static void groupBalance(List<SubsidiaryRow> rows) {
        Map<String, SubsidiaryRow> first = new HashMap<>();
        rows.removeIf(r -> {
            SubsidiaryRow f = first.putIfAbsent(r.getGroupKey(), r);
            if (f != null) {
                f.add(r, "count");
                for (String a : AMOUNTS) {
                    f.add(r, "end" + a, "debit" + a, "credit" + a);
                }
            }
            return f != null;
        });
    }

    /**
     * The rows of each opening row's group: the opening row, then per period of the range its voucher rows with the
     * running balance, a period row (type "4") with the period's amounts and a year row (type "5") with the year's
     * amounts, both with the balance at the period end. Each row's dc is the sign of its local balance ("1", "-1" or
     * "0"). The opening row's debit and credit are the year's amounts before the range; it shows them as zero.
     */
    @SuppressWarnings("unchecked")
    public static List<SubsidiaryRow> calculateWithPeriodBegin(ReportQueryParam param, List<SubsidiaryRow> begins,
                                                               List<SubsidiaryRow> vouchers) {
        Map<Long, SubsidiaryPeriod> periods = (Map<Long, SubsidiaryPeriod>) param.getCustomParam().get("periodMap");
        Map<String, List<SubsidiaryRow>> byGroup = new HashMap<>();
        vouchers.forEach(v -> byGroup.computeIfAbsent(v.getGroupKey(), k -> new ArrayList<>()).add(v));
        List<SubsidiaryRow> result = new ArrayList<>();
        for (SubsidiaryRow begin : begins) {
            SubsidiaryRow year = begin.copy();
            SubsidiaryRow balance = begin.copy();
            for (String a : AMOUNTS) {
                begin.set("debit" + a, BigDecimal.ZERO);
                begin.set("credit" + a, BigDecimal.ZERO);
            }
            result.add(dc(begin));
            for (Long period : periods.keySet()) {
                SubsidiaryRow sum = row(begin, period, "4");
                if (period / GLUtil.YEAR_PERIOD_L != (Long) year.getPeriodId() / GLUtil.YEAR_PERIOD_L) {
                    year = row(begin, period, "5");
                }
                for (SubsidiaryRow v : byGroup.getOrDefault(begin.getGroupKey(), Collections.emptyList())) {
                    if (period.equals(v.getPeriodId())) {
                        for (String a : AMOUNTS) {
                            balance.set("end" + a, balance.num("end" + a).add(v.num("debit" + a)).subtract(v.num("credit" + a)));
                            v.set("end" + a, balance.get("end" + a));
                            sum.add(v, "debit" + a, "credit" + a);
                        }
                        result.add(dc(v));
                    }
                }
                SubsidiaryRow yearRow = row(year, period, "5");
                for (String a : AMOUNTS) {
                    year.add(sum, "debit" + a, "credit" + a);
                    yearRow.add(sum, "debit" + a, "credit" + a);
                    sum.set("end" + a, balance.get("end" + a));
                    yearRow.set("end" + a, balance.get("end" + a));
                }
                result.add(dc(sum));
                result.add(dc(yearRow));
            }
        }
        return result;
    }

    /** A sum row of the type and period, with the amounts of the row. */
    private static SubsidiaryRow row(SubsidiaryRow from, Long period, String rowType) {
        SubsidiaryRow row = from.copy();
        row.set("period", period);
        row.set("bookeddatestr", "z");
        row.set("rowtype", rowType);
        return row;
    }

    private static SubsidiaryRow dc(SubsidiaryRow row) {
        row.set("dc", String.valueOf(row.num("endlocal").signum()));
        return row;
    }

    /** After the last batch (or the only query), drops the custom params the report put for its batches. */
    public static void clearCustomParam(ReportQueryParam param) {
        List<Row> rows = param.byBatchInfo().getCurrentBatchRows();
        if (rows.isEmpty() || Boolean.TRUE.equals(rows.get(0).getBoolean(2))) {
            param.getCustomParam().keySet().removeAll(CUSTOM_PARAMS);
        }
    }
}
