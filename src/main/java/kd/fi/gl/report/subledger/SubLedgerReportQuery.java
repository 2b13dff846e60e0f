package kd.fi.gl.report.subledger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.dataset.GroupKey;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.common.IReportQuery;
import kd.fi.gl.report.common.ISelector;
import kd.fi.gl.report.common.RptUtil;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;

/**
 * The subsidiary ledger's query ({@code gl_rpt_subledger}; filter {@code excludepl} takes profit-and-loss transfers
 * out): parameters, columns, selectors and the schemas adding up opening, daily, period and year rows per group.
 */
public class SubLedgerReportQuery implements IReportQuery {
	/** The account a report shows an account under. */
	public interface AccountLevelTransfer {
		Long transfer(Long orgId, Long accountMasterId);
	}

	/** Rows added up per key: the first row of a key holds the sums of the amount columns. */
	public static class Schema {
		private final int[] keys;
		private final int[] amounts;
		private final Map<GroupKey, Object[]> data = new LinkedHashMap<>();

		Schema(int[] keys, int[] amounts) {
			this.keys = keys;
			this.amounts = amounts;
		}

		public void outPutData(Object[] row) {
			outPutData(row, Integer.MAX_VALUE);
		}

		/** Adds the row unless it would be a new key past the limit of keys. */
		public void outPutData(Object[] row, int limit) {
			Object[] key = new Object[keys.length];
			for (int i = 0; i < keys.length; i++) {
				key[i] = row[keys[i]];
			}
			Object[] sum = data.get(new GroupKey(key));
			if (sum == null && data.size() < limit) {
				data.put(new GroupKey(key), row);
			}
			for (int i = 0; sum != null && i < amounts.length; i++) {
				sum[amounts[i]] = RptUtil.sum(sum[amounts[i]], row[amounts[i]]);
			}
		}

		public Map<GroupKey, Object[]> getData() {
			return data;
		}
	}

	private final ReportQueryParam param;
	private final DynamicObject selObj;
	private final QueryParamRpt qp;
	private final SubLedgerOutPutIndex index;
	private final Map<Long, SubsidiaryAccount> accounts;
	private final Schema begin;
	private final Schema period;
	private final Schema year;
	private final Schema daily;

	public SubLedgerReportQuery(ReportQueryParam param, Object selObj) {
		this.param = param;
		this.selObj = (DynamicObject) selObj;
		qp = new QueryParamRpt(param.getFilter(), "gl_rpt_subledger");
		index = new SubLedgerOutPutIndex(qp);
		accounts = SubsidiaryReportDatasetBuilder.initAcctMID2IDMap(qp);
		param.getCustomParam().put("queryParamRpt", qp);
		param.getCustomParam().put("acctMID2IDMap", accounts);
		int[] group = index.getGrpIndexes();
		int[] amounts = new int[6];
		System.arraycopy(index.getDebitIndexes(), 0, amounts, 0, 2);
		System.arraycopy(index.getCreditIndexes(), 0, amounts, 2, 2);
		System.arraycopy(index.getEndIndexesArr(), 0, amounts, 4, 2);
		begin = new Schema(group, amounts);
		period = new Schema(plus(group, index.getPeriodIndex()), amounts);
		year = new Schema(plus(group, index.getPeriodIndex()), amounts);
		daily = new Schema(plus(group, index.getBookDateStrIndex()), amounts);
	}

	private static int[] plus(int[] indexes, int index) {
		int[] result = Arrays.copyOf(indexes, indexes.length + 1);
		result[indexes.length] = index;
		return result;
	}

	public QueryParamRpt getQueryParam() {
		return qp;
	}

	public SubLedgerOutPutIndex getOutPutIndex() {
		return index;
	}

	public RowMeta getRowMeta() {
		return index.getRowMeta();
	}

	public Schema getBeginPeriodSchema() {
		return begin;
	}

	public Schema getPeriodSchema() {
		return period;
	}

	public Schema getYearSchema() {
		return year;
	}

	public Schema getDailySchema() {
		return daily;
	}

	public DynamicObject getSelObj() {
		return selObj;
	}

	/** Account ids by master id of the chosen accounts. */
	public Map<Long, Long> getMasterIdMap() {
		Map<Long, Long> map = new HashMap<>();
		accounts.values().forEach(a -> map.put(a.id, a.masterId));
		return map;
	}

	/** Accounts have no levels here: each shows under itself. */
	public AccountLevelTransfer getAccountLevelTransfer() {
		return (org, account) -> account;
	}

	/** The balances at the start period, one opening row per balance. */
	public ISelector[] getBalSelectors() {
		return new ISelector[] {ISelector.of(() -> shape(SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch(param, null)),
				(row, collector) -> collector.collectBeginData(row(row, 0L, "1", "")))};
	}

	/** The voucher entries of the period range (without profit-and-loss transfers when they are taken out). */
	public ISelector[] getSelectors() {
		QFilter range = new QFilter("period", ">=", qp.getStartPeriod()).and("period", "<=", qp.getEndPeriod());
		if (param.getFilter().getBoolean("excludepl")) {
			range.and("sourcetype", "!=", "1");
		}
		return new ISelector[] {ISelector.of(() -> vouchers(range), (row, collector) -> collector.collect(entry(row)))};
	}

	/** The profit-and-loss transfer vouchers to take out, or null when they stay. */
	public SubLedgerPLVouSelector getPlVouSelector() {
		return param.getFilter().getBoolean("excludepl") ? new SubLedgerPLVouSelector(this) : null;
	}

	/** The entries of the chosen accounts (and currency) in the vouchers of the book and filter. */
	DataSet vouchers(QFilter filter) {
		filter.and("org", "in", qp.getAllEntityOrgs()).and("booktype", "=", qp.getBookType())
				.and("entries.account.masterid", "in", accounts.keySet());
		if (qp.getCurType() == null) {
			filter.and("entries.currency", "=", qp.getCurrency());
		}
		return shape(QueryServiceHelper.queryDataSet(getClass().getName(), "gl_voucher", "id voucherid, org, period, bookeddate, "
				+ "billno, entries.seq accountseq, entries.account.masterid account, entries.currency currency, "
				+ "entries.edescription description, entries.debitlocal debitlocal, entries.creditlocal creditlocal, "
				+ "entries.debitori debitfor, entries.creditori creditfor", new QFilter[] {filter}, null));
	}

	/** A detail row (type "2") of an entry, its end amounts its own debit minus credit. */
	Object[] entry(Row row) {
		Object[] data = row(row, row.getLong("period"), "2", new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("bookeddate")));
		for (int i = 0; i < 2; i++) {
			data[index.getEndIndexesArr()[i]] = RptUtil.subtract(data[index.getDebitIndexes()[i]], data[index.getCreditIndexes()[i]]);
		}
		return data;
	}

	private Object[] row(Row row, Long periodId, String rowType, String date) {
		Object[] data = new Object[index.getRowMeta().getFieldCount()];
		for (int i = 0; i < data.length; i++) {
			data[i] = row.get(i);
		}
		data[index.getPeriodIndex()] = periodId;
		data[index.getRowTypeIndex()] = rowType;
		data[index.getRowIndex()] = rowType;
		data[index.getBookDateStrIndex()] = date;
		return data;
	}

	/** The data set with the ledger's columns, those it lacks empty. */
	private DataSet shape(DataSet ds) {
		String[] names = index.getRowMeta().getFieldNames();
		return ds.addNullField(Arrays.stream(names).filter(n -> ds.getRowMeta().getFieldIndex(n, false) < 0)
				.toArray(String[]::new)).select(names);
	}
}
