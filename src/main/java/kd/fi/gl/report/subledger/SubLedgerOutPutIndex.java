package kd.fi.gl.report.subledger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.fi.gl.report.QueryParamRpt;

/**
 * The columns of the subsidiary ledger's rows: the group (org, account master id and, with every currency, currency),
 * period, dates, row type and index, voucher, entry seq, opposite account and assist group, description, and the
 * local and original debit, credit and end amounts (element 0 local), plus the report-currency ones when shown.
 */
public class SubLedgerOutPutIndex {
	private static final List<String> TEXTS = Arrays.asList("bookeddatestr", "rowtype", "rowindex", "billno", "description");
	private final RowMeta rowMeta;
	private final boolean showRpt;
	private final boolean currency;

	public SubLedgerOutPutIndex(QueryParamRpt qp) {
		showRpt = qp.isShowRpt();
		currency = qp.isQueryCurrency();
		List<String> names = new ArrayList<>(Arrays.asList("org", "account"));
		if (currency) {
			names.add("currency");
		}
		names.addAll(Arrays.asList("period", "bookeddate", "bookeddatestr", "rowtype", "rowindex", "voucherid", "billno",
				"accountseq", "opaccount", "opassgrp", "description", "debitlocal", "creditlocal", "endlocal", "debitfor",
				"creditfor", "endfor"));
		if (showRpt) {
			names.addAll(Arrays.asList("debitrpt", "creditrpt", "endrpt"));
		}
		Field[] fields = new Field[names.size()];
		for (int i = 0; i < fields.length; i++) {
			String n = names.get(i);
			fields[i] = new Field(n, n.matches("(debit|credit|end).*") ? DataType.BigDecimalType : TEXTS.contains(n)
					? DataType.StringType : "bookeddate".equals(n) ? DataType.DateType : "accountseq".equals(n)
					? DataType.IntegerType : DataType.LongType);
		}
		rowMeta = new RowMeta(fields);
	}

	private int i(String name) {
		return rowMeta.getFieldIndex(name);
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public int getPeriodIndex() {
		return i("period");
	}

	public int getBookDateIndex() {
		return i("bookeddate");
	}

	public int getBookDateStrIndex() {
		return i("bookeddatestr");
	}

	public int getRowTypeIndex() {
		return i("rowtype");
	}

	public int getRowIndex() {
		return i("rowindex");
	}

	public int getVouIdIndex() {
		return i("voucherid");
	}

	public int getAccountIndex() {
		return i("account");
	}

	public int getAccountSeqIndex() {
		return i("accountseq");
	}

	public int getOpAccountIndex() {
		return i("opaccount");
	}

	public int getOpAssgrpIndex() {
		return i("opassgrp");
	}

	public int[] getDebitIndexes() {
		return new int[] {i("debitlocal"), i("debitfor")};
	}

	public int[] getCreditIndexes() {
		return new int[] {i("creditlocal"), i("creditfor")};
	}

	public int[] getEndIndexesArr() {
		return new int[] {i("endlocal"), i("endfor")};
	}

	public int[] getGrpIndexes() {
		return currency ? new int[] {i("org"), i("account"), i("currency")} : new int[] {i("org"), i("account")};
	}

	/** Ascending by group, period, date, row type, voucher number and entry seq ("index|1"). */
	public List<String> getOrderIndexes() {
		List<String> order = new ArrayList<>();
		for (int g : getGrpIndexes()) {
			order.add(g + "|1");
		}
		for (String n : new String[] {"period", "bookeddatestr", "rowtype", "billno", "accountseq"}) {
			order.add(i(n) + "|1");
		}
		return order;
	}

	/** Each report-currency column and its local column; empty when not shown. */
	public Map<Integer, Integer> getRptLocalIndexMap() {
		Map<Integer, Integer> map = new HashMap<>();
		for (String a : showRpt ? new String[] {"debit", "credit", "end"} : new String[0]) {
			map.put(i(a + "rpt"), i(a + "local"));
		}
		return map;
	}
}
