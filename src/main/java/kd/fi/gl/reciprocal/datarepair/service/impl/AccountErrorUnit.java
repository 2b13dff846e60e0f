/*
 * Finds current rows whose account differs from the master id of the account on their voucher
 * entry, and sets the account back to that master id. getAccountErrorByCondition builds the check
 * query from the org, book type and account table filters. queryCheckDataSet shows its rows, and
 * repairByCondition passes their ids to repairSelected. repairSelected re-reads the selected rows
 * under the same mismatch condition and refuses if any no longer matches. Otherwise, in a new
 * transaction, it backs the rows up, un-writes-off those whose status is not "0", updates the
 * account and saves, then writes a log row with status "1" or "0".
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import org.apache.commons.lang3.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/**
 * 往来辅助账科目错误
 */
public class AccountErrorUnit extends AbstractDataCheckAndRepairService {

    /**
     * Sets each selected row's account to the master id of the account on its voucher entry.
     */
    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {

        // Returning here also keeps an empty list from producing "in ( )" in the query below.
        if (CollectionUtils.isEmpty(selectedIds)){
            return ResManager.loadKDString("请选择需要修复的行",
                    "ReciprocalDataCheckAndRepairPlugin_7", "fi-gl-common");
        }
        // 获取选中往来辅助账id
        String idStr = StringUtils.join(selectedIds.toArray(), ",");
        StringBuilder sb = new StringBuilder();
        // The mismatch condition is repeated so that rows already repaired since the check drop
        // out. The joins are left joins, but the != test still drops rows with no entry or no
        // account.
        sb.append("select ")
                .append("acct.fid id,ve.fentryid entry,acc.fmasterid masterid,acct.fstatus status")
                .append(" from t_gl_acccurrent acct left join t_gl_voucherentry ve on acct.fvchentryid = ve.fentryid" +
                        " left join t_bd_account acc on ve.faccountid = acc.fid where 1=1")
                .append(" and acct.faccountid != acc.fmasterid");
        sb.append(" and acct.fid in ( ");
        sb.append(idStr);
        sb.append(" )");
        DataSet acctSet = DB.queryDataSet("AccountErrorUnit_repairSelected", DBRoute.of("gl"), sb.toString());

        //源数据
        List<Long> acctIds = new ArrayList<>(16);
        List<Long> writeOffedIds = new ArrayList<>(16);
        // Keyed by voucher entry id. The update loop looks each loaded row up by its voucherentry
        // field, not by row id.
        Map<Long,Long> vchEntryAndMasterIdMap = new HashMap<>(16);

        for (Row row : acctSet){
            Long acctId = row.getLong("id");
            acctIds.add(acctId);
            // Only rows with a status other than "0" are un-written-off before their account
            // changes.
            if (!"0".equals(row.getString("status"))){
                writeOffedIds.add(acctId);
            }
            // Rows on the same entry share one entry key and get the same master id.
            vchEntryAndMasterIdMap.put(row.getLong("entry"), row.getLong("masterid"));
        }
        acctSet.close();

        // If any selected row no longer matches, the whole repair is refused and nothing changes.
        // This includes duplicate ids in the selection, because the query returns each row only
        // once.
        if (selectedIds.size() != acctIds.size()){

            // Example: three ids are selected, but one was repaired meanwhile, so the query
            // returns two rows, 3 != 2, and this message is returned with no backup, update or
            // log.
            return ResManager.loadKDString("选择的数据有误，请刷新后重新选择",
                    "ReciprocalDataCheckAndRepair_0", "fi-gl-common");

        }

        // 备份、写未核销、回写
        Date now = new Date();
        // These defaults are what the log records if the failure happens before the backup table
        // is created.
        String tableName = "";
        String logMessage = "";
        String status = "1";
        // The backup, un-write-off and account update commit or roll back together. The log is
        // written after the transaction closes, whatever the outcome.
        try ( TXHandle txHandle = TX.requiresNew() ){
            try{
                // The backup comes first so the old account values survive in the returned table
                // after the update.
                tableName = ReciprocalDataRepairUtil.backAcccurrentByIds(acctIds, now);
                ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(writeOffedIds);

                // The rows are loaded as entities so the change is saved by
                // SaveServiceHelper.update inside the same transaction as the backup.
                DynamicObject[] accts = BusinessDataServiceHelper.load(acctIds.toArray(),
                        EntityMetadataCache.getDataEntityType("gl_acccurrent"));

                for (DynamicObject dynamicObject : accts){
                    // Without a mapped master id, the account is left as is, but the row is still
                    // saved.
                    Long account = vchEntryAndMasterIdMap.get(dynamicObject.getLong("voucherentry"));
                    if (account != null){
                        dynamicObject.set("account", account);
                    }
                }
                SaveServiceHelper.update(accts);
            }catch (Exception ex){
                // Marking the rollback undoes the backup, the un-write-off and the update
                // together. The log then gets status "0" and the exception message.
                txHandle.markRollback();
                logMessage = ex.getMessage();
                status = "0";
                // Rethrowing means the caller sees the failure and this method returns no message
                // text.
                throw ex;
            }
        }finally {
            //记录日志
            ReciprocalDataRepairUtil.reciDataRepairLog(checkType, now, tableName,
                    logMessage, status);
        }
        // An empty string tells the caller the repair succeeded.
        return "";
    }

    /**
     * If the check finds nothing, this returns repairSelected's "select rows" message.
     */
    @Override
    public String repairByCondition(ReportQueryParam param) {
        // 根据查询条件查询科目错误的记录
        DataSet accountErrorDt = this.getAccountErrorByCondition(param);
        List<Long> accountErrorIds = new ArrayList<>(16);
        for (Row row : accountErrorDt){
            accountErrorIds.add(row.getLong("id"));
        }
        accountErrorDt.close();
        // checktype is only passed through for the repair log.
        String checkType = (String) param.getFilter().getValue("checktype");
        // 去修复
        return this.repairSelected(checkType ,accountErrorIds);
    }

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        DataSet accountErrorDt = this.getAccountErrorByCondition(param);
        return accountErrorDt;
    }

    /**
     * Returns every mismatched row, optionally limited to one org, book type and account table.
     * There is no cap on the number of rows returned.
     */
    private DataSet getAccountErrorByCondition(ReportQueryParam param){

        FilterInfo filterInfo = param.getFilter();
        Long orgId = filterInfo.getLong("org");
        Long bookTypeId = filterInfo.getLong("booktype");
        Long accountTableId = filterInfo.getLong("accounttable");

        //校验
        if (orgId != null && orgId != 0){
            if (bookTypeId == null || bookTypeId == 0){
                throw new KDBizException(ResManager.loadKDString("请选择账簿类型",
                        "ReciprocalDataCheckAndRepairPlugin_4", "fi-gl-common"));
            }
            if (accountTableId == null || accountTableId == 0){
                throw new KDBizException(ResManager.loadKDString("请选择科目表",
                        "ReciprocalDataCheckAndRepairPlugin_8", "fi-gl-common"));
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select ")
                .append(" acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, " +
                        "acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, " +
                        "acct.fcurrencyid currency,acct.famountfor amountfor, acct.famountbalfor amountbalfor, " +
                        "acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, " +
                        "acct.fbizdate bizdate, acct.fexpiredate expiredate, acct.fbiznum biznum, acct.fdescription description, " +
                        "acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid")
                .append(" from t_gl_acccurrent acct left join t_gl_voucherentry ve on acct.fvchentryid = ve.fentryid" +
                        " left join t_bd_account acc on ve.faccountid = acc.fid where 1=1");
        // All three filters are added together because the check above guarantees that each is set
        // whenever an org is.
        if (orgId != null && orgId != 0){
            sb.append(" and acct.forgid = ").append(orgId);
            sb.append(" and acct.fbooktypeid = ").append(bookTypeId);
            sb.append(" and acct.facctableid = ").append(accountTableId);
        }
        // The inner condition also excludes rows without a voucher entry or account, because the
        // comparison against NULL is never true.
        sb.append(" and acct.faccountid != acc.fmasterid");

        // The "id" alias is the column repairByCondition reads to collect ids for repair.
        DataSet dataSet = DB.queryDataSet("ErrorAccountUnit_queryCheckDataSet", DBRoute.of("gl"), sb.toString());
        return dataSet;
    }

    @Override
    public List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns) {
        // The same column helper is used by the duplicate check, so both checks show the same
        // report layout.
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }
}
