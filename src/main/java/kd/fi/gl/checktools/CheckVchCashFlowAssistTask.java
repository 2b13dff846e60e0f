/*
 * Runs three consistency checks on voucher cash-flow data and stops at the first one that fails;
 * each failing check saves its own result under the key cashflowAssistCheck. checkAssist finds
 * entries whose main cash-flow item has isassist 0 yet which carry a main assist group.
 * checkRequire finds entries whose assist group lacks a flexfield that their main item marks as
 * required. checkCashFlowItemAcc finds preset cash-flow entries whose account row does not exist.
 * The task returns true only when all three pass.
 */
package kd.fi.gl.checktools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import org.apache.commons.lang3.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <p>现金流量项目和核算维度的数据一致性检查</p>
 */
public class CheckVchCashFlowAssistTask implements FIDataCheckTask {
    @Override
    public boolean execute() {

        if (FIDataCheckUtil.isStop()) {
            return false;
        }
        // && short-circuits, so after the first failing check the later ones are neither run nor
        // able to save a result.
        if (checkAssist() && checkRequire() && checkCashFlowItemAcc()) {
            return true;
        }
        return false;
    }

    /**
     * 主表项目无核算，但是凭证上是带核算的
     */
    private boolean checkAssist(){

        // Ids of all items with isassist 0; the SQL repeats the fisassist condition, and appendIn
        // narrows the join to these ids.
        List<Object> noAssistCashflowItem  = QueryServiceHelper.queryPrimaryKeys(
                this.getClass().getName(),
                "gl_cashflowitem",
                new QFilter[] { new QFilter("isassist", "=", "0") },
                null, -1);

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder
                .append("select distinct a.fentryid, a.forgid  from t_gl_voucherentry a inner join t_gl_cashflowitem b on a.fmaincfitemid = b.fid where b.fisassist = '0' and a.fmaincfassgrpid <> 0 ");
        sqlBuilder.appendIn("and a.fmaincfitemid ",noAssistCashflowItem.toArray());

        // A single matching row fails the check; the offending entries are not recorded.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"), sqlBuilder)) {
            if (!dataSet.isEmpty()) {
                FIDataCheckUtil.saveResult("cashflowAssistCheck",
                        "gl", false,
                        ResManager.loadKDString(
                                "\u51fa\u73b0\u6570\u636e\u95ee\u9898\uff1a\u4e3b\u8868\u9879\u76ee\u65e0\u6838\u7b97\u7ef4\u5ea6\uff0c\u4f46\u51ed\u8bc1\u73b0\u91d1\u6d41\u91cf\u5e26\u6838\u7b97\u7ef4\u5ea6\u3002",
                                "CheckVchCashFlowAssistTask_0",
                                "fi-gl-formplugin"),
                        "kd.fi.gl.task.CheckVchCashFlowAssistTask");
                return false;
            }
        }
        return true;
    }

    /**
     * 主表项目必录的核算维度与凭证现金流量上的核算维度比较
     */
    private boolean checkRequire(){
        QFilter assistFilter = new QFilter("isassist", "=", "1");
        QFilter isRequireFilter = new QFilter("assistentry.isrequire", "=", "1");
        DynamicObjectCollection cashflowItem = QueryServiceHelper.query(
                "gl_cashflowitem",
                "id, assistentry.asstypeid.flexfield flexfield, assistentry.isrequire isrequire",
                new QFilter[] { assistFilter, isRequireFilter });

        /**
         * <现金流项目id,需必录的核算字段>
         */
        Map<Long, Set<String>> cashflowItemAssistMap = new HashMap<>(cashflowItem.size());
        // Folds the query rows into one set of required flexfield names per item id.
        for (DynamicObject dyn : cashflowItem) {
            Long itemId = dyn.getLong("id");
            String flexfield = dyn.getString("flexfield");
            if (cashflowItemAssistMap.containsKey(itemId)) {
                cashflowItemAssistMap.get(itemId).add(flexfield);
            } else {
                Set<String> set = new HashSet<>();
                set.add(flexfield);
                cashflowItemAssistMap.put(itemId, set);
            }
        }

        SqlBuilder sqlBuilder = new SqlBuilder();
        // The left joins keep an entry without assist group and an assist group that has no
        // detail rows. That row has a null fflexfield, which removes nothing.
        sqlBuilder.append(
                "select a.fentryid ,a.fmaincfitemid , a.fmaincfassgrpid , c.fflexfield from t_gl_voucherentry a "
                        + "left join t_gl_assist b on a.fmaincfassgrpid = b.fid " + " left join t_gl_assist_bd c "
                        + "on b.fid = c.fid where  ");
        // Only entries whose main item has required assist types are read. The order by fentryid
        // keeps each entry's rows together, which the loop depends on to tell when an entry is
        // finished.
        sqlBuilder.appendIn("a.fmaincfitemid ", cashflowItemAssistMap.keySet().toArray());
        sqlBuilder.append(" order by a.fentryid");
        DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"), sqlBuilder);
        // Holds at most one key at a time: the entry being scanned, mapped to the required
        // flexfields its rows have not yet shown.
        Map<Long, Set<String>> entryFlexMap = new HashMap<>();
        for (Row row : dataSet) {
            Long entryId = row.getLong("fentryid");
            Long maincfitemid = row.getLong("fmaincfitemid");
            String flexfield = row.getString("fflexfield");
            Set<String> flexSet = cashflowItemAssistMap.get(maincfitemid);

            if (entryFlexMap.isEmpty()) {

                setMap(entryId, flexSet, flexfield, entryFlexMap);

            } else {
                /**
                 * entryFlexMap里存的是分录尚未录入的必录核算维度，如果为空则为符合条件的数据，如果不为空则继续判断
                 */
                Set<String> entrytSet = entryFlexMap.get(entryId);
                // Another row of the same entry strikes out the flexfield it carries; the put
                // stores the same set again.
                if (entrytSet != null) {
                    if (StringUtils.isNotEmpty(flexfield)) {
                        entrytSet.remove(flexfield);
                    }
                    entryFlexMap.put(entryId, entrytSet);
                } else {
                    /**
                     * 如果当前的entryId与Map中的entryid不同，表示上一个entryid已处理完，检查上一个entryid对应的核算集合size是否大于0。
                     * 大于0:主表项目是必录的但是分录没有核算。
                     * 等于0:上一条分录符合条件，重新初始化Map
                     */
                    Set<String> set = entryFlexMap.values().iterator().next();
                    // Example: an item requires A and B and the entry's assist group holds only A,
                    // so {B} is left when the next entry begins and the check fails.
                    if (set.size() > 0) {
                        FIDataCheckUtil.saveResult("cashflowAssistCheck",
                                "gl", false,
                                ResManager.loadKDString(
                                        "\u51fa\u73b0\u6570\u636e\u95ee\u9898\uff1a\u4e3b\u8868\u9879\u76ee\u6838\u7b97\u7ef4\u5ea6\u5fc5\u5f55\uff0c\u4f46\u51ed\u8bc1\u73b0\u91d1\u6d41\u91cf\u6838\u7b97\u7ef4\u5ea6\u4e3a\u7a7a\u3002",
                                        "CheckVchCashFlowAssistTask_1",
                                        "fi-gl-formplugin"),
                                "kd.fi.gl.task.CheckVchCashFlowAssistTask");
                        // The DataSet is not in try-with-resources, so it is closed by hand before
                        // this early return.
                        dataSet.close();
                        return false;

                    } else {
                        entryFlexMap.clear();
                        setMap(entryId, flexSet, flexfield, entryFlexMap);
                    }
                }
            }

        }
        dataSet.close();

        // 最后一条分录在循环中没有被检查
        if (!entryFlexMap.isEmpty() && entryFlexMap.values().iterator().next().size() > 0) {
            FIDataCheckUtil.saveResult("cashflowAssistCheck",
                    "gl", false,
                    ResManager.loadKDString(
                            "\u51fa\u73b0\u6570\u636e\u95ee\u9898\uff1a\u4e3b\u8868\u9879\u76ee\u6838\u7b97\u7ef4\u5ea6\u5fc5\u5f55\uff0c\u4f46\u51ed\u8bc1\u73b0\u91d1\u6d41\u91cf\u6838\u7b97\u7ef4\u5ea6\u4e3a\u7a7a\u3002",
                            "CheckVchCashFlowAssistTask_1",
                            "fi-gl-formplugin"),
                    "kd.fi.gl.task.CheckVchCashFlowAssistTask");
            return false;
        }

        return true;

    }

    /**
     * Copies the item's required set, so removals for one entry leave cashflowItemAssistMap
     * unchanged for later entries of the same item.
     */
    private void setMap(Long entryId, Set<String> flexSet, String flexfield, Map<Long, Set<String>> entryFlexMap) {
        Set<String> entrytSet = new HashSet<>(flexSet);
        if (StringUtils.isNotEmpty(flexfield)) {
            entrytSet.remove(flexfield);
        }
        entryFlexMap.put(entryId, entrytSet);
    }

    /**
     * 校验现金流量映射关系中的科目是否存在
     */
    private boolean checkCashFlowItemAcc(){
        // b.fid is null exactly when a preset entry's faccountid matches no t_bd_account row; any
        // such row fails the check.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("gl"), "select a.fid from t_gl_presetcfentry a left join t_bd_account b on a.faccountid = b.fid where b.fid is null")) {
            if(!dataSet.isEmpty()){
                FIDataCheckUtil.saveResult("cashflowAssistCheck", "gl", false, ResManager.loadKDString("\u51fa\u73b0\u6570\u636e\u95ee\u9898\uff1a\u73b0\u91d1\u6d41\u91cf\u6620\u5c04\u5173\u7cfb\u4e2d\u79d1\u76ee\u4e0d\u5b58\u5728\u3002", "CheckVchCashFlowAssistTask_2", "fi-gl-formplugin"),
                        "kd.fi.gl.task.CheckVchCashFlowAssistTask");
                return false;
            }else{
                return true;
            }
        }
    }


}
