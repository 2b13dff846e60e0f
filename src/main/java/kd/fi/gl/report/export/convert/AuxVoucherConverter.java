/*
 * Builds a type "2" detail row for the auxiliary ledger from one voucher entry row. It also fills
 * the voucher type's number, a display voucher number and the booked date as text.
 */
package kd.fi.gl.report.export.convert;

import java.text.SimpleDateFormat;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;

/**
 * A voucher entry row (type "2"), with its voucher type number and its voucher number (type name and bill number).
 */
public class AuxVoucherConverter implements IDatasetRowTypeConverter<SubsidiaryRow> {
    @Override
    @SuppressWarnings("unchecked")
    public SubsidiaryRow convertTo(ReportQueryParam param, Row row) {
        SubsidiaryRow r = SubsidiaryRow.of(param, row, "2", "measureunit", "period", "bizdate", "bookeddate", "voucherid",
                "fentryid", "billno", "accountseq", "description", "debitlocal", "creditlocal", "debitfor", "creditfor",
                "debitqty", "creditqty");
        // The custom param "vouchertypeMap" holds type numbers in item1 and type names in item2,
        // both keyed by voucher type id.
        Tuple<Map<Long, String>, Map<Long, String>> types =
                (Tuple<Map<Long, String>, Map<Long, String>>) param.getCustomParam().get("vouchertypeMap");
        Long type = row.getLong("vouchertype");
        r.set("vtnumber", types.item1.get(type));
        // A type id that the name map lacks adds the text "null" before the bill number, because
        // string concatenation writes a null that way.
        r.set("vouchernumber", types.item2.get(type) + " " + row.getString("billno"));
        // Opening rows leave this column empty, and sum rows set it to "z" instead of a date.
        r.set("bookeddatestr", new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("bookeddate")));
        return r;
    }
}
