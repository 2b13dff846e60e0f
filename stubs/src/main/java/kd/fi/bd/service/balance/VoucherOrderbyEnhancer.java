// Stand-in for the finance base module: the order of voucher list rows.
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.List;

public class VoucherOrderbyEnhancer {
    /**
     * The given order, without entry fields when rows are vouchers, ending with the voucher id (and
     * the entry's seq when rows are entries) so that rows of equal keys keep one order across pages.
     */
    public static String enhanceOrderby(OrderEnhanceParam param) {
        List<String> items = new ArrayList<>();
        for (String item : param.orderBys == null ? new String[0] : param.orderBys.split(",")) {
            if (!item.trim().isEmpty() && (param.selectEntry || !item.trim().startsWith("entries."))) {
                items.add(item.trim());
            }
        }
        for (String tail : param.selectEntry ? new String[]{"id", "entries.seq"} : new String[]{"id"}) {
            if (items.stream().noneMatch(i -> i.split("\\s+")[0].equals(tail))) {
                items.add(tail);
            }
        }
        return String.join(", ", items);
    }
}
