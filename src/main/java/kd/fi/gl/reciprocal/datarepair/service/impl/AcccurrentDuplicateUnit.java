/*
 * Finds rows in t_gl_acccurrent that share a voucher entry id, and deletes all but one of each.
 * getAcctDuplicateByCondition finds the voucher entries that have more than one current row,
 * optionally limited by org, book type, account table and a count of entries, and then returns
 * every row of those entries. queryCheckDataSet shows that result, and repairByCondition passes
 * its row ids to repairSelected. repairSelected keeps the earliest created current row of each
 * entry. In a new transaction it backs up the other rows, passes those whose status is not "0" to
 * doUnWriteOffByAcctIds, and then deletes them.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import org.apache.commons.lang3.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;
import kd.fi.gl.util.GLUtil;

/**
 * 往来辅助账重复
 */
public class AcccurrentDuplicateUnit extends AbstractDataCheckAndRepairService {

    /**
     * Repairs by voucher entry rather than by row. It finds the voucher entries of the selected
     * rows, reads every current row on those entries, keeps the earliest created row of each entry
     * and deletes the rest. An empty return means success; any other text is a message for the user.
     */
    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {

        // A null or empty selection returns a message before any query, so the IN list built below
        // is never empty.
        if (CollectionUtils.isEmpty(selectedIds)){
            return ResManager.loadKDString("请选择需要修复的行",
                    "ReciprocalDataCheckAndRepairPlugin_7", "fi-gl-common");
        }
        // 获取选中往来辅助账id * 原数据
        String idStr = StringUtils.join(selectedIds.toArray(), ",");
        // The Long ids are joined straight into the SQL text, for example [101, 102] becomes
        // "101,102".
        StringBuilder sb = new StringBuilder();
        sb.append("select ")
                .append(" distinct fvchentryid  ")
                .append(" from t_gl_acccurrent acct  where 1=1");
        sb.append(" and acct.fid in ( ");
        sb.append(idStr);
        sb.append(" )");
        // Distinct collapses selected rows that share an entry, so selecting two duplicates of
        // entry 7 yields the single id 7.
        DataSet acctSet = DB.queryDataSet("AcccurrentDuplicateUnit_repairSelected", DBRoute.of("gl"), sb.toString());
        Set<Long> vchentryIds = new HashSet<>(16);
        acctSet.forEach((r) -> vchentryIds.add(r.getLong("fvchentryid")));
        acctSet.close();
        // None of the selected rows exists any more, so the selection is stale.
        if (vchentryIds.isEmpty()){
            return ResManager.loadKDString("选择的数据有误，请刷新后重新选择",
                    "ReciprocalDataCheckAndRepair_0", "fi-gl-common");
        }

        String vchentryIdsStr = StringUtils.join(vchentryIds.toArray(), ",");

        // 关联凭证分录ID重复的记录按照创建时间升序排列
        StringBuilder sqlSb = new StringBuilder(64);
        sqlSb.append("select ")
                .append(" fid,fvchentryid,fstatus ")
                .append("from t_gl_acccurrent acct  where 1=1 ");
        // This reads all current rows on these entries, not only the selected ones, and ignores
        // org. Unselected duplicates are therefore deleted too, and a selected row survives if it
        // is the earliest. Expired rows are neither kept nor deleted.
        sqlSb.append(" and acct.fvchentryid in ( ").append(vchentryIdsStr).append(" )");
        // Only current rows, those with the open-ended unEffective date, are read; this is the
        // same filter used when detecting duplicates.
        sqlSb.append(" and acct.funeffectivedate = '2999-12-31 00:00:00'");
        // This ordering is what lets the loop keep the earliest row, because the rows of one entry
        // arrive together, oldest first.
        sqlSb.append(" order by acct.fvchentryid , acct.fcreatetime ");
        DataSet duplicateSet = DB.queryDataSet("AcccurrentDuplicateUnit_repairSelected", DBRoute.of("gl"), sqlSb.toString());

        // existVchentryIdIds holds the entries whose kept row has been seen. For entry 7 with rows
        // A at 9:00, B at 10:00 and C at 11:00, A is recorded here, and B and C go to delAcctIds.
        List<Long> existVchentryIdIds = new ArrayList<>(16);
        List<Long> delAcctIds = new ArrayList<>(16);
        List<Long> writeOffedIds = new ArrayList<>(16);

        // 在重复辅助账中,判断是否存在凭证分录id相同的，存在则删除，不存在则填入容器
        for (Row row : duplicateSet){

            Long acctId = row.getLong("fid");
            Long vchentryId = row.getLong("fvchentryid");
            String status = row.getString("fstatus");

            if (!existVchentryIdIds.contains(vchentryId)){
                existVchentryIdIds.add(vchentryId);
                continue;
            }
            //删除
            delAcctIds.add(acctId);
            // A deleted row with a status other than "0" is listed a second time, so
            // doUnWriteOffByAcctIds runs on it before the delete; if B has status "1", it is in
            // both lists.
            if (!"0".equals(status)){
                writeOffedIds.add(acctId);
            }
        }
        duplicateSet.close();

        // 备份、写未核销、删除
        Date now = new Date();
        // These are the values the log records on success; the catch block replaces them with the
        // error message and status "0".
        String tableName = "";
        String logMessage = "";
        String status = "1";
        // requiresNew runs the backup, the status step and the delete in their own transaction,
        // which commits or rolls back as one unit apart from any caller's transaction.
        try ( TXHandle txHandle = TX.requiresNew() ){
            try{
                // The backup runs before the delete so the rows are copied while they still exist,
                // and its table name is kept for the log.
                tableName = ReciprocalDataRepairUtil.backAcccurrentByIds(delAcctIds, now);
                ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(writeOffedIds);
                //删除
                QFilter delFilter = new QFilter("id", "in", delAcctIds);
                DeleteServiceHelper.delete("gl_acccurrent", new QFilter[] {delFilter});
            }catch (Exception ex){
                // The rollback is marked, the failure is noted for the log and the exception is
                // rethrown, so the finally block logs a failed attempt and the caller still sees
                // the error.
                txHandle.markRollback();
                logMessage = ex.getMessage();
                status = "0";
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
     * Every row of each duplicated entry is passed in, including the earliest current one.
     * repairSelected keeps that row, so nothing is lost.
     */
    @Override
    public String repairByCondition(ReportQueryParam param) {
        // 根据查询条件查询辅助账重复的记录
        DataSet duplicateDt = this.getAcctDuplicateByCondition(param);
        List<Long> duplicateIds = new ArrayList<>(16);
        for (Row row : duplicateDt){
            // "id" is the alias for fid in the detail query of getAcctDuplicateByCondition.
            duplicateIds.add(row.getLong("id"));
        }
        duplicateDt.close();
        // The check type from the report filter is only passed on for the repair log.
        String checkType = (String) param.getFilter().getValue("checktype");
        // 去修复
        return this.repairSelected(checkType ,duplicateIds);
    }

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        // The same duplicate rows that the repair works on are returned for display.
        DataSet duplicateDt = this.getAcctDuplicateByCondition(param);
        return duplicateDt;
    }

    private DataSet getAcctDuplicateByCondition(ReportQueryParam param){

        FilterInfo filterInfo = param.getFilter();
        Long orgId = filterInfo.getLong("org");
        Long bookTypeId = filterInfo.getLong("booktype");
        Long accountTableId = filterInfo.getLong("accounttable");

        // Zero is treated as unset; once an org is chosen, a book type and an account table are
        // both required, because all three go into the WHERE clause.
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

        StringBuilder qslSb = new StringBuilder();
        qslSb.append("select ")
                .append(" fvchentryid ")
                .append(" from t_gl_acccurrent acct where 1=1");
        if (orgId != null && orgId != 0){
            qslSb.append(" and acct.forgid = ").append(orgId);
            qslSb.append(" and acct.fbooktypeid = ").append(bookTypeId);
            qslSb.append(" and acct.facctableid = ").append(accountTableId);
        }
        // An entry counts as duplicated only when it has more than one current row; entry id 0 is
        // excluded.
        qslSb.append(" and acct.fvchentryid != 0 and acct.funeffectivedate = '2999-12-31 00:00:00' group by acct.fvchentryid " +
                "having (count(acct.fvchentryid)>1)");

        DataSet acctIdSet = DB.queryDataSet("ErrorAccountUnit_queryCheckDataSet", DBRoute.of("gl"), qslSb.toString());

        Set<Long> vchentryIds = new HashSet<>(16);
        FilterInfo filter = param.getFilter();
        // querynumber limits the number of voucher entries, not rows. With 2, the first two entry
        // ids the grouped query yields are taken, in no set order, and every row of those entries
        // is then returned.
        int pagenumber = 0;
        if (filter.containProp("querynumber")) {
            pagenumber = filter.getInt("querynumber");
        }

        if (pagenumber > 0){
            int i = 0;
            for (Row row : acctIdSet){
                if (i >= pagenumber){
                    break;
                }
                vchentryIds.add(row.getLong("fvchentryid"));
                i++;
            }
        }else{
            acctIdSet.forEach(
                    (r)->{
                        vchentryIds.add(r.getLong("fvchentryid"));
                    }
            );
        }
        acctIdSet.close();
        // With no duplicated entries, an empty data set is returned and the IN query below is
        // skipped.
        if (vchentryIds.isEmpty()){
            return GLUtil.getEmptyDS(this.getClass());
        }
        String idStr = StringUtils.join(vchentryIds.toArray(), ",");
        StringBuilder sb = new StringBuilder();
        sb.append("select ")
                .append(" acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, " +
                        "acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, " +
                        "acct.fcurrencyid currency,acct.famountfor amountfor, acct.famountbalfor amountbalfor, " +
                        "acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, " +
                        "acct.fbizdate bizdate, acct.fexpiredate expiredate, acct.fbiznum biznum, acct.fdescription description, " +
                        "acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid")
                .append(" from t_gl_acccurrent acct where 1=1");
        // This query repeats the org filter but not the unEffective date filter, so expired rows
        // of these entries are listed too; repairSelected only uses their entry ids.
        if (orgId != null && orgId != 0){
            sb.append(" and acct.forgid = ").append(orgId);
            sb.append(" and acct.fbooktypeid = ").append(bookTypeId);
            sb.append(" and acct.facctableid = ").append(accountTableId);
        }
        sb.append(" and acct.fvchentryid in ( ");
        sb.append(idStr);
        sb.append(" )");
        DataSet dataSet = DB.queryDataSet("ErrorAccountUnit_queryCheckDataSet", DBRoute.of("gl"), sb.toString());
        return dataSet;
    }

    @Override
    public List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns) {
        // Columns are supplied by the shared helper for current-account rows.
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }
}
