/*
 * Checks rows before reciprocal-account initialization is ended. It loads the full account records
 * for all rows in one query. When the book has finished initialization, it requires each account's
 * initialization period to be non-zero and equal to the book's current period. It then requires
 * TransBalToReciUtil to report no difference between the account balance and the reciprocal data.
 */
package kd.fi.gl.opplugin.reci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.reciprocal.TransBalToReciUtil;

/**
 * 初始化校验器:验证期初是否平衡；当前期间与初始化期间是否一致
 */
public class ReciprocalEndInitValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(ReciprocalEndInitValidator.class);

    @Override
    public void validate() {
        long orgId = Long.parseLong(getOption().getVariableValue("org"));
        long bookTypeId = Long.parseLong(getOption().getVariableValue("bookstype"));

        String accountToPeriodMapStr = getOption().getVariableValue("accountToPeriodMap");
        @SuppressWarnings("unchecked") Map<String, String> parseObject = (Map<String, String>)SerializationUtils.fromJsonString(accountToPeriodMapStr, Map.class);
        Map<Long, Long> accountToPeriodMap = new HashMap<>(8);
        for(Map.Entry<String, String> entry : parseObject.entrySet()){
            accountToPeriodMap.put(Long.valueOf(entry.getKey()), Long.valueOf(entry.getValue()));
        }

        AccountBookInfo accountBookInfo = new AccountBookInfo(orgId, bookTypeId);
        
        // The ids are collected from the rows so that all accounts can be fetched with a single
        // load call instead of one call per row.
        List<Long> accountIds = new ArrayList<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject account = (DynamicObject)dataEntity.getValue("account");
            accountIds.add(account.getLong("id"));
        }
        long tick = System.currentTimeMillis();
        // The complete bd_accountview records are loaded here because the row's account object is
        // only used for its id.
        DynamicObject[] accounts = BusinessDataServiceHelper.load(accountIds.toArray(), EntityMetadataCache.getDataEntityType("bd_accountview"));
        Map<Long, DynamicObject> accountIdDynMap = new HashMap<>(32);
        Arrays.stream(accounts).forEach(account -> {
            // A repeated id keeps the last loaded object.
            accountIdDynMap.put(account.getLong("id"), account);
        });
        // The load time is logged before the early return, so it is recorded even when no further
        // checks run.
        logger.info("endreciprocalinit query accounts cost:{}ms",System.currentTimeMillis() - tick);
        
        //账簿未结束初始化时不需要校验
        if(!accountBookInfo.isIsendinit()){
            return;
        }
        
        for (ExtendedDataEntity rowEntity : dataEntities) {
            DynamicObject pageAccount = (DynamicObject)rowEntity.getValue("account");
            // The loaded record, not the row's own account object, supplies the number, full name
            // and data passed to the balance comparison.
            DynamicObject account = accountIdDynMap.get(pageAccount.getLong("id"));
            Long periodId = accountToPeriodMap.get(pageAccount.getLong("id"));
            String number = account.getString("number");
            String fullName = account.getString("fullname");
            String accountShow = number + fullName;

            // A period of 0 is reported as "no initialization period set", and later checks for
            // that row are skipped.
            if(periodId == 0L){
                this.addErrorMessage(rowEntity, String.format(ResManager.loadKDString("%s科目没有设置初始化期间，不能结束初始化。\r\n", "ReciprocalInitValidator_1", "fi-gl-opplugin", new Object[0]), accountShow));
                continue;
            }
            
            // For example, with stored period 101 and current period 102, the row fails here and
            // the balance comparison is not run.
            if(periodId.longValue() != accountBookInfo.getCurPeriodId()){
                this.addErrorMessage(rowEntity, String.format(ResManager.loadKDString("%s科目初始化期间不是账簿当前期间，不能结束初始化。\r\n", "ReciprocalInitValidator_2", "fi-gl-opplugin", new Object[0]), accountShow));
                continue;
            }

            TransBalToReciUtil transBalToReciUtil = new TransBalToReciUtil();
            // An empty message means the balance and the reciprocal data match; any other text
            // becomes the row's error.
            String compareMsg = transBalToReciUtil.compareBalanceWithReciprocal(account, periodId, accountBookInfo);
            if (!compareMsg.isEmpty()) {
                this.addErrorMessage(rowEntity, compareMsg);
            }
        }

    }
}
