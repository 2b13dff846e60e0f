/*
 * Imports selected balances into reciprocal-account initialization, with the work done during
 * validation. For each row it resolves the row's assist group into the set of matching assist ids.
 * It deletes existing gl_initacccurrent records that match the org, book type, account master id,
 * assist ids and currency, in batches of 5001. It then asks TransBalToReciUtil to convert the
 * balances for the given period and save them, and any returned text becomes the row's error.
 */
package kd.fi.gl.opplugin.reci;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.reciprocal.TransBalToReciUtil;

/**
 * 初始化导入余额功能:将选中的余额导入到账户往来初始化。
 */
public class ReciprocalImportBalValidator extends AbstractValidator {

    @Override
    public void validate() {
        long orgId = Long.parseLong(this.getOption().getVariableValue("org"));
        long bookTypeId = Long.parseLong(this.getOption().getVariableValue("bookstype"));
        // The period comes from the options and is passed unchanged to the balance transfer.
        long periodId = Long.parseLong(this.getOption().getVariableValue("period"));

        AccountBookInfo accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // A non-empty builder from the import is turned into an error on that row.
            StringBuilder errorMsg = this.importBalance(dataEntity.getDataEntity(), accountBookInfo, periodId);
            if (errorMsg.length() > 0) {
                addErrorMessage(dataEntity, errorMsg.toString());
            }
        }

    }

    /**
     * Runs the delete step before the transfer, so each import replaces the earlier initialization
     * data for that account scope instead of adding to it.
     */
    private StringBuilder importBalance(DynamicObject dataEntity, AccountBookInfo accountBookInfo, long periodId) {
        DynamicObject account = (DynamicObject)dataEntity.get("account");

        // Null means the row has no assist group, which is handled differently from an empty set.
        Set<Long> assIdSet = this.handleMainAssgrp(dataEntity);

        DynamicObject currency = (DynamicObject)dataEntity.get("currency");

        List<Object> reciprocalInit;
        if (assIdSet != null) {

            // The initial capacity is capped at 5001, the largest a batch can grow before it is
            // flushed.
            int size = (assIdSet.size() > 5000) ? 5001 : assIdSet.size();
            Set<Long> assIdCache = new HashSet<>(size);
            // 分批
            for (Long assId : assIdSet) {
                assIdCache.add(assId);
                // A batch is flushed once it holds 5001 ids. For example, 12000 ids give flushes
                // of 5001 and 5001 inside the loop, leaving 1998 for the final call.
                if (assIdCache.size() > 5000) {
                    reciprocalInit = getReciInitData(account, assIdCache, currency, accountBookInfo);
                    deleteReciInit(reciprocalInit);
                    assIdCache.clear();
                }
            }
            // This handles the ids left after the last full batch.
            reciprocalInit = getReciInitData(account, assIdCache, currency, accountBookInfo);
            deleteReciInit(reciprocalInit);
        } else {
            // 无核算项
            reciprocalInit = getReciInitData(account, assIdSet, currency, accountBookInfo);
            int size = (reciprocalInit.size() > 5000) ? 5001 : reciprocalInit.size();
            List<Object> reciprocalInitCache = new ArrayList<>(size);
            // 分批
            for (Object object : reciprocalInit) {
                reciprocalInitCache.add(object);
                if (reciprocalInitCache.size() > 5000) {
                    deleteReciInit(reciprocalInitCache);
                    reciprocalInitCache.clear();
                }
            }
            // This deletes the remainder; deleteReciInit returns at once when the list is empty.
            deleteReciInit(reciprocalInitCache);
        }
        // With no currency, null is passed, and the transfer is not restricted to specific
        // currency ids.
        Long[] currencyIds = null;
        if(currency != null){
            currencyIds = new Long[]{currency.getLong("id")};
        }

        TransBalToReciUtil transBalToReciUtil = new TransBalToReciUtil();
        return transBalToReciUtil.transBalanceToReciprocalAndSave(account, assIdSet, periodId, currencyIds, accountBookInfo);
    }

    /**
     * Returns null when the row's assist group is missing or has id 0. Otherwise it returns the
     * assist ids found by queryAssistSet, which is an empty set when the query yields no dataset.
     */
    private Set<Long> handleMainAssgrp(DynamicObject model) {
        DynamicObject assgrp = (DynamicObject)model.get("assgrp");
        Set<Long> assIdSet = null;
        if (assgrp != null && assgrp.getLong("id") != 0L) {
            assIdSet = new HashSet<>();
            String assgrpValue = assgrp.getString("value");
            // The group's value is a JSON object whose keys are assist types and whose values are
            // the chosen value ids.
            Map<String, Object> assistMap = JSON.parseObject(assgrpValue);
            try (DataSet assistDs = queryAssistSet(assistMap)) {
                if (assistDs != null) {
                    for (Row row : assistDs) {
                        Long assId = row.getLong("assistId");
                        assIdSet.add(assId);
                    }
                }
            }
        }
        return assIdSet;
    }

    /**
     * Builds one gl_assist_bd query for each assist type that has a non-zero value, and intersects
     * the results on assistId. It returns null when no entry has a non-zero value.
     */
    private DataSet queryAssistSet(Map<String, Object> assistMap) {
        DataSet ds = null;
        String selectFields = "hg assistId";
        for (Map.Entry<String, Object> flexfield : assistMap.entrySet()) {
            Object value = flexfield.getValue();
            // Each value must be numeric text, or Long.valueOf throws.
            Long assval = Long.valueOf(value.toString());
            if (assval == null || assval == 0L) {
                // 未选值的核算项不参与过滤
            } else {
                QFilter filter = new QFilter("asstype", "=", flexfield.getKey()).and("assval", "=", assval);
                DataSet bdDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "queryAssistSet", "gl_assist_bd",
                    selectFields, filter.toArray(), null);
                if (ds == null) {
                    ds = bdDs;
                } else {
                    // An inner join keeps only the assist ids present in both sides. With two
                    // selected types, the result is the ids that match both values.
                    ds = ds.join(bdDs, JoinType.INNER).on("assistId", "assistId").select(new String[] {"assistId"}).finish();
                }
            }
        }
        return ds;
    }

    private List<Object> getReciInitData(DynamicObject account, Set<Long> assIdSet, DynamicObject currency,
        AccountBookInfo accountBookInfo) {
        List<QFilter> filter = genExistInitFilter(account, assIdSet, currency, accountBookInfo);
        List<Object> reciprocalInit =
            QueryServiceHelper.queryPrimaryKeys("gl_initacccurrent", "gl_initacccurrent", filter.toArray(new QFilter[0]), null, -1);
        reciprocalInit = reciprocalInit == null ? new ArrayList<>() : reciprocalInit;
        return reciprocalInit;
    }

    /**
     * The filters match on org, book type and the account's masterid. The assist-id and currency
     * conditions are attached to the account filter only when those inputs are non-null.
     */
    public List<QFilter> genExistInitFilter(DynamicObject account, Set<Long> assIdSet, DynamicObject currency,
        AccountBookInfo accountBookInfo) {
        List<QFilter> filter = new ArrayList<>();
        QFilter orgFilter = new QFilter("org", "=", accountBookInfo.getOrgId());
        QFilter bookTypeFilter = new QFilter("booktype", "=", accountBookInfo.getBookTypeId());
        QFilter acctFilter = new QFilter("account.masterid", "=", account.get("masterid"));
        if(assIdSet != null){
            acctFilter.and(new QFilter("assgrp", "in", assIdSet));
        }
        if(currency != null){
            acctFilter.and(new QFilter("currency", "=", currency.get("id")));
        }
        filter.add(orgFilter);
        filter.add(bookTypeFilter);
        filter.add(acctFilter);
        return filter;
    }

    /**
     * A null or empty key list returns early, so no delete operation is run for an empty batch.
     */
    public void deleteReciInit(List<Object> reciprocalInit) {
        if (reciprocalInit == null || reciprocalInit.isEmpty()) {
            return;
        }
        OperationServiceHelper.executeOperate("delete", "gl_initacccurrent", reciprocalInit.toArray(), OperateOption.create());
    }
}
