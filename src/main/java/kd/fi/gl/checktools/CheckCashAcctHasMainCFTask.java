/*
 * Runs CheckCashAccHasCF.checkCashAccHasCF on every book's org over the periods from its start
 * period to its current period, pooling the findings. When any book yields findings, one failed
 * result is saved under the key cashacchascf and the findings are logged. execute honours a stop
 * request and skips the two listed tenants before delegating to check.
 */
package kd.fi.gl.checktools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.util.BalanceCheckHelper;
import kd.fi.gl.util.CheckCashAccHasCF;
import kd.fi.gl.util.GLUtil;

/**
 * <p>是否有现金科目且有主表项目</p>
 *
 */
public class CheckCashAcctHasMainCFTask implements FIDataCheckTask {
    private static final Log logger = LogFactory.getLog("kd.fi.gl.checktools.CheckCashAcctHasMainCFTask");

    @Override
    public boolean execute() {
        if(FIDataCheckUtil.isStop()){
            return false;
        }

        // 指定租户不跑
        String tenantId = RequestContext.get().getTenantId();
        if(tenantId.equals("agilepre") || tenantId.equals("pretest")){
            return true;
        }

        return check();
    }



    private boolean check(){
        DynamicObjectCollection books = BalanceCheckHelper.getAllBooks(null);

        List<String> errorVouchers = new ArrayList<>(16);

        for(DynamicObject book : books){

            List<Long> periods = GLUtil.getPeriodIds(book.getLong("startperiod"), book.getLong("curperiod"));

            // A book whose period list is empty or holds only id 0 is skipped, so the helper is
            // not called with such a list.
            if(periods.size() == 0 || (periods.size() == 1 && periods.get(0) == 0)){
                continue;
            }

            // Each call covers one org; the lists of all books are pooled into errorVouchers.
            errorVouchers.addAll(CheckCashAccHasCF.checkCashAccHasCF(Collections.singletonList(book.getLong("org")), periods, false));
        }

        if(errorVouchers.size() > 0){

            // The result is saved under BalanceCheckTask's class name as its source, not this
            // class's.
            FIDataCheckUtil.saveResult("cashacchascf",
                    "gl", false,
                    ResManager.loadKDString("\u51ed\u8bc1\u6709\u73b0\u91d1\u79d1\u76ee\u6307\u5b9a\u4e86\u4e3b\u8868\u9879\u76ee\u3002", "CheckCashAcctHasMainCFTask_0", "fi-gl-common"),
                    "kd.fi.gl.checktools.BalanceCheckTask");

            logger.info("vouchererrinfo:{}", errorVouchers.toString());
            return false;
        }
        return true;
    }
}
