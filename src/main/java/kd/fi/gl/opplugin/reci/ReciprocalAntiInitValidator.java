/*
 * Checks each selected row before reversing the end of reciprocal-account initialization. It reads
 * the org, the book type and a JSON map from account id to initialization period id from the
 * operation options. It then flags any row whose account has period 0 or a period other than the
 * book's current period.
 */
package kd.fi.gl.opplugin.reci;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * 反结束账户往来初始化校验器:验证当前期间与初始化期间是否一致
 */
public class ReciprocalAntiInitValidator extends AbstractValidator {

    @Override
    public void validate() {
        long orgId = Long.parseLong(getOption().getVariableValue("org"));
        long bookTypeId = Long.parseLong(getOption().getVariableValue("bookstype"));
        String accountToPeriodMapStr = getOption().getVariableValue("accountToPeriodMap");
        // The option is parsed as a JSON object of string keys and string values, and each must be
        // a decimal number for Long.valueOf below to succeed.
        @SuppressWarnings("unchecked") Map<String, String> parseObject = (Map<String, String>)SerializationUtils.fromJsonString(accountToPeriodMapStr, Map.class);
        Map<Long, Long> accountToPeriodMap = new HashMap<>(8);
        for(Map.Entry<String, String> entry : parseObject.entrySet()){
            accountToPeriodMap.put(Long.valueOf(entry.getKey()), Long.valueOf(entry.getValue()));
        }

        AccountBookInfo accountBookInfo = new AccountBookInfo(orgId, bookTypeId);

        for (ExtendedDataEntity rowEntity : dataEntities) {
            DynamicObject account = (DynamicObject)rowEntity.getValue("account");
            // The map is keyed by account id, so the lookup uses the id of the account object on
            // the row.
            Long periodId = accountToPeriodMap.get(account.getLong("id"));
            String number = account.getString("number");
            String fullName = account.getString("fullname");
            final String accountShow = number + fullName;

            // A stored period of 0 is reported as "no initialization period set", and the row is
            // skipped before the current-period check.
            if(periodId == 0L){
                this.addErrorMessage(rowEntity, String.format(ResManager.loadKDString("%s科目没有设置初始化期间，不能反结束初始化。\r\n", "ReciprocalInitEndInitPlugin_1", "fi-gl-formplugin", new Object[0]), accountShow));
                continue;
            }
            
            // The comparison is by value, so map period 101 against current period 102 produces
            // the second error.
            if(periodId.longValue() != accountBookInfo.getCurPeriodId()){
                this.addErrorMessage(rowEntity, String.format(ResManager.loadKDString("%s科目初始化期间不是账簿当前期间，不能反结束初始化。\r\n", "ReciprocalInitEndInitPlugin_2", "fi-gl-formplugin", new Object[0]), accountShow));
                continue;
            }
        }
    }

}
