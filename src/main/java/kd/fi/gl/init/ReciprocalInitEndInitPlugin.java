/*
 * Form plugin for a dialog that ends or reverses the initialization of reciprocal accounts in one
 * account book. On creation it caches the book passed by the caller and fills the entry grid with
 * accounts found in both the book's account view and the initialization-state query; after binding
 * it preselects the caller's account. Clicking OK reloads the book and submits the selected rows
 * to the endinit or antiendinit operation of gl_initacccurrent, chosen by the needEndInit
 * parameter. It closes with "success" when no row failed, and otherwise rebuilds the grid.
 */
package kd.fi.gl.init;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.reciprocal.ReciprocalInitUtils;
import kd.fi.gl.reciprocal.ReciprocalUtils;
import kd.fi.gl.util.GLUtil;

/**
 * 往来初始化结束初始化和反结束初始化 界面插件
 */
public class ReciprocalInitEndInitPlugin extends AbstractFormPlugin {

    private static final String ENDINITPERIOD = "endinitperiod";

    private static final String BTNOK = "btnok";

    private static final String ENTRYENTITY = "entryentity";

    /**
     * Number of rows the last OK click processed without a validation error; click compares it
     * with the selection size to decide whether to close.
     */
    private int successCount = 0;

    private static final Log logger = LogFactory.getLog(ReciprocalInitEndInitPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        FormShowParameter param = this.getView().getFormShowParameter();

        // The book and account table ids come from the caller's custom parameters and are cast
        // straight to Long.
        Long bookId = (Long) param.getCustomParam("book");
        model.setValue("book", bookId);

        Long acctTblId = (Long) param.getCustomParam("accounttable");
        model.setValue("accounttable", acctTblId);

        AccountBookInfo accountBookInfo = new AccountBookInfo(bookId);
        // The serialized book is kept in the page cache under "book" so that a later click can
        // restore it through getAccountBookCache.
        this.getPageCache().put("book", GLUtil.toSerializedString(accountBookInfo));

        Long accountTableId = (Long) param.getCustomParam("accounttable");
        this.refreshEntryEntity(param, accountBookInfo, accountTableId);
    }

    /**
     * 刷新单据体
     */
    private void refreshEntryEntity(FormShowParameter param, AccountBookInfo accountBookInfo, Long accountTblId) {

        IFormView view = this.getView();
        Boolean needEndInit = (Boolean) param.getCustomParam("needEndInit");
        IDataModel model = this.getModel();

        // beginInit suppresses model change events while the rows are rebuilt; the finally block
        // pairs it with endInit and refreshes the grid even when the query throws.
        model.beginInit();
        DataSet dSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview", "id acct",
                ReciprocalUtils.getAccAccountFilter(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId(), accountTblId).toArray(new QFilter[0]), null);
        DataSet endInitSet = ReciprocalInitUtils.queryIsEndInitReciprocalInit(needEndInit, accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId(), accountTblId);
        // The inner join keeps only accounts present both in the initialization-state query and in
        // the account view filtered by org, book type and account table; each result row carries
        // the account id and its end-init period.
        try (
                DataSet ds = endInitSet.join(dSet, JoinType.INNER).on("id", "acct").select(new String[]{"id", ENDINITPERIOD}).finish()
        ) {
            if (ds != null) {

                // Old rows are cleared only when a result set exists, so a rebuild after a partial
                // failure replaces the grid rather than appending to it.
                model.deleteEntryData(ENTRYENTITY);

                int i = 0;
                // Keyed by account id, so duplicate result rows collapse into one grid row holding
                // the last period read; HashMap iteration order decides the row order.
                Map<Long, Long> acctIds = new HashMap<>(32);
                for (Row row : ds) {
                    Long acctId = row.getLong("id");
                    Long endInitPeriodId = row.getLong(ENDINITPERIOD);
                    acctIds.put(acctId, endInitPeriodId);
                }

                int count = acctIds.size();
                if (count != 0) {
                    // All rows are created in one call; indexs holds their positions and i walks
                    // it in step with the map iteration.
                    int[] indexs = this.getModel().batchCreateNewEntryRow(ENTRYENTITY, count);

                    for (Map.Entry<Long, Long> entry : acctIds.entrySet()) {
                        int index = indexs[i++];
                        model.setValue("account", entry.getKey(), index);
                        // When ending initialization, the period cell is enabled and defaulted to
                        // the book's current period, and a stored end-init period then overrides
                        // it. Example: rows (1001, null) and (1002, 5) give account 1001 the
                        // current period and account 1002 period 5.
                        if (needEndInit) {
                            view.setEnable(needEndInit, index, "period");
                            model.setValue("period", accountBookInfo.getCurPeriodId(), index);
                        }
                        Long endInitPeriodId = entry.getValue();
                        if (endInitPeriodId != null) {
                            model.setValue("period", endInitPeriodId, index);
                        }
                    }
                }
            }
        } finally {
            model.endInit();
            this.getView().updateView(ENTRYENTITY);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter param = this.getView().getFormShowParameter();
        Object oAcct = param.getCustomParam("account");
        // A missing account parameter becomes 0, which is compared with each row's account id;
        // only the first matching row is selected.
        Long acct = oAcct != null ? Long.valueOf(oAcct.toString()) : Long.valueOf(0L);
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);

        for (int i = 0; i < entryEntity.size(); ++i) {
            DynamicObject dyObj = entryEntity.get(i);
            if (acct.equals(dyObj.get("account.id"))) {
                entryGrid.selectRows(i);
                break;
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control) evt.getSource();

        switch (ctrl.getKey()) {
            case BTNOK:

                // 获取选中的分录行，未选中时提示
                EntryGrid entry = this.getView().getControl(ENTRYENTITY);
                int[] selectedIndex = entry.getSelectRows();
                // Nothing is submitted when no row is selected; a localized error notification is
                // shown instead.
                if (selectedIndex.length == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u6570\u636e\u3002", "ReciprocalInitEndInitPlugin_0", "fi-gl-formplugin", new Object[0]));
                    return;
                }

                FormShowParameter param = this.getView().getFormShowParameter();
                Boolean needEndInit = (Boolean) param.getCustomParam("needEndInit");
                AccountBookInfo accountBookInfo = this.getAccountBookCache();
                // The cached book supplies the org and book type; without it the click stops with
                // an error.
                if (null == accountBookInfo) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u65e0\u8d26\u7c3f\u4fe1\u606f\u3002", "ReciprocalInitEndInitPlugin_11", "fi-gl-formplugin", new Object[0]));
                    return;
                }

                // The book is rebuilt from its id so that the current period and other book data
                // are read fresh before the operation, and the cache is overwritten with the new
                // copy.
                accountBookInfo = this.updateAccountBookInfoCache(accountBookInfo);
                if (needEndInit) {
                    this.successCount = this.handleEndInit(accountBookInfo, selectedIndex);
                } else {
                    this.successCount = this.handleAntiEndInit(accountBookInfo, selectedIndex);
                }

                // Example: 3 selected rows with 1 validation error give 2, so the dialog stays
                // open and the grid is reloaded with the refreshed book; only full success returns
                // "success" to the parent and closes.
                if (this.successCount == selectedIndex.length) {
                    this.getView().returnDataToParent("success");
                    this.getView().close();
                } else {
                    // 刷新单据体
                    Long accountTableId = (Long) param.getCustomParam("accounttable");
                    this.refreshEntryEntity(param, accountBookInfo, accountTableId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 结束初始化
     */
    public int handleEndInit(AccountBookInfo accountBookInfo, int[] selectedIndex) {
        IDataModel model = this.getModel();
        List<DynamicObject> reciprocalInitStates = new ArrayList<>(16);
        Map<String, String> accountToPeriodMap = new HashMap<>(16);
        for (int j = 0; j < selectedIndex.length; ++j) {
            // Each selected row becomes a new, unsaved gl_initacccurrent object that carries only
            // the account. The chosen period travels separately in accountToPeriodMap, keyed by
            // the account id as a string, with the period id as a string.
            DynamicObject rowEntity = model.getEntryRowEntity(ENTRYENTITY, selectedIndex[j]);
            DynamicObject account = rowEntity.getDynamicObject("account");
            Long periodId = rowEntity.getLong(GLField.id_("period"));
            DynamicObject reciprocalInitState = BusinessDataServiceHelper.newDynamicObject("gl_initacccurrent");
            reciprocalInitState.set("account", account);
            accountToPeriodMap.put(account.getString("id"), String.valueOf(periodId));
            reciprocalInitStates.add(reciprocalInitState);
        }

        OperateOption operateOption = OperateOption.create();

        // The operation receives the org, the book type and the period map as string option
        // variables, the map serialized to JSON.
        operateOption.setVariableValue("org", String.valueOf(accountBookInfo.getOrgId()));
        operateOption.setVariableValue("bookstype", String.valueOf(accountBookInfo.getBookTypeId()));
        operateOption.setVariableValue("accountToPeriodMap", SerializationUtils.toJsonString(accountToPeriodMap));

        OperationResult operationResult = OperationServiceHelper.executeOperate("endinit", "gl_initacccurrent",
                reciprocalInitStates.toArray(new DynamicObject[0]), operateOption);
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        // Validation messages are shown to the user only when some row failed.
        if (!validateResult.isSuccess()) {
            this.getView().showOperationResult(operationResult);
        }
        // The success count is the number of selected rows minus the number of validation errors;
        // click compares it with the selection size.
        return selectedIndex.length - validateResult.errorSize();
    }

    /**
     * 反结束初始化
     */
    private int handleAntiEndInit(AccountBookInfo accountBookInfo, int[] selectedIndex) {

        // Builds the same payload as handleEndInit, one account per selected row plus the
        // account-to-period map, but runs the antiendinit operation.
        IDataModel model = this.getModel();
        List<DynamicObject> reciprocalInitStates = new ArrayList<>(16);
        Map<String, String> accountToPeriodMap = new HashMap<>(8);
        for (int j = 0; j < selectedIndex.length; ++j) {
            DynamicObject rowEntity = model.getEntryRowEntity(ENTRYENTITY, selectedIndex[j]);
            DynamicObject account = rowEntity.getDynamicObject("account");
            Long periodId = rowEntity.getLong(GLField.id_("period"));
            DynamicObject reciprocalInitState = BusinessDataServiceHelper.newDynamicObject("gl_initacccurrent");
            reciprocalInitState.set("account", account);
            accountToPeriodMap.put(account.getString("id"), String.valueOf(periodId));
            reciprocalInitStates.add(reciprocalInitState);
        }

        OperateOption operateOption = OperateOption.create();

        operateOption.setVariableValue("org", String.valueOf(accountBookInfo.getOrgId()));
        operateOption.setVariableValue("bookstype", String.valueOf(accountBookInfo.getBookTypeId()));
        operateOption.setVariableValue("accountToPeriodMap", SerializationUtils.toJsonString(accountToPeriodMap));

        OperationResult operationResult = OperationServiceHelper.executeOperate("antiendinit", "gl_initacccurrent",
                reciprocalInitStates.toArray(new DynamicObject[0]), operateOption);
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        if (!validateResult.isSuccess()) {
            this.getView().showOperationResult(operationResult);
        }
        // Same arithmetic as handleEndInit: a result below the selection size makes click reload
        // the grid instead of closing.
        return selectedIndex.length - validateResult.errorSize();
    }

    private AccountBookInfo updateAccountBookInfoCache(AccountBookInfo accountBookInfo) {
        // Only the id of the cached copy is reused; the returned object is freshly constructed
        // from it.
        accountBookInfo = new AccountBookInfo(accountBookInfo.getId());
        this.getPageCache().put("book", GLUtil.toSerializedString(accountBookInfo));
        return accountBookInfo;
    }

    private AccountBookInfo getAccountBookCache() {
        String book = this.getPageCache().get("book");
        // Returns null when nothing is cached under "book", which click reports as an error.
        return book != null ? (AccountBookInfo) GLUtil.fromSerializedString(book) : null;
    }
}
