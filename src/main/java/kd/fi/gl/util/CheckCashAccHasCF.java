package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Finds vouchers whose cash account entries carry a main cash-flow item.
 */
public class CheckCashAccHasCF {

    /**
     * The numbers of the vouchers of those orgs and periods that have an entry on a cash account carrying a
     * main cash-flow item, each once. The flag is not read.
     */
    public static List<String> checkCashAccHasCF(List<Long> orgIds, List<Long> periodIds, boolean flag) {
        QFilter filter = new QFilter("org", "in", orgIds).and("period", "in", periodIds)
                .and("entries.account.iscash", "=", true).and("entries.maincfitem", "!=", 0L);
        List<String> vouchers = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "billno", filter.toArray(), "billno")) {
            if (!vouchers.contains(row.getString("billno"))) {
                vouchers.add(row.getString("billno"));
            }
        }
        return vouchers;
    }
}
