/*
 * Shows counts of the current period's unposted vouchers at four workflow stages on a home-page
 * card, and opens the matching voucher list when a count is clicked. Each stage label is tied to
 * one permission on gl_voucher. checkPermission asks the permission service about each one, and
 * only labels whose result is 1 get their number in setValue and a click listener in
 * registerListener. Counts come from getVoucherCount, which filters by org, book type, current
 * period, billstatus, an optional ischeck condition and ispost false. showVoucherList builds the
 * list filter for the clicked stage. Both lifecycle paths call checkPermission on their own, so
 * the service is queried once per permission on each path.
 */
package kd.fi.gl.formplugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import org.apache.commons.collections4.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.constant.Voucher;
import kd.fi.gl.util.ContextUtil;
import kd.fi.gl.voucher.count.VoucherCountHelper;

public class CardVoucherPlugin extends CardHomePlugin {
    /**
     * These are the label keys for the four counts. Through the map in checkPermission, each entry
     * of ALL_PERM unlocks the ALL_CNT entry at the same position.
     */
    private static final String TEMP_CNT = "tempcnt";
    private static final String SUBMIT_CNT = "subcnt";
    private static final String AUDIT_CNT = "audcnt";
    private static final String POST_CNT = "postcnt";
    private static final String SUBMIT = "804f6478000000ac";
    private static final String AUDIT = "47162f66000000ac";
    private static final String CHECK = "/KT3DYXQC54Y";
    private static final String POST = "/KT1KPHCT41P";
    private static final String[] ALL_CNT = {TEMP_CNT,SUBMIT_CNT,AUDIT_CNT,POST_CNT};
    private static final String[] ALL_PERM = {SUBMIT,AUDIT,CHECK,POST};
    @Override
    public void afterCreateNewData(EventObject e) {
        // With no account book there is no period to count, so none of the labels is set.
        if (getAccountBook() == null) {
            return;
        }
        setValue();
    }

    // 检查权限
    private Map<String,Integer> checkPermission(){
        // 结果
        Map<String,Integer> perMap = new HashMap<>(ALL_PERM.length);
        // Returns a map from label key to permission result; it is empty when there is no account
        // book, which leaves every label locked. Each permission is checked for the current user
        // against the book's org in the DIM_ORG dimension. The map below translates the permission
        // id into the label it controls; for example, a result of 1 for AUDIT unlocks SUBMIT_CNT.
        AccountBookInfo accountBook = super.getAccountBook();
        if (accountBook == null){
            return perMap;
        }
        long orgId = accountBook.getOrgId();
        Map<String,String> map = new HashMap<>(ALL_PERM.length);
        map.put(SUBMIT,TEMP_CNT);
        map.put(AUDIT,SUBMIT_CNT);
        map.put(CHECK,AUDIT_CNT);
        map.put(POST,POST_CNT);

        for (String perm : ALL_PERM) {
            int permission = PermissionServiceHelper.checkPermission(ContextUtil.getUserId(), "DIM_ORG", orgId, "83bfebc8000017ac", "gl_voucher", perm);
            perMap.put(map.get(perm),permission);
        }
        return perMap;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // There is no account-book check here because showVoucherList returns on its own when the
        // book is missing. A key that showVoucherList's switch does not match still opens the
        // list, but with no filter or status.
        Control ctl = (Control)evt.getSource();
        String key = ctl.getKey();
        showVoucherList(key);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Map<String, Integer> perMap = checkPermission();
        for (Map.Entry<String, Integer> entry : perMap.entrySet()) {
            // The boxed result is unboxed for the comparison with 1. A label whose check returns
            // any other value gets no click listener and so cannot open a list.
            if (entry.getValue() == 1){
                addClickListeners(entry.getKey());

            }
        }
    }

    private void setValue(){
        Map<String, Integer> map = getVoucherCount();
        Map<String, Integer> perMap = checkPermission();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            Label label = getView().getControl(entry.getKey());
            // perMap holds all four label keys here, because afterCreateNewData only calls this
            // when there is an account book. Unlocked labels get their count, and locked ones are
            // left as they are.
            if (perMap.get(entry.getKey()) == 1 ){
                label.setText(String.valueOf(entry.getValue()));

            }
        }
    }

    /**
     * Returns billstatus and ischeck for the current period's unposted vouchers that match
     * customFilter, queried under this view's entity id; the caller must close the DataSet.
     */
    private  DataSet getVocher(QFilter customFilter){
        AccountBookInfo accountBook = super.getAccountBook();
        long bookTypeId = accountBook.getBookTypeId();
        long periodId = accountBook.getCurPeriodId();
        long orgId = accountBook.getOrgId();

        QFilter postFilter = new QFilter("ispost", "=", false);
        String selectField = "billstatus,ischeck";

        DataSet dataSet = Voucher.getDataSet(getView().getEntityId(), selectField, new long[]{orgId}, bookTypeId, periodId, new QFilter[]{postFilter,customFilter}, null);
        return dataSet;
    }

    private Map<String,Integer> getVoucherCount(){

        // 先初始化，默认全为0
        Map<String,Integer> result = new HashMap<>(ALL_CNT.length);
        for (String cnt : ALL_CNT) {
            result.put(cnt,0);
        }

        // 设置各状态的凭证数
        result.put(TEMP_CNT, getVoucherCount(Lists.newArrayList("A"),null));
        result.put(SUBMIT_CNT, getVoucherCount(Lists.newArrayList("B"),null));
        // A status B voucher with ischeck b is counted in both SUBMIT_CNT and AUDIT_CNT. A status
        // C voucher is counted in AUDIT_CNT when ischeck is b and in POST_CNT when ischeck is c or
        // a, never in both.
        result.put(AUDIT_CNT, getVoucherCount(Lists.newArrayList("B","C"),Lists.newArrayList("b")));
        result.put(POST_CNT,getVoucherCount(Lists.newArrayList("C"),Lists.newArrayList("c","a")));
        return result;
    }

    /**
     * Builds the list filter for AUDIT_CNT: status B or C with ischeck b. showVoucherList adds the
     * org, period and book type conditions.
     */
    private QFilter checkCashFilter(){
        QFilter statusFilter = new QFilter("billstatus", "in", new String[]{"B", "C"});
        // 仅显示未审核的凭证
        QFilter checkFilter = new QFilter("ischeck", "=", "b");
        QFilter acctFilter = statusFilter.and(checkFilter);
        return acctFilter;
    }

    /**
     * Builds the list filter for POST_CNT; excluding ischeck b keeps the vouchers counted under
     * AUDIT_CNT out of this list.
     */
    private QFilter checkPostFilter(){
        QFilter statusFilter = new QFilter("billstatus", "=", "C");
        // 仅限未记账
        QFilter postFilter = new QFilter("ispost", "=", false);
        // 排除复核中的凭证
        QFilter checkFilter = new QFilter("ischeck", "!=", "b");
        QFilter acctFilter = statusFilter.and(postFilter).and(checkFilter);
        return acctFilter;
    }

    private void showVoucherList(String key){
        AccountBookInfo accountBook = super.getAccountBook();
        if (accountBook == null){
            return;
        }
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
        QFilter statusFilter = null;
        String[] mulStatus = null;
        String[] mulCheck = null;

        // Each case pairs the serialized filter with status and ischeck arrays sent as separate
        // custom parameters. SUBMIT_CNT and TEMP_CNT leave mulCheck null, and only POST_CNT sets
        // addPostColumn.
        switch (key) {
            case POST_CNT:
                QFilter postFilter = checkPostFilter();
                statusFilter = postFilter.and(orgFilter).and(periodFilter).and(bookTypeFilter);
                mulStatus = new String[]{"C"};
                mulCheck = new String[]{"a","c"};
                para.setCustomParam("addPostColumn","0");
                break;
            case AUDIT_CNT :
                QFilter acctFilter = checkCashFilter();
                statusFilter = acctFilter.and(orgFilter).and(periodFilter).and(bookTypeFilter);
                mulStatus = new String[]{"B", "C"};
                mulCheck = new String[]{"b"};
                break;
            case SUBMIT_CNT :
                statusFilter = new QFilter("billstatus", "=", "B");
                statusFilter = statusFilter.and(orgFilter).and(periodFilter).and(bookTypeFilter);
                mulStatus = new String[]{"B"};
                break;
            case TEMP_CNT:
                statusFilter = new QFilter("billstatus", "=", "A");
                statusFilter = statusFilter.and(orgFilter).and(periodFilter).and(bookTypeFilter);
                mulStatus = new String[]{"A"};
                break;
        }
        para.setCustomParam("source", "GLIndexMulOrgPlugin");
        para.setCustomParam("org", String.valueOf(orgId));
        para.setCustomParam("booktype", bookTypeId + "");
        para.setCustomParam("status",mulStatus);
        para.setCustomParam("addCheckColumn",mulCheck);
        DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle(curPeriod, "bd_period");
        if (loadSingle != null){
            Object[] dates = {loadSingle.getDate("begindate"),loadSingle.getDate("enddate")};
            para.setCustomParam("bookeddate", dates);
        }
        // statusFilter stays null for an unmatched key, and then no filter parameter is sent.
        if (statusFilter != null){
            para.setCustomParam("filter", statusFilter.toSerializedString());
        }
        getView().showForm(para);

    }

    /**
     * isCheck may be null or empty, and then no ischeck condition is added; TEMP_CNT passes null,
     * so it counts every unposted status A voucher in the period.
     */
    private int getVoucherCount(List<String> billStatus, List<String> isCheck) {
        AccountBookInfo accountBook = super.getAccountBook();
        long bookTypeId = accountBook.getBookTypeId();
        long periodId = accountBook.getCurPeriodId();
        long orgId = accountBook.getOrgId();
        List<QFilter> qFilters = new ArrayList<>(4);
        qFilters.add(new QFilter("org", "=", orgId));
        qFilters.add(new QFilter("booktype", "=", bookTypeId));
        qFilters.add(new QFilter("period", "=", periodId));
        qFilters.add(new QFilter("billstatus", "in", billStatus));
        if (!CollectionUtils.isEmpty(isCheck)){
            qFilters.add(new QFilter("ischeck", "in", isCheck));
        }
        // Every count excludes posted vouchers, whatever the stage.
        qFilters.add(new QFilter("ispost", "=", false));
        return VoucherCountHelper.queryVoucherCount(qFilters);
    }
}
