/*
 * Fills a home-page card with current-period voucher counts and two automation-rate progress bars
 * for the account book returned by getAccountBook, and opens a filtered voucher list when a count
 * label is clicked. On new data, initValue counts vouchers with sourcetype "0" and all other
 * vouchers through VoucherCountHelper. It also counts the current user's non-"0" vouchers through
 * a DataSet. It writes the two counts to labels and turns them into percentages. registerListener
 * must attach click listeners to both count labels so that click can route them to
 * showVoucherFormWithFilter.
 */
package kd.fi.gl.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.constant.Voucher;
import kd.fi.gl.util.ContextUtil;
import kd.fi.gl.voucher.count.VoucherCountHelper;

public class CardPercentagePlugin extends CardHomePlugin {
    /**
     * PERSONAL_AUTOMATION_RATE is a model field, the two _PRO keys are progress bars, and the two
     * _CNT keys are labels that also act as click targets.
     */
    private static final String PERSONAL_AUTOMATION_RATE = "personalautomationrate";
    private static final String PERSONAL_AUTOMATION_RATE_PRO = "personalautomationratepro";
    private static final String COMPANY_AUTOMATION_RATE_PRO = "companyautomationratepro";
    private static final String MANUAL_VOUCHER_CNT = "manualvouchercnt";
    private static final String MECHANISM_VOUCHER_CNT = "mechanismvouchercnt";




    @Override
    public void afterCreateNewData(EventObject e) {
        // 查询个人自动化率

        this.getModel().setValue(PERSONAL_AUTOMATION_RATE, ContextUtil.getUserId());

        // Without an account book there is no org, book type or period to query, so the labels and
        // bars are not set.
        if (getAccountBook() == null) {
            return;
        }
        initValue();
    }

    private static final String[] fields = new String[]{ "sourcetype"};

    /**
     * Reads only the sourcetype column of the org's vouchers in the given book type and period,
     * narrowed by qFilters; the caller must close the returned DataSet.
     */
    public DataSet getCurPeriodVoucher(long orgId, long bookTypeId, long periodId, QFilter[] qFilters) {
        return Voucher.getDataSet(this.getClass().getName(), String.join(",", this.fields), new long[]{orgId}, bookTypeId, periodId, qFilters, null);
    }


    private void initValue(){

        AccountBookInfo accountBook = super.getAccountBook();
        long bookTypeId = accountBook.getBookTypeId();
        long periodId = accountBook.getCurPeriodId();
        long orgId = accountBook.getOrgId();

        QFilter userQFilter = new QFilter("creator", "=", ContextUtil.getUserId());
        QFilter souceTypeQFilter = new QFilter("sourcetype", "!=", "0");
        // 查询当前用户创建的非人工制单的凭证
        int curUserMechanism;
        // The try-with-resources block closes the DataSet as soon as its rows are counted.
        try (DataSet curPeriodVoucher = getCurPeriodVoucher(orgId, bookTypeId, periodId, new QFilter[]{userQFilter,souceTypeQFilter})) {
            // 对当前期间的用户非人工凭证计数
            curUserMechanism = curPeriodVoucher.count("sourcetype", false);
        }

        // 对当前期间的人工凭证计数
        int manual = getVoucherCount(orgId,bookTypeId,periodId,new QFilter("sourcetype","=","0"));
        // 对当前期间的非人工凭证计数
        int mechanism = getVoucherCount(orgId,bookTypeId,periodId,new QFilter("sourcetype","!=","0"));

        initCnt(MANUAL_VOUCHER_CNT,manual);
        initCnt(MECHANISM_VOUCHER_CNT,mechanism);

        // 公司自动化率=非人工/所有
        // 个人自动化率=创建的非人工/所有
        int total = manual + mechanism;
        // Both rates use the book-wide total of manual plus non-manual vouchers as their
        // denominator, so the personal bar shows the user's share of all vouchers, not a share of
        // the user's own vouchers.
        initPro(total,curUserMechanism,PERSONAL_AUTOMATION_RATE_PRO);
        initPro(total,mechanism,COMPANY_AUTOMATION_RATE_PRO);
    }

    /**
     * Rounds mechanism/total to two decimals with HALF_UP before scaling, so the bar gets whole
     * percents: 7 of 9 gives 0.777…, then 0.78, then 78. When total is 0 the bar is left
     * untouched, which also avoids dividing by zero.
     */
    private void initPro(int total,int mechanism,String key){
        if (total != 0){
            int percent = new BigDecimal(mechanism).divide(new BigDecimal(total), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).intValue();
            ProgressBar control = getControl(key);
            control.setPercent(percent);
        }
    }

    private void initCnt(String labelKey,int count){
        Label label = getView().getControl(labelKey);
        label.setText(String.valueOf(count));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // super.click runs first even when there is no account book; keys other than the two count
        // labels fall through the switch and do nothing.
        if (getAccountBook() == null) {
            return;
        }
        Control ctl = (Control)evt.getSource();
        String key = ctl.getKey();

        switch (key) {
            case MANUAL_VOUCHER_CNT:
                showVoucherFormWithFilter(MANUAL_VOUCHER_CNT);
                break;
            case MECHANISM_VOUCHER_CNT :
                showVoucherFormWithFilter(MECHANISM_VOUCHER_CNT);
                break;
        }
    }

    /**
     * Opens the gl_voucher list in a new main tab, restricted to the book's org, book type and
     * current period, plus the same sourcetype condition that the clicked label's count used.
     */
    private void showVoucherFormWithFilter(String key) {
        AccountBookInfo accountBook = super.getAccountBook();
        Long curPeriod = accountBook.getCurPeriodId();
        long orgId = accountBook.getOrgId();
        long bookTypeId = accountBook.getBookTypeId();
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("gl_voucher");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        
        QFilter periodFilter = new QFilter("period", "=", curPeriod);
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeFilter = new QFilter("booktype", "=", bookTypeId);
        switch (key) {
            case MANUAL_VOUCHER_CNT:
                // 人工制单
                QFilter manualFilter = new QFilter("sourcetype", "=", "0");
                // orgFilter is reused as the combined filter; for any other key it would carry
                // only the org condition.
                orgFilter = orgFilter.and(periodFilter).and(bookTypeFilter).and(manualFilter);
                break;
            case MECHANISM_VOUCHER_CNT:
                // 非人工制单
                QFilter mechanismFilter = new QFilter("sourcetype", "!=", "0");
                orgFilter = orgFilter.and(periodFilter).and(bookTypeFilter).and(mechanismFilter);
                break;

        }
        para.setCustomParam("source", "GLIndexMulOrgPlugin");
        para.setCustomParam("org", String.valueOf(orgId));
        para.setCustomParam("booktype", String.valueOf(bookTypeId));
        // The period's begin and end dates are sent to the list as bookeddate only when the
        // bd_period record loads; otherwise that parameter is omitted.
        DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle(curPeriod, "bd_period");
        if (loadSingle != null) {
            Object[] dates = {loadSingle.getDate("begindate"),loadSingle.getDate("enddate")};
            para.setCustomParam("bookeddate", dates);
        }
        para.setCustomParam("filter", orgFilter.toSerializedString());
        this.getView().showForm(para);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(MANUAL_VOUCHER_CNT,MECHANISM_VOUCHER_CNT);
    }

    /**
     * Scopes the count to the book's org, book type and period and adds the caller's sourcetype
     * condition; for example, sourcetype "=" "0" yields the manual count.
     */
    private int getVoucherCount(long orgId, long bookTypeId,long periodId, QFilter qFilter) {
        List<QFilter> qFilters = new ArrayList<>(4);
        qFilters.add(new QFilter("org", "=", orgId));
        qFilters.add(new QFilter("booktype", "=", bookTypeId));
        qFilters.add(new QFilter("period", "=", periodId));
        qFilters.add(qFilter);
        return VoucherCountHelper.queryVoucherCount(qFilters);
    }




}
