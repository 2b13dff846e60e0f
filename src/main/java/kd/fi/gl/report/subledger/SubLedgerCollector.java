/*
 * Builds the rows of a subsidiary-ledger report and returns them as a DataSet, together with their
 * opening-balance, daily, period and year-to-date summary rows. The call order matters.
 * initBeginValue first loads opening balances and builds periodTreeMap, which chains each (period,
 * dimension group) to the next period. Selector rows then reach collect through OutPutFunction
 * callbacks, either during finish or through initPlValue. collect keeps detail rows and hands
 * summary copies to the query's schemas. finish then merges everything, sorts it, carries running
 * balances forward and applies the zero-amount filters. The nested VoucherEntity/VoucherEntry
 * classes match each voucher line with its opposite-side lines when counterpart accounts are
 * requested.
 */
package kd.fi.gl.report.subledger;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.service.balance.AppHelper;
import kd.fi.gl.dataset.GroupKey;
import kd.fi.gl.dataset.TreeNode;
import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.auxi.AuxSubLedgerCollector;
import kd.fi.gl.report.common.ICollector;
import kd.fi.gl.report.common.IReportQuery;
import kd.fi.gl.report.common.ISelector;
import kd.fi.gl.report.common.OutPutFunction;
import kd.fi.gl.report.common.RptUtil;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.vo.RateBean;

public class SubLedgerCollector implements ICollector {
	private static final Log logger = LogFactory.getLog(SubLedgerCollector.class);
	// 明细叶子数据
	private List<Object[]> leafDataList;
	private SubLedgerReportQuery reportQuery;
	private SubLedgerOutPutIndex opIndex;
	private List<ISelector> selectors;
	private QueryParamRpt qpRpt;
	/**
	 * Keyed by [period, group ids]; each node's parent is the same group in the next queried
	 * period. Built only in initBeginValue, so it is null until that method has run.
	 */
	private Map<GroupKey, TreeNode> periodTreeMap;
	private DateFormat dFormat;
	/**
	 * Dimension group to the set of period values seen in collect, filled only when a zero-amount
	 * filter option is on; it drives getNozeroVal and filterNozero.
	 */
	private Map<GroupKey, Set<Object>> existPeriodMap;
	/**
	 * Groups that have an opening-balance row, so filterNozero keeps their opening rows even when
	 * no in-range entry was collected for them.
	 */
	private Set<GroupKey> existBeginSet = new HashSet<>();
	/**
	 * Used only when searching by date: records groups that have at least one row inside the date
	 * range. Only the key matters, because the value is always true.
	 */
	private Map<GroupKey, Boolean> existMap;
	/**
	 * Written into the book-date text column of every period and year row produced here.
	 */
	private static final String DATE_STR = "z";

	/**
	 * One voucher line, identified only by seq and accountId. value is debit minus credit, so a
	 * positive value is a debit and a negative value is a credit.
	 */
	public static class VoucherEntry {
		private long vid;
		private int seq;
		private long accountId;
		private long assgrpId;
		private String dc;
		private BigDecimal value;
		/**
		 * Zero while unmatched; group() gives each balanced pair or triple its own number from 1
		 * up. Entries still at 0 all fall into the same group 0.
		 */
		private int groupKey;
		/**
		 * Cumulative range [startValue, endValue) of this line on its own side (debit or credit)
		 * within its group, set by getOpAccountList in seq order.
		 */
		private BigDecimal startValue;
		private BigDecimal endValue;
		/**
		 * The amount allocated to this line as a counterpart of the last source entry passed to
		 * getOpAccountList; the next call overwrites it.
		 */
		private BigDecimal opDebitLocal;
		private BigDecimal opCreditLocal;
		private Object[] data;

		VoucherEntry(int seq, long accountId) {
			this.seq = seq;
			this.accountId = accountId;
		}

		VoucherEntry(int seq, long accountId, Object[] data) {
			this(seq, accountId);
			this.data = data;
		}

		public VoucherEntry(int seq, long accountId, long assgrpId, String dc, BigDecimal value) {
			this(seq, accountId);
			this.assgrpId = assgrpId;
			this.dc = dc;
			this.value = value;
		}

		public int getSeq() {
			return seq;
		}

		public String getDc() {
			return dc;
		}

		public BigDecimal getValue() {
			return value;
		}

		/**
		 * Equality ignores vid, value and data, so indexOf in getOpAccountList finds a
		 * full-voucher line from a detail-row entry with the same seq and account id.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof VoucherEntry) {
				VoucherEntry other = (VoucherEntry) obj;
				return (this.seq == other.seq) && (this.accountId == other.accountId);
			}
			return false;
		}

		public int hashCode() {
			return Integer.hashCode(seq) + 31 * Long.hashCode(accountId);
		}

		public String toString() {
			return String.format("seq: %d; groupKey: %d; value: %f", seq, groupKey, value);
		}

		public long getAccountId() {
			return accountId;
		}

		public long getAssgrpId() {
			return assgrpId;
		}

		public BigDecimal getOpDebitLocal() {
			return opDebitLocal;
		}

		public long getVid() {
			return vid;
		}

		public void setVid(long vid) {
			this.vid = vid;
		}

		public BigDecimal getOpCreditLocal() {
			return opCreditLocal;
		}

	}

	/**
	 * All lines of one voucher. The same voucher id can have two instances: one holding the
	 * collected detail rows and one holding every line loaded from the voucher table.
	 */
	public static class VoucherEntity {

		private long vouId;
		private List<VoucherEntry> entryList;
		private int groupSize;
		private boolean isGrouped;

		public VoucherEntity(long vouId) {
			this.vouId = vouId;
			this.entryList = new ArrayList<>();
		}

		public void add(int seq, long accountId, long assgrpId, String dc, BigDecimal value) {
			VoucherEntry voucherEntry = new VoucherEntry(seq, accountId, assgrpId,
					dc, value);
			voucherEntry.setVid(this.vouId);
			this.entryList.add(voucherEntry);
		}

		public void add(VoucherEntry entry) {
			entry.setVid(this.vouId);
			this.entryList.add(entry);
		}

		public void add(int seq, long accountId, Object[] data) {
			VoucherEntry entry = new VoucherEntry(seq, accountId, data);
			entry.setVid(this.vouId);
			this.entryList.add(entry);
		}

		private void sort() {
			entryList.sort(Comparator.comparingInt(VoucherEntry::getSeq));
		}

		/**
		 * Runs once per instance. Lines are sorted by seq, and each one is paired with the
		 * earliest still-unmatched earlier line of exactly opposite value. For example, +100,
		 * -100, +50, -30, -20 gives group 1 = {+100, -100}, and the second pass gives group 2 =
		 * {+50, -30, -20}.
		 */
		private void group() {
			if (!isGrouped) {
				sort();
				groupSize = 0;
				Map<BigDecimal, List<VoucherEntry>> map = new HashMap<>();
				for (VoucherEntry entry : entryList) {
					BigDecimal value = entry.getValue();
					// HashMap lookup uses BigDecimal.equals, so a match needs the same scale as
					// well as the same amount.
					List<VoucherEntry> entries = map.get(value.negate());
					if (entries != null && entries.size() > 0) {
						groupSize++;
						VoucherEntry otherEntry = entries.get(0);
						entry.groupKey = groupSize;
						otherEntry.groupKey = groupSize;
						entries.remove(otherEntry);
						continue;
					}
					map.computeIfAbsent(value, (k) -> new ArrayList<>()).add(entry);
				}

				// 未配对的分录按三条组合匹配
				List<VoucherEntry> leftList = entryList.stream()
						.filter(x -> x.groupKey == 0).collect(Collectors.toList());
				int leftItems = leftList.size();
				// The triple search is quadratic in the leftover count, so it is done only for at
				// most 1000 unmatched lines; otherwise those lines stay in group 0.
				if (leftItems <= 1000) {
					for (int i = 0; i < leftItems; i++) {
						VoucherEntry a = leftList.get(i);
						if (a.groupKey == 0) {
							// Keys are sums a + b of earlier candidates. A later b whose negation
							// is one of these keys closes a zero-sum triple: with a = +50, b1 =
							// -30 stored under 20, b2 = -20 looks up 20 and matches.
							Map<BigDecimal, List<VoucherEntry>> triMap = new HashMap<>();
							for (int j = i + 1; j < leftItems; j++) {
								VoucherEntry b = leftList.get(j);
								if (b.groupKey == 0) {
									BigDecimal c = a.value.add(b.value);
									List<VoucherEntry> entries = triMap.get(b.value.negate());
									if (entries != null && entries.size() > 0) {
										groupSize++;
										VoucherEntry otherEntry = entries.get(0);
										a.groupKey = groupSize;
										b.groupKey = groupSize;
										otherEntry.groupKey = groupSize;
										entries.remove(otherEntry);
										break;
									}
									triMap.computeIfAbsent(c, (k) -> new ArrayList<>()).add(b);
								}
							}
						}
					}
				}
				isGrouped = true;
			}
		}

		/**
		 * For one detail line, returns the opposite-side lines of its group that cover its amount.
		 * Each side's amounts are laid out as consecutive ranges. The source line's range is then
		 * walked across the opposite side's ranges. Example: debit A 100 against credits B 60 and
		 * C 40. A gets B 60 and C 40, B gets A 60, and C gets A 40.
		 */
		public List<VoucherEntry> getOpAccountList(
				VoucherEntry sourceEntry) {
			group();
			// Precondition: the full voucher must hold a line with the same seq and account id, or
			// get(-1) throws.
			int entryIdx = entryList.indexOf(sourceEntry);
			VoucherEntry entry = entryList.get(entryIdx);
			int groupKey = entry.groupKey;
			List<VoucherEntry> opList = new ArrayList<>();
			BigDecimal debitValue = BigDecimal.ZERO;
			BigDecimal creditValue = BigDecimal.ZERO;
			// Zero values count as debit, on both the source side and the compared side.
			boolean accB = entry.value.compareTo(BigDecimal.ZERO) >= 0;
			// Ranges on each side are recomputed on every call; they depend only on seq order
			// within the group, so repeated calls give the same ranges.
			for (VoucherEntry ve : entryList) {
				if (ve.groupKey == groupKey) {
					boolean veB = ve.value.compareTo(BigDecimal.ZERO) >= 0;
					if (veB) {
						ve.startValue = debitValue;
						debitValue = debitValue.add(ve.value);
						ve.endValue = debitValue;
					} else {
						ve.startValue = creditValue;
						creditValue = creditValue.add(ve.value.negate());
						ve.endValue = creditValue;
					}
					if (accB != veB) {
						opList.add(ve);
					}
				}
			}

			List<VoucherEntry> result = new ArrayList<>();
			// Finds the opposite line whose range contains the source line's start. An empty
			// opList or a start past all ranges returns an empty result.
			int idx = getEntryByValue(opList, entry.startValue, 0, opList.size() - 1);
			if (idx == -1) {
				return result;
			}

			// Reads dc as a number and negates it for a negative source value. With dc "1" and
			// value 100, dcB is 1 and the allocated amounts go to opDebitLocal unchanged.
			BigDecimal dcB = entry.value.compareTo(BigDecimal.ZERO) >= 0 ? new BigDecimal(entry.dc)
					: new BigDecimal(entry.dc).negate();
			// The source line's own amount, e.g. 100 for a range [0, 100), which is the total to
			// spread over the opposite lines.
			BigDecimal total = entry.endValue.subtract(entry.startValue);
			// Each opposite entry takes the part of its range past entry.startValue (all of it but for
			// the first) while that is below the remaining total. The first one that is not below it
			// takes the remainder and ends the loop.
			for (int i = idx; i < opList.size(); i++) {
				VoucherEntry ve = opList.get(i);
				BigDecimal opValue = ve.endValue.subtract(ve.startValue.max(entry.startValue));
				if (opValue.compareTo(total) < 0) {
					if ("1".equals(entry.dc)) {
						ve.opDebitLocal = dcB.multiply(opValue);
						ve.opCreditLocal = BigDecimal.ZERO;
					} else {
						ve.opCreditLocal = dcB.multiply(opValue);
						ve.opDebitLocal = BigDecimal.ZERO;
					}
					result.add(ve);
					total = total.subtract(opValue);
				} else {
					if ("1".equals(entry.dc)) {
						ve.opDebitLocal = dcB.multiply(total);
						ve.opCreditLocal = BigDecimal.ZERO;
					} else {
						ve.opCreditLocal = dcB.multiply(total);
						ve.opDebitLocal = BigDecimal.ZERO;
					}
					result.add(ve);
					break;
				}
			}
			return result;
		}

		/**
		 * Recursive binary search over ranges that increase with index and do not overlap. It
		 * returns the index whose [startValue, endValue) contains value, or -1.
		 */
		private int getEntryByValue(List<VoucherEntry> opList, BigDecimal value, int start,
				int end) {
			if (start <= end) {
				int idx = (start + end) / 2;
				VoucherEntry entry = opList.get(idx);
				int cpStart = value.compareTo(entry.startValue);
				if (cpStart >= 0 && value.compareTo(entry.endValue) < 0) {
					return idx;
				}

				if (cpStart < 0) {
					return getEntryByValue(opList, value, start, idx - 1);
				} else {
					return getEntryByValue(opList, value, idx + 1, end);
				}
			}
			return -1;
		}

		public List<VoucherEntry> getSourceEntryList() {
			return entryList;
		}

		@Override
		public String toString() {
			return String.format("vouId: %d, groupSize: %d", vouId, groupSize);
		}
	}

	/**
	 * Caps how many in-range rows are kept as detail rows; the property name and default depend on
	 * whether this is the AuxSubLedgerCollector subclass.
	 */
	private int voucherLimit = this instanceof AuxSubLedgerCollector
			? Integer.parseInt(AppHelper.getSystemProperty("fi.gl.report.auxsubledger.voucherlimit", "100000"))
			: Integer.parseInt(AppHelper.getSystemProperty("fi.gl.report.subledger.voucherlimit", "101000"));
	/**
	 * Counts in-range rows passed to collect; rows past voucherLimit still feed the summaries but
	 * are not kept as details.
	 */
	private int voucherCurIndex = 0;
	/**
	 * Detail lines waiting for counterpart expansion, keyed by voucher id, and flushed by
	 * handleOpAccount and finish.
	 */
	private Map<Long, VoucherEntity> vouMap = new HashMap<>();

	public SubLedgerCollector(IReportQuery reportQuery) {
		this.reportQuery = (SubLedgerReportQuery) reportQuery;
		this.selectors = new ArrayList<ISelector>();
		this.leafDataList = new ArrayList<Object[]>();
		opIndex = this.reportQuery.getOutPutIndex();
		qpRpt = this.reportQuery.getQueryParam();
		existPeriodMap = new HashMap<>();
		existMap = new HashMap<>();
		// Date-only pattern: format-then-parse drops the time of day from booking dates.
		dFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Routes one selector row. In date mode, rows before the start date become opening-balance
	 * rows and rows after the end date are dropped entirely. Other rows become detail rows while
	 * under the limit, daily-sum rows if requested, and period and year summary rows. Requires
	 * initBeginValue to have set periodTreeMap.
	 */
	public void collect(Object[] data) {

		// 判断日期是否为期间，如果是期间保留数据，如果为日期，需要判断本期数据和期初数据
		boolean needSumDaily = true;
		int searchType = qpRpt.getSearchType();
		if (searchType == 2) {// 按日期
			Date bookedate = (Date) data[opIndex.getBookDateIndex()];
			try {
				// Truncates to midnight so the range test compares whole days; on a parse failure
				// only the row's column is nulled and the original time is still compared.
				bookedate = dFormat.parse(dFormat.format(bookedate));
			} catch (ParseException e) {
				data[opIndex.getBookDateIndex()] = null;
			}
			Date startDate = qpRpt.getStartDate();
			Date endDate = qpRpt.getEndDate();
			// 时间范围内数据
			if (bookedate.compareTo(startDate) >= 0 && bookedate.compareTo(endDate) <= 0) {
				// 记录日期范围内存在数据的维度组合
				if (qpRpt.isNoZeroSumAmount()
						|| (qpRpt instanceof MulOrgQPRpt && qpRpt.isNoZeroAmount())) {
					// Only rows inside the date range are recorded here; filterNozero's date
					// branch uses this to decide whether any group had activity.
					GroupKey groupKey = getGroupKey(data);
					existMap.computeIfAbsent(groupKey, k -> true);
				}
			}
			// 期初数据
			if (bookedate.before(startDate)) {
				// 先累计到期初数据中
				Object[] beginData = copyData(data);
				// 期初数据期间发生额为0
				int[] debIndex = opIndex.getDebitIndexes();
				for (int i : debIndex) {
					beginData[i] = new BigDecimal(0);
				}
				int[] creIndex = opIndex.getCreditIndexes();
				for (int i : creIndex) {
					beginData[i] = new BigDecimal(0);
				}
				// Period 0 and row type "1" mark an opening-balance row; its debit and credit are
				// zero, so only the end-balance columns carry the earlier amounts.
				beginData[opIndex.getPeriodIndex()] = 0L;
				beginData[opIndex.getRowTypeIndex()] = "1";
				beginData[opIndex.getRowIndex()] = "1";
				beginData[opIndex.getBookDateStrIndex()] = "";
				if (this instanceof AuxSubLedgerCollector) {
					reportQuery.getBeginPeriodSchema().outPutData(beginData,
							AuxSubLedgerCollector.getConstantLimitDataBalance());
				} else {
					reportQuery.getBeginPeriodSchema().outPutData(beginData);
				}
				needSumDaily = false;
			} else if (bookedate.after(endDate)) {
				return;
			}
		}

		// Opening rows from the date branch also reach here, so their period is recorded too.
		if (qpRpt.isNoZeroSumAmount() || qpRpt.isNoZeroAmount()
				|| qpRpt instanceof MulOrgQPRpt && qpRpt.isNoZeroAmount()) {
			GroupKey groupKey = getGroupKey(data);
			Object period = data[opIndex.getPeriodIndex()];
			existPeriodMap.computeIfAbsent(groupKey, k -> new HashSet<>()).add(period);
		}
		boolean isSumYear = true;
		// 判断是否求和日合计数
		if (needSumDaily) {
			// Only in-range rows use up the detail limit.
			voucherCurIndex++;
		}
		if (voucherCurIndex <= voucherLimit) {
			// 未超出凭证数量上限时保存明细数据
			if (needSumDaily) {
				if (qpRpt.isShowOpAccount()) {
					// With counterpart accounts on, the row is buffered and replaced later by one
					// row per opposite line.
					handleOpAccount(data);
				} else {
					leafDataList.add(data);
				}
			}
		}
		// 存储日合计数据
		if (qpRpt.isShowDailySum() && needSumDaily) {
			// Daily rows use row type "3" and take the booking date from the date string, so all
			// rows of one day share one date value.
			Object[] dailyData = copyData(data);
			dailyData[opIndex.getRowTypeIndex()] = "3";
			dailyData[opIndex.getRowIndex()] = "2";
			String dateStr = (String) dailyData[opIndex.getBookDateStrIndex()];
			try {
				Date parse = dFormat.parse(dateStr);
				dailyData[opIndex.getBookDateIndex()] = parse;
			} catch (ParseException e) {
				dailyData[opIndex.getBookDateIndex()] = null;
			}
			if (this instanceof AuxSubLedgerCollector) {
				reportQuery.getDailySchema().outPutData(dailyData,
						AuxSubLedgerCollector.getConstantLimitDataBalance());
			} else {
				reportQuery.getDailySchema().outPutData(dailyData);
			}
		}

		// 生成合计数
		// 累计到月合计、年合计集合
		outPutPeriodData(data, (Long) data[opIndex.getPeriodIndex()], needSumDaily);
		outPutYearData(data, (Long) data[opIndex.getPeriodIndex()], needSumDaily, isSumYear);
	}

	/**
	 * Flushes the buffer once it holds more than 1000 vouchers and a new voucher arrives. Each
	 * flush queries whole vouchers, so a voucher whose rows span two flushes still sees all its
	 * lines.
	 */
	private void handleOpAccount(Object[] data) {
		long vouId = (Long) data[opIndex.getVouIdIndex()];
		if (vouMap.size() > 1000 && !vouMap.containsKey(vouId)) {
			_handleOpAccount(vouMap);
			vouMap.clear();
			collectEntry(data);
		} else {
			collectEntry(data);
		}
	}

	/**
	 * Detail rows must carry Long voucher and account ids and an Integer seq, or the casts fail.
	 */
	private void collectEntry(Object[] data) {
		long vouId = (Long) data[opIndex.getVouIdIndex()];
		long accId = (Long) data[opIndex.getAccountIndex()];
		int seq = (Integer) data[opIndex.getAccountSeqIndex()];
		vouMap.computeIfAbsent(vouId, k -> new VoucherEntity(vouId)).add(seq, accId, data);
	}

	/**
	 * Loads every line of the buffered vouchers and then expands each buffered detail row into one
	 * row per counterpart line. Counterpart rows are appended to leafDataList in place of the
	 * detail row.
	 */
	private void _handleOpAccount(Map<Long, VoucherEntity> vouMap) {
		Map<Long, VoucherEntity> vouAllMap = new HashMap<>();
		Set<Long> vouIds = vouMap.keySet();
		QFilter[] filter = { new QFilter("id", "in", vouIds) };

		// 凭证ID、分录序号到科目ID的映射
		Table<Long, Integer, Long> accountIDTable = HashBasedTable.create();

		// Column positions read below: 0 id, 1 account master id, 2 seq, 3 assgrp, 4 entrydc, 5
		// debitlocal, 6 creditlocal, 7 account, 8 org.
		try (DataSet vouSet = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_voucher",
				"id,entries.account.masterid,entries.seq,entries.assgrp,entries.entrydc,entries.debitlocal,entries.creditlocal,entries.account, org",
				filter, null)) {
			for (Row row : vouSet) {
				Long vouId = row.getLong(0);
				// The full-voucher line gets the account id mapped through the account-level
				// transfer, so matching with the detail row's account column works at the report's
				// account level.
				Long accMid = reportQuery.getAccountLevelTransfer().transfer(row.getLong(8), row.getLong(1));
				Integer seq = row.getInteger(2);
				Long assgrpId = row.getLong(3);
				String dc = row.getString(4);
				// A line with debit 0 and credit 40 gets value -40, which puts it on the credit
				// side in group().
				BigDecimal value = row.getBigDecimal(5).subtract(row.getBigDecimal(6));
				Long accountID = row.getLong(7);
				// Keeps the line's own account id, not the transferred one, for the
				// counterpart-account column.
				accountIDTable.put(vouId, seq, accountID);
				vouAllMap.computeIfAbsent(vouId, (k) -> new VoucherEntity(vouId)).add(seq, accMid, assgrpId, dc, value);
			}
		}

		for (Map.Entry<Long, VoucherEntity> mapEntry : vouMap.entrySet()) {
			VoucherEntity voucherEntityAll = vouAllMap.get(mapEntry.getKey());

			for (VoucherEntry entry : mapEntry.getValue().getSourceEntryList()) {
				// Running totals of the split amount columns across one detail row's counterpart
				// rows, so the last row can take the remainder.
				BigDecimal[] sum = new BigDecimal[opIndex.getDebitIndexes().length];
				for (int i = 0; i < sum.length; i++) {
					sum[i] = BigDecimal.ZERO;
				}
				Object[] data = entry.data;
				// Each counterpart's opDebitLocal and opCreditLocal are valid only until the next
				// call, so they are read inside this loop.
				List<VoucherEntry> opList = voucherEntityAll.getOpAccountList(entry);
				for (int jj = 0; jj < opList.size(); jj++) {
					VoucherEntry opEntry = opList.get(jj);
					Object[] copy = copyData(data);
					// Each output row takes the counterpart line's seq, account and assgrp, while
					// all other columns come from the detail row.
					copy[opIndex.getAccountSeqIndex()] = opEntry.seq;
					copy[opIndex.getOpAccountIndex()] = accountIDTable.get(opEntry.getVid(), opEntry.seq);
					copy[opIndex.getOpAssgrpIndex()] = opEntry.assgrpId;
					int[] opIndexDebitIndexes = opIndex.getDebitIndexes();
					int[] opIndexCreditIndexes = opIndex.getCreditIndexes();

					// 多个金额列时，其余列按本位币比例拆分
					if (opIndexDebitIndexes.length >= 2) {
						// Must run before the first amount column is overwritten, because the
						// split rate is the new amount over the detail row's original amount in
						// that column.
						copyValueByRate(jj == opList.size() - 1, sum, opEntry.opDebitLocal, copy, opIndexDebitIndexes);
						copyValueByRate(jj == opList.size() - 1, sum, opEntry.opCreditLocal, copy, opIndexCreditIndexes);
					}
					copy[opIndexDebitIndexes[0]] = opEntry.opDebitLocal;
					copy[opIndexCreditIndexes[0]] = opEntry.opCreditLocal;
					// Recomputes each end column as debit minus credit of the matching amount
					// column, for example 60 minus 0 gives 60.
					int[] opEndIndexes = opIndex.getEndIndexesArr();
					for (int i = 0; i < opEndIndexes.length; i++) {
						copy[opEndIndexes[i]] = RptUtil.subtract(copy[opIndexDebitIndexes[i]],
								copy[opIndexCreditIndexes[i]]);
					}
					leafDataList.add(copy);
				}
			}
		}
	}

	/**
	 * Splits the extra amount columns (index 1 up) of one side in proportion to the first column.
	 * Rows before the last get original times rate and add to sum. The last row gets original
	 * minus sum. Example: local 100.00, column 2 15.00, parts 60.00 and 40.00: 9.0000 then 6.0000.
	 */
	private void copyValueByRate(boolean isLast, BigDecimal[] sum, BigDecimal opLocal, Object[] copy,
			int[] opIndexDebitIndexes) {
		BigDecimal local = (BigDecimal) copy[opIndexDebitIndexes[0]];
		// The quotient rounds up and keeps opLocal's scale. Example: 33.33 / 100.00 gives 0.34.
		BigDecimal rate = local.compareTo(BigDecimal.ZERO) == 0 ? null : opLocal.divide(local, RoundingMode.CEILING);
		// A zero original amount gives a null rate, and every extra column is set to zero.
		for (int i = 1; i < opIndexDebitIndexes.length; i++) {
			if (isLast) {
				copy[opIndexDebitIndexes[i]] = rate == null ? BigDecimal.ZERO
						: ((BigDecimal) copy[opIndexDebitIndexes[i]]).subtract(sum[i]);
			} else {
				copy[opIndexDebitIndexes[i]] = rate == null ? BigDecimal.ZERO
						: ((BigDecimal) copy[opIndexDebitIndexes[i]]).multiply(rate);
				sum[i] = sum[i].add((BigDecimal) copy[opIndexDebitIndexes[i]]);
			}
		}
	}

	/**
	 * Writes a period row (type "4") for the row's group, then repeats for the next period through
	 * the tree. Only the row's own period keeps its debit and credit. Later periods get zero
	 * amounts but the same end balance. The walk stops at a period or group with no tree node.
	 */
	private void outPutPeriodData(Object[] data, long period, boolean needSumDaily) {
		// 累计到月合计集合
		GroupKey groupKey = getPeriodGroupKey(period, data);
		TreeNode node = periodTreeMap.get(groupKey);
		// Groups with no opening-balance row have no tree nodes, so they get no period rows.
		if (node != null) {
			Object[] copy = copyData(data);
			copy[opIndex.getPeriodIndex()] = period;
			copy[opIndex.getRowTypeIndex()] = "4";
			copy[opIndex.getRowIndex()] = "4";
			copy[opIndex.getBookDateStrIndex()] = DATE_STR;
			if (!needSumDaily) {// 如果日期不在计算范围内则发生额为0
				int[] debIndex = opIndex.getDebitIndexes();
				for (int i : debIndex) {
					copy[i] = new BigDecimal(0);
				}
				int[] creIndex = opIndex.getCreditIndexes();
				for (int i : creIndex) {
					copy[i] = new BigDecimal(0);
				}
			}
			// In the recursive call, data is the previous copy, whose period differs from the new
			// one, so every later period has its amounts cleared.
			long ipPeriod = (Long) data[opIndex.getPeriodIndex()];
			// 明细期间和合计期间不等时清空发生额
			if (ipPeriod != period) {
				clearPeriodValue(copy);
			}
			if (this instanceof AuxSubLedgerCollector) {
				reportQuery.getPeriodSchema().outPutData(copy,
						AuxSubLedgerCollector.getConstantLimitDataBalance());
			} else {
				reportQuery.getPeriodSchema().outPutData(copy);
			}
			// 累计父级
			outPutPeriodData(copy, node.getParentId(), needSumDaily);
		}
	}

	/**
	 * Like outPutPeriodData but writes year-to-date rows (type "5"). The recursion passes the
	 * original row, so amounts stay in every later period of the same year. They are cleared only
	 * once the year changes; for example, a third-period entry appears in the year rows of periods
	 * 3 to 12.
	 */
	private void outPutYearData(Object[] data, long period, boolean needSumDaily, boolean isSumYear) {
		// 累计到年合计集合
		GroupKey groupKey = getPeriodGroupKey(period, data);
		TreeNode node = periodTreeMap.get(groupKey);
		if (node != null) {
			Object[] copy = copyData(data);
			copy[opIndex.getPeriodIndex()] = period;
			copy[opIndex.getRowTypeIndex()] = "5";
			copy[opIndex.getRowIndex()] = "5";
			copy[opIndex.getBookDateStrIndex()] = DATE_STR;
			if (!needSumDaily || !isSumYear) {// 如果日期不在计算范围内则发生额为0
				int[] debIndex = opIndex.getDebitIndexes();
				for (int i : debIndex) {
					copy[i] = new BigDecimal(0);
				}
				int[] creIndex = opIndex.getCreditIndexes();
				for (int i : creIndex) {
					copy[i] = new BigDecimal(0);
				}
			}
			// Dividing a period id by GLUtil.YEAR_PERIOD_L gives its year part for the comparison
			// below.
			long ipPeriod = (Long) data[opIndex.getPeriodIndex()];
			// 明细期间和合计期间不在同一年度时清空发生额
			if ((ipPeriod / GLUtil.YEAR_PERIOD_L) != (period / GLUtil.YEAR_PERIOD_L)) {
				clearPeriodValue(copy);
			}
			if (this instanceof AuxSubLedgerCollector) {
				reportQuery.getYearSchema().outPutData(copy, AuxSubLedgerCollector.getConstantLimitDataBalance());
			} else {
				reportQuery.getYearSchema().outPutData(copy);
			}
			// 累计父级
			outPutYearData(data, node.getParentId(), needSumDaily, isSumYear);
		}
	}

	/**
	 * Zeroes every debit and credit column but leaves the end-balance columns as they are.
	 */
	private void clearPeriodValue(Object[] copy) {
		int[] opIndexDebitIndexes = opIndex.getDebitIndexes();
		for (int opIndexDebitIndex : opIndexDebitIndexes) {
			copy[opIndexDebitIndex] = BigDecimal.ZERO;
		}
		int[] creditIndexes = opIndex.getCreditIndexes();
		for (int creditIndex : creditIndexes) {
			copy[creditIndex] = BigDecimal.ZERO;
		}
	}

	/**
	 * Shallow copy: the values are shared, which holds up as long as they are only replaced and
	 * never changed in place.
	 */
	private Object[] copyData(Object[] data) {
		Object[] result = new Object[data.length];
		System.arraycopy(data, 0, result, 0, data.length);
		return result;
	}

	public void addSelector(ISelector selector) {
		selectors.add(selector);
	}

	/**
	 * Order matters: selectors run first, so the last partial batch of buffered vouchers is only
	 * flushed afterwards.
	 */
	public DataSet finish() {
		startQuery();
		if (qpRpt.isShowOpAccount()) {
			_handleOpAccount(vouMap);
			vouMap.clear();
		}
		return createDataSet();
	}

	/**
	 * Merges all rows into leafDataList, sorts them by the configured order, and carries running
	 * balances through detail rows. Daily rows copy the balance of the row above, and
	 * report-currency columns are converted. The rows are then wrapped as a DataSet with currency
	 * columns added and filtered.
	 */
	private DataSet createDataSet() {
		// 根据期初集合 和 前期合计集合，快照集合，转化为一个中间结构,然后按 顺序排序
		long tick = System.currentTimeMillis();
		Collection<Object[]> beginDataList = reportQuery.getBeginPeriodSchema().getData().values();
		Collection<Object[]> periodList = reportQuery.getPeriodSchema().getData().values();
		Collection<Object[]> yearList = reportQuery.getYearSchema().getData().values();
		logger.info("report_query begin query : beginDataList size:" + beginDataList.size());
		// Keeps period and year rows only for group and period pairs that had collected rows.
		if (qpRpt.isNoZeroSumAmount()) {
			periodList = getNozeroVal(periodList);
			yearList = getNozeroVal(yearList);
		}
		leafDataList.addAll(beginDataList);
		if (qpRpt.isShowDailySum()) {
			leafDataList.addAll(reportQuery.getDailySchema().getData().values());
		}
		// With no selected object, "0" is used, so "dc" sort items stay ascending.
		String dc = (reportQuery.getSelObj() == null) ? "0" : reportQuery.getSelObj().getString("dc");
		leafDataList.addAll(periodList);
		leafDataList.addAll(yearList);
		// 排序方式
		List<String> orderIndexes = opIndex.getOrderIndexes();
		boolean isExportAll = qpRpt.isExportAll();
		logger.info("report_query 明细分类账科目预查集合reportQuery.getMasterIdMap()：" + reportQuery.getMasterIdMap().toString());
		logger.info("report_query leafDataList size: " + leafDataList.size() + ", cost：" + (System.currentTimeMillis() - tick));
		long sortTick = System.currentTimeMillis();
		Set<Long> acctSet = new HashSet<>();
		int accountIndex = opIndex.getAccountIndex();
		// 科目排序使用科目编码
		LoadingCache<Long, String> acctNumCache = CacheBuilder.newBuilder().build(CacheLoader.from(mid ->
				Optional.ofNullable(BusinessDataServiceHelper.loadSingleFromCache(mid, "bd_accountview", "number"))
						.map(dyo -> dyo.getString("number")).orElse("")
		));
		// Each order item is "columnIndex|mode": "1" ascending, "-1" descending, and "dc"
		// descending only when the selected dc is "1". The first item that differs decides.
		leafDataList.sort((a, b) -> {
			for (String idx : orderIndexes) {
				// 排序项格式：列索引|排序方式
				String[] str = idx.split("\\|");
				String sort = str[1];
				int index = Integer.parseInt(str[0]);
				Object obj1 = a[index];
				Object obj2 = b[index];
				int compare = 0;
				// In export-all mode, account ids are compared by account number through
				// acctNumCache, which loads each id once and falls back to "" when nothing is
				// found.
				if (isExportAll && index == accountIndex) {
					// 导出全部时科目按编码排序
					long mid1 = (long) obj1;
					long mid2 = (long) obj2;
					acctSet.add(mid1);
					acctSet.add(mid2);
					String accNum1 = acctNumCache.getUnchecked(mid1);
					String accNum2 = acctNumCache.getUnchecked(mid2);
					compare = accNum1.compareTo(accNum2);
				} else {
					// Null values sort after non-null values whatever the mode, since the mode is
					// applied after the null comparison.
					if (obj1 == null && obj2 == null) {
						compare = 0;
					} else if (obj1 == null) {
						compare = 1;
					} else if (obj2 == null) {
						compare = -1;
					} else if (obj1 instanceof Long) {
						compare = Long.compare((Long) obj1, (Long) obj2);
					} else if (obj1 instanceof Integer) {
						compare = Integer.compare((Integer) obj1, (Integer) obj2);
					} else if (obj1 instanceof String) {
						compare = ((String) obj1).compareTo((String) obj2);
					} else if (obj1 instanceof Date) {
						compare = ((Date) obj1).compareTo((Date) obj2);
					} else if (obj1 instanceof Timestamp) {
						compare = ((Timestamp) obj1).compareTo((Timestamp) obj2);
					} else {
						// Types not listed compare as equal, so such columns never decide the
						// order.
						compare = 0;
						logger.info(
								"undeal type :index-> " + index + ", obj1->" + obj1.getClass() + ",obj2->" + obj2.getClass());
					}
				}
				if (compare != 0) {
					if ("1".equals(sort)) {
						return compare;
					}
					if ("-1".equals(sort)) {
						return -compare;
					}
					if ("dc".equals(sort)) {
						if ("1".equals(dc)) {
							return -compare;
						}
						return compare;
					}
				}
			}
			return 0;
		});
		logger.info("明细分类账科目MasterId集合：" + acctSet.toString());
		logger.info("report_query sort leafDataList, cost：" + (System.currentTimeMillis() - sortTick));
		int[] endIndexes = opIndex.getEndIndexesArr();
		// 合计设值，需要把前期数据加进来
		Map<GroupKey, Object[]> sumMap = new HashMap<>(64);
		// Seeds running balances with the opening row's end values per group; rows of groups
		// without an opening row keep their own end values.
		for (Object[] obj : beginDataList) {
			sumMap.put(getGroupKey(obj), getEndValues(obj));
		}
		long loopTick = System.currentTimeMillis();
		for (int i = 0; i < leafDataList.size(); i++) {
			Object[] data = leafDataList.get(i);
			// 根据行类型计算余额
			String rowType = (String) data[opIndex.getRowTypeIndex()];
			// Row type "2" rows add their end values to the group's running total and show the new
			// total. This relies on the sort placing them in posting order after their opening
			// row.
			if ("2".equals(rowType)) {
				if (sumMap.isEmpty()) {
					continue;
				}
				GroupKey groupKey = getGroupKey(data);
				Object[] endValues = getEndValues(data);
				Object[] oldEndValues = sumMap.get(groupKey);
				if (Objects.nonNull(oldEndValues)) {
					for (int j = 0; j < endIndexes.length; j++) {
						oldEndValues[j] = RptUtil.sum(endValues[j], oldEndValues[j]);
						data[endIndexes[j]] = oldEndValues[j];
					}
				}
			} else if ("3".equals(rowType)) {// 日合计行
				// A daily row takes the balance of the row just above it, so the sort must put it
				// right after the last detail row of its day.
				for (int endIndex : endIndexes) {
					// 上一行数据
					Object[] preData = leafDataList.get(i - 1);
					// 取上一行的余额
					data[endIndex] = preData[endIndex];
				}
			}
			// Only the first rate in the org rate map is used, whatever the number of orgs.
			if (qpRpt.isShowRpt()) {
				// 按汇率将本位币折算为报告币
				Map<Integer, Integer> rptLocalIndexMap = opIndex.getRptLocalIndexMap();
				Collection<RateBean> values = qpRpt.getOrgRateMap().values();
				if (values.iterator().hasNext()) {
					// A direct rate multiplies the local value; an indirect rate divides it with
					// HALF_UP to the rate's precision, e.g. 100 with rate 2 gives 50.
					RateBean value = values.iterator().next();
					for (Map.Entry<Integer, Integer> entry : rptLocalIndexMap.entrySet()) {
						BigDecimal localValue = (BigDecimal) data[entry.getValue()];
						// 无法折算时置为0
						if (localValue == null || value == null) {
							data[entry.getKey()] = BigDecimal.ZERO;
						} else {
							// 直接汇率相乘，间接汇率相除
							data[entry.getKey()] = value.isDirect() ? localValue.multiply(value.getRateVal())
									: localValue.divide(value.getRateVal(), value.getPrecision(), RoundingMode.HALF_UP);
						}
					}
				}
			}
		}
		logger.info("report_query loop leaf data list cost:" + (System.currentTimeMillis() - loopTick) + ", size:"
				+ leafDataList.size());
		RowMeta rowMeta = reportQuery.getRowMeta();
		logger.info("report_query build result dataset with size: " + leafDataList.size());
		DataSet finish = Algo.create(getClass().getName()).createDataSet(leafDataList.iterator(), rowMeta);
		// When the row meta has no currency column, the original-currency column is added, and in
		// base-currency mode the local currency is set as the query currency first.
		int curIndex = rowMeta.getFieldIndex("currency", false);
		if (curIndex == -1) {
			if (qpRpt.getCurType() == CurType.BASE) {
				qpRpt.setCurrency(qpRpt.getCurLocal());
			}// 需要把原币币别id设置进入
			finish = qpRpt.addCurOri(finish);
		}
		finish = qpRpt.addCurLocal("org", finish);// 增加本位币别
		if (qpRpt.isShowRpt()) {
			finish = finish.addField("" + qpRpt.getCurRpt(), "currencyrptid");
		}
		// 辅助明细账不在此过滤零金额数据
		boolean aux_sub = qpRpt.getEntityId().equals("t_rpt_aux_subledger");
		// Zero-amount filtering is skipped for the t_rpt_aux_subledger entity.
		if (!aux_sub) {
			finish = filterNozero(finish);
		}
		return finish;
	}

	// 辅助明细账零金额过滤
	private DataSet auxFilterNozero(DataSet finish) {
		DataSet ds = finish;
		if (qpRpt instanceof MulOrgQPRpt && qpRpt.isNoZeroAmount() && qpRpt.isNoZeroSumAmount()) {
			String filter;
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
				GroupKey key = entry.getKey();
				Object[] ids = key.getIds();
				String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), false);
				sb.append(filterStr).append(" OR ");
			}
			sb.append("(period = 0) and nozero = '1'");
			filter = sb.toString();
			ds = finish.filter(filter);
		} else if (qpRpt.isNoZeroSumAmount()) {
			if (qpRpt.getSearchType() == 1) {
				if (qpRpt.getEntityId().equals("t_rpt_aux_subledger")) {
					String filter;
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
						GroupKey key = entry.getKey();
						Object[] ids = key.getIds();
						String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), false);
						sb.append(filterStr).append(" and nozero = '1'").append(" OR ");
					}
					sb.append("(period = 0)");
					filter = sb.toString();
					ds = finish.filter(filter);
				} else {
					String filter;
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
						GroupKey key = entry.getKey();
						Object[] ids = key.getIds();
						String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), false);
						sb.append(filterStr).append(" OR ");
					}
					sb.append("(period = 0)");
					filter = sb.toString();
					if (!filter.trim().equals("")) {
						ds = finish.filter(filter);
					} else if (existPeriodMap.isEmpty()) {
						ds = finish.filter("1!=1");
					}
				}
			} else {
				if (existMap.isEmpty()) {
					ds = finish.filter("period = 0");
				} else {
					String filter;
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
						GroupKey key = entry.getKey();
						Object[] ids = key.getIds();
						String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), false);
						sb.append(filterStr).append(" OR ");
					}
					sb.append("(period = 0) or nozero = '1' ");
					filter = sb.toString();
					ds = finish.filter(filter);
				}
			}
		} else if (qpRpt instanceof MulOrgQPRpt && qpRpt.isNoZeroAmount()) {
			ds = finish.filter("nozero = '1'");
		}
		return ds;
	}

	/**
	 * Applies the zero-amount options. With no recorded group, the zero-amount option returns no
	 * rows at all. The sum option keeps, per group, only recorded periods plus period 0. The
	 * amount option keeps only recorded groups.
	 */
	private DataSet filterNozero(DataSet finish) {
		// 零发生额不显示且无发生数据时直接过滤全部数据
		if (qpRpt.isNoZeroAmount() && this.existPeriodMap.isEmpty()) {
			return finish.filter("1!=1");
		}
		if (qpRpt.isNoZeroSumAmount()) {
			StringBuilder sb = new StringBuilder();
			// A shallow copy, so the period sets are shared with the field; the zero added by
			// getZeroAmountFilterStr lands in the field's sets too.
			Map<GroupKey, Set<Object>> existPeriodMap = new HashMap<>(this.existPeriodMap);
			existBeginSet.forEach(groupKey -> {
				existPeriodMap.putIfAbsent(groupKey, new HashSet<>());
			});
			// Search type 1 filters by recorded periods; otherwise, a date range with no in-range
			// rows keeps only period-0 rows.
			if (qpRpt.getSearchType() == 1) {
				for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
					GroupKey key = entry.getKey();
					Object[] ids = key.getIds();
					String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), true);
					sb.append(filterStr).append(" OR ");
				}
			} else {
				if (existMap.isEmpty()) {
					sb.append("(period = 0)");
				} else {
					for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
						GroupKey key = entry.getKey();
						Object[] ids = key.getIds();
						String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), true);
						sb.append(filterStr).append(" OR ");
					}
				}
			}
			// Each group clause ends with " OR ", so the last one is trimmed; with no clause at
			// all, only opening rows are kept.
			if (sb.length() == 0) {
				sb.append("(period = 0)");
			} else if (sb.length() > 4 && sb.subSequence(sb.length() - 4, sb.length()).equals(" OR ")) {
				sb.delete(sb.length() - 4, sb.length());
			}
			String filter = sb.toString();
			if (!filter.trim().equals("")) {
				finish = finish.filter(filter);
			}
		}
		// Runs after the sum filter, so both conditions apply together.
		if (qpRpt.isNoZeroAmount()) {
			String filter = "1!=1";
			if (!this.existPeriodMap.isEmpty()) {
				filter = this.existPeriodMap.keySet().stream()
						.map(k -> getZeroAmountFilterStr(k.getIds()))
						.collect(Collectors.joining(" OR "));
			}
			finish = finish.filter(filter);
		}
		return finish;
	}

	private DataSet filterDs(DataSet finish) {
		if (qpRpt instanceof MulOrgQPRpt && qpRpt.isNoZeroAmount() && qpRpt.isNoZeroSumAmount()) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
				if (!first) {
					sb.append(" OR ");
				} else {
					first = false;
				}
				GroupKey key = entry.getKey();
				Object[] ids = key.getIds();
				String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), true);
				sb.append(filterStr);
			}
			String filter = sb.toString();
			if (!filter.trim().equals("")) {
				finish = finish.filter(filter);
			} else if (existPeriodMap.isEmpty()) {
				finish = finish.filter("1!=1");
			}
		} else if (qpRpt.isNoZeroSumAmount()) {
			StringBuilder sb = new StringBuilder();
			if (qpRpt.getSearchType() == 1) {
				for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
					GroupKey key = entry.getKey();
					Object[] ids = key.getIds();
					String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), false);
					sb.append(filterStr).append(" OR ");
				}
				sb.append("(period = 0)");
			} else if (existMap.isEmpty()) {
				sb.append("(period = 0)");
			} else {
				for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
					GroupKey key = entry.getKey();
					Object[] ids = key.getIds();
					String filterStr = getZeroAmountFilterStr(ids, entry.getValue(), false);
					sb.append(filterStr).append(" OR ");
				}
				sb.append("(period = 0)");
			}
			String filter = sb.toString();
			if (!filter.trim().equals("")) {
				finish = finish.filter(filter);
			}
		} else if (qpRpt instanceof MulOrgQPRpt && qpRpt.isNoZeroAmount()) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (Map.Entry<GroupKey, Set<Object>> entry : existPeriodMap.entrySet()) {
				if (!first) {
					sb.append(" OR ");
				} else {
					first = false;
				}
				GroupKey key = entry.getKey();
				Object[] ids = key.getIds();
				String filterStr = getZeroAmountFilterStr(ids);
				sb.append(filterStr);
			}
			String filter = sb.toString();
			if (!filter.trim().equals("")) {
				finish = finish.filter(filter);
			} else if (existPeriodMap.isEmpty()) {
				finish = finish.filter("1!=1");
			}
		}
		return finish;
	}

	/**
	 * Builds "(n1 = v1 AND n2 = v2)" from the group columns' field names and the key's values,
	 * quoting strings, e.g. ids [5, "A"] gives "(n1 = 5 AND n2 = 'A')".
	 */
	private String getZeroAmountFilterStr(Object[] ids) {
		int[] grpIndexes = opIndex.getGrpIndexes();
		RowMeta rowMeta = opIndex.getRowMeta();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean isFirst = true;
		for (int i = 0; i < grpIndexes.length; i++) {
			if (!isFirst) {
				sb.append(" AND ");
			} else {
				isFirst = false;
			}
			String name = rowMeta.getField(grpIndexes[i]).getName();
			Object val = ids[i];
			if (val instanceof String) {
				val = "'" + val + "'";
			}
			sb.append(name).append(" = ").append(val);
		}
		return sb.append(")").toString();
	}

	private String getNoZeroSel() {
		int[] grpIndexes = opIndex.getGrpIndexes();
		RowMeta rowMeta = opIndex.getRowMeta();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean isFirst = true;
		for (int i = 0; i < grpIndexes.length; i++) {
			if (!isFirst) {
				sb.append(" AND ");
			} else {
				isFirst = false;
			}
			String name = rowMeta.getField(grpIndexes[i]).getName();
			sb.append(name).append("==PreRowValue(").append(name).append(")");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * A row survives only if its group was recorded and its own period value is in that group's
	 * set.
	 */
	private Collection<Object[]> getNozeroVal(Collection<Object[]> datas) {
		Collection<Object[]> resultData = new ArrayList<>(datas.size());
		Set<GroupKey> keySet = existPeriodMap.keySet();
		for (Object[] data : datas) {
			GroupKey groupKey = getGroupKey(data);
			if (keySet.contains(groupKey) && existPeriodMap.get(groupKey).contains(data[opIndex.getPeriodIndex()])) {
				resultData.add(data);
			}
		}
		return resultData;
	}

	/**
	 * Builds "(n1 = v1 AND ... AND period in (p1, p2))" from the group values and the period set;
	 * an empty set without the zero gives "period in ()".
	 */
	private String getZeroAmountFilterStr(Object[] ids, Set<Object> existPeriodSet, boolean hasZeroPeriod) {
		int[] grpIndexes = opIndex.getGrpIndexes();
		RowMeta rowMeta = opIndex.getRowMeta();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < grpIndexes.length; i++) {
			String name = rowMeta.getField(grpIndexes[i]).getName();
			Object val = ids[i];
			if (val instanceof String) {
				val = "'" + val + "'";
			}
			sb.append(name).append(" = ").append(val).append(" AND ");
		}
		// Adds period 0 to the caller's set itself, so the opening rows of that group pass the
		// filter.
		if (hasZeroPeriod) {
			existPeriodSet.add(0L);
		}
		// Relies on Set.toString giving "[a, b]", which turns into the filter list "(a, b)".
		String str = existPeriodSet.toString().replace("[", "(").replace("]", ")");
		sb.append("period in ").append(str).append(")");
		return sb.toString();
	}

	/**
	 * Returns the end-balance columns in the order of getEndIndexesArr, matching how createDataSet
	 * indexes them.
	 */
	private BigDecimal[] getEndValues(Object[] obj) {
		int[] endIndexes = opIndex.getEndIndexesArr();
		BigDecimal[] result = new BigDecimal[endIndexes.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (BigDecimal) obj[endIndexes[i]];
		}
		return result;
	}

	/**
	 * Runs each added selector's DataSet through its output function with this collector; each
	 * DataSet is closed after reading.
	 */
	private void startQuery() {
		for (ISelector selector : selectors) {
			OutPutFunction outPutFunction = selector.getOutPutFunction();
			int cnt = 0;
			long tick = System.currentTimeMillis();
			try (DataSet dataSet = selector.getDataSet(null)) {
				for (Row row : dataSet) {
					cnt++;
					outPutFunction.output(row, this);
				}
				logger.info("report_query_ISelector " + selector.getClass().getName() + " read rows count:" + cnt
						+ ", cost:" + (System.currentTimeMillis() - tick));
			}

		}
	}

	/**
	 * Same as startQuery for one selector, without counting or timing.
	 */
	public void initPlValue(SubLedgerPLVouSelector plVouSelector) {
		OutPutFunction outPutFunction = plVouSelector.getOutPutFunction();
		try (DataSet dataSet = plVouSelector.getDataSet(null)) {
			for (Row row : dataSet) {
				outPutFunction.output(row, this);
			}
		}
	}

	/**
	 * Adds one row to the summaries with every amount negated. For each queried period it writes a
	 * year row, a period row, and on the first period an opening row. Only a date search limits
	 * this to the last period. Example: a row from a given year with debit 100 and end 100 gives
	 * year rows with debit -100 and end -100 in periods of that year.
	 */
	public void collectPLVoucher(Object[] data) {
		long startPeriod = qpRpt.getStartPeriod();
		long endPeriod = qpRpt.getEndPeriod();
		List<Long> periodIds = GLUtil.getPeriodIds(startPeriod, endPeriod);
		// In date mode, the loop starts at the last period, so only that period gets rows.
		int searchType = qpRpt.getSearchType();
		// 按日期查询时只处理最后一个期间
		int index = searchType == 2 ? periodIds.size() - 1 : 0;
		BigDecimal flag = new BigDecimal(-1);
		long dataYear = GLUtil.getYear((Long) data[opIndex.getPeriodIndex()]);
		for (int i = index; i < periodIds.size(); i++) {
			Long periodId = periodIds.get(i);
			// 年的数据
			long periodYear = GLUtil.getYear(periodId);
			int[] debIndexs = opIndex.getDebitIndexes();
			int[] creIndexs = opIndex.getCreditIndexes();
			int[] endIndexs = opIndex.getEndIndexesArr();
			Object[] yearData = copyData(data);
			// Year-to-date amounts count only in periods of the row's own year; other years get
			// zero, but the negated balance is always carried.
			if (periodYear == dataYear) {
				for (int debIndex : debIndexs) {
					yearData[debIndex] = flag.multiply((BigDecimal) yearData[debIndex]);
				}
				for (int creIndex : creIndexs) {
					yearData[creIndex] = flag.multiply((BigDecimal) yearData[creIndex]);
				}
			} else {
				for (int debIndex : debIndexs) {
					yearData[debIndex] = BigDecimal.ZERO;
				}
				for (int creIndex : creIndexs) {
					yearData[creIndex] = BigDecimal.ZERO;
				}
			}
			for (int endIndex : endIndexs) {
				yearData[endIndex] = flag.multiply((BigDecimal) yearData[endIndex]);
			}
			yearData[opIndex.getPeriodIndex()] = periodId;
			yearData[opIndex.getRowTypeIndex()] = "5";
			yearData[opIndex.getRowIndex()] = "5";
			yearData[opIndex.getBookDateStrIndex()] = DATE_STR;
			if (this instanceof AuxSubLedgerCollector) {
				reportQuery.getYearSchema().outPutData(yearData,
						AuxSubLedgerCollector.getConstantLimitDataBalance());
			} else {
				reportQuery.getYearSchema().outPutData(yearData);
			}
			// 首个期间同时输出期初数据
			if (i == index) {
				// The opening row (period 0, type "1") is written once and only carries the
				// negated end balance.
				Object[] beginData = copyData(data);
				for (int debIndex : debIndexs) {
					beginData[debIndex] = new BigDecimal(0);
				}
				for (int creIndex : creIndexs) {
					beginData[creIndex] = new BigDecimal(0);
				}
				for (int endIndex : endIndexs) {
					beginData[endIndex] = flag.multiply((BigDecimal) beginData[endIndex]);
				}
				beginData[opIndex.getPeriodIndex()] = 0L;
				beginData[opIndex.getRowTypeIndex()] = "1";
				beginData[opIndex.getRowIndex()] = "1";
				beginData[opIndex.getBookDateStrIndex()] = "";
				if (this instanceof AuxSubLedgerCollector) {
					reportQuery.getBeginPeriodSchema().outPutData(beginData,
							AuxSubLedgerCollector.getConstantLimitDataBalance());
				} else {
					reportQuery.getBeginPeriodSchema().outPutData(beginData);
				}
			}
			// 将期间信息分段存储
			Object[] periodData = copyData(data);
			// Period rows carry only the negated balance and no amounts.
			for (int debIndex : debIndexs) {
				periodData[debIndex] = new BigDecimal(0);
			}
			for (int creIndex : creIndexs) {
				periodData[creIndex] = new BigDecimal(0);
			}
			for (int endIndex : endIndexs) {
				periodData[endIndex] = flag.multiply((BigDecimal) periodData[endIndex]);
			}
			periodData[opIndex.getPeriodIndex()] = periodId;
			periodData[opIndex.getRowTypeIndex()] = "4";
			periodData[opIndex.getRowIndex()] = "4";
			periodData[opIndex.getBookDateStrIndex()] = DATE_STR;
			if (this instanceof AuxSubLedgerCollector) {
				reportQuery.getPeriodSchema().outPutData(periodData,
						AuxSubLedgerCollector.getConstantLimitDataBalance());
			} else {
				reportQuery.getPeriodSchema().outPutData(periodData);
			}
		}
	}

	/**
	 * Passes the row to the opening-balance schema without changes; the subclass overload with the
	 * limit constant is used for AuxSubLedgerCollector.
	 */
	public void collectBeginData(Object[] data) {
		if (this instanceof AuxSubLedgerCollector) {
			reportQuery.getBeginPeriodSchema().outPutData(data,
					AuxSubLedgerCollector.getConstantLimitDataBalance());
		} else {
			reportQuery.getBeginPeriodSchema().outPutData(data);
		}
	}

	/**
	 * Loads opening balances through the given selectors, then prepares for every queried period
	 * and opening row a year row, a period row and a tree node. Must run before collect, since
	 * collect's summary walks read periodTreeMap.
	 */
	public void initBeginValue(ISelector[] balSelectors) {

		for (ISelector iSelector : balSelectors) {
			OutPutFunction outPutFunction = iSelector.getOutPutFunction();
			int cnt = 0;
			try (DataSet dataSet = iSelector.getDataSet(null)) {
				for (Row row : dataSet) {
					outPutFunction.output(row, this);
					cnt++;
					if (cnt % 10000 == 0) {
						logger.info("report_query ISelector " + iSelector.getClass().getName() + " read rows count:" + cnt);
					}
				}
			}
		}
		// 获取期初数据
		Collection<Object[]> beginDataList = reportQuery.getBeginPeriodSchema().getData().values();

		// periodTreeMap is replaced here, so calling this again drops the earlier tree.
		long startPeriod = qpRpt.getStartPeriod();
		long endPeriod = qpRpt.getEndPeriod();
		List<Long> periodIds = GLUtil.getPeriodIds(startPeriod, endPeriod);
		periodTreeMap = new HashMap<>();
		int[] opDebitIndexes = opIndex.getDebitIndexes();
		int length = opDebitIndexes.length;
		int[] opCreditIndexes = opIndex.getCreditIndexes();
		// Each opening row yields one year row and one period row per period, e.g. 3 periods and 2
		// opening rows give 6 of each.
		for (int i = 0; i < periodIds.size(); i++) {
			// 生成每个期间的年累计、期间累计数据
			Long periodId = periodIds.get(i);
			for (Object[] beginData : beginDataList) {
				Object[] yearValue = copyData(beginData);
				// Year rows in the starting year keep the opening row's amounts; rows in later
				// years start with zero amounts.
				if (((startPeriod / GLUtil.YEAR_PERIOD_L) != (periodId / GLUtil.YEAR_PERIOD_L))) {
					for (int j = 0; j < length; j++) {
						// 非起始年度的年累计发生额为0
						yearValue[opDebitIndexes[j]] = BigDecimal.ZERO;
						yearValue[opCreditIndexes[j]] = BigDecimal.ZERO;
					}
				}
				yearValue[opIndex.getPeriodIndex()] = periodId;
				yearValue[opIndex.getRowTypeIndex()] = "5";
				yearValue[opIndex.getRowIndex()] = "5";
				yearValue[opIndex.getBookDateStrIndex()] = DATE_STR;
				if (this instanceof AuxSubLedgerCollector) {
					reportQuery.getYearSchema().outPutData(yearValue,
							AuxSubLedgerCollector.getConstantLimitDataBalance());
				} else {
					reportQuery.getYearSchema().outPutData(yearValue);
				}
				// Period rows carry only the balance; collect later adds period amounts to them.
				Object[] periodData = copyData(beginData);
				periodData[opIndex.getPeriodIndex()] = periodId;
				periodData[opIndex.getRowTypeIndex()] = "4";
				periodData[opIndex.getRowIndex()] = "4";
				periodData[opIndex.getBookDateStrIndex()] = DATE_STR;
				for (int j = 0; j < length; j++) {
					// 期间发生额为0
					periodData[opDebitIndexes[j]] = BigDecimal.ZERO;
					periodData[opCreditIndexes[j]] = BigDecimal.ZERO;
				}
				if (this instanceof AuxSubLedgerCollector) {
					reportQuery.getPeriodSchema().outPutData(periodData,
							AuxSubLedgerCollector.getConstantLimitDataBalance());
				} else {
					reportQuery.getPeriodSchema().outPutData(periodData);
				}
				// 维护树结构，计算月集合时方便直接累计
				GroupKey periodGroupKey = getPeriodGroupKey(periodId, beginData);
				// The last queried period gets no parent key, so the summary walks stop there.
				TreeNode node = new TreeNode(periodId);
				if (i != periodIds.size() - 1) {
					Long pid = periodIds.get(i + 1);
					GroupKey periodGroupPKey = getPeriodGroupKey(pid, beginData);
					node.setPropValue("key", periodGroupPKey);
					node.setParentId(pid);
				}
				periodTreeMap.put(periodGroupKey, node);
				// Records the group so filterNozero can keep its opening rows.
				GroupKey groupKey = getGroupKey(beginData);
				existBeginSet.add(groupKey); // 记录期初数据的维度
			}
		}
		// The second pass links parent objects once every node exists; the last period's node
		// looks up a null key.
		for (TreeNode node : periodTreeMap.values()) {
			GroupKey key = (GroupKey) node.getPropValue("key");
			TreeNode pNode = periodTreeMap.get(key);
			node.setParent(pNode);
		}
		// Zeroes the amounts in the opening rows once the year rows have copied them, so the
		// opening rows show balance only.
		for (Object[] beginData : beginDataList) {
			for (int j = 0; j < opDebitIndexes.length; j++) {
				beginData[opDebitIndexes[j]] = BigDecimal.ZERO;
				beginData[opCreditIndexes[j]] = BigDecimal.ZERO;
			}
		}
	}

	/**
	 * Key [period, group values...] used for periodTreeMap; unlike getGroupKey, it has the period
	 * in front.
	 */
	private GroupKey getPeriodGroupKey(long period, Object[] data) {
		int[] grpIndexes = opIndex.getGrpIndexes();
		Object[] grpKey = new Object[grpIndexes.length + 1];
		grpKey[0] = period;
		for (int j = 0; j < grpIndexes.length; j++) {
			grpKey[j + 1] = data[grpIndexes[j]];
		}
		return new GroupKey(grpKey);
	}

	/**
	 * Key made of the row's group column values in getGrpIndexes order, shared by the balance map,
	 * the filters and existPeriodMap.
	 */
	private GroupKey getGroupKey(Object[] data) {
		int[] grpIndexes = opIndex.getGrpIndexes();
		Object[] grpKey = new Object[grpIndexes.length];
		for (int j = 0; j < grpIndexes.length; j++) {
			grpKey[j] = data[grpIndexes[j]];
		}
		return new GroupKey(grpKey);
	}
}
