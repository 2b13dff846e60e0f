// Stand-in for the finance base module: voucher queries with the filters made entry-level.
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {
    /** {@link #enhanceFilters(QFilter[], boolean, MainEntityType)} on the voucher entity. */
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry) {
        return enhanceFilters(filters, selectEntry, EntityMetadataCache.getDataEntityType("gl_voucher"));
    }

    /**
     * The filters, plus, when entries are selected, each plain filter on the voucher's org or period
     * ({@code org}, {@code org.id}, ...) again on the entry-level org or period ({@code entries.eorg},
     * {@code entries.eorg.id}, ...) where the type's entries have that field; a copy already there is
     * not added again.
     */
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry, MainEntityType type) {
        List<QFilter> enhanced = new ArrayList<>(Arrays.asList(filters));
        DynamicProperty entries = type.getProperty("entries");
        for (QFilter f : filters) {
            String head = f == null || f.getProperty() == null ? null : f.getProperty().split("\\.")[0];
            if (selectEntry && entries != null && ("org".equals(head) || "period".equals(head))
                    && f.properties().size() == 1 && entries.getItemType().getProperty("e" + head) != null) {
                QFilter copy = new QFilter("entries.e" + f.getProperty(), f.getCP(), f.getValue());
                if (enhanced.stream().noneMatch(e -> e != null && copy.toString().equals(e.toString()))) {
                    enhanced.add(copy);
                }
            }
        }
        return enhanced.toArray(new QFilter[0]);
    }

    /** The voucher rows the filters select, ordered, at most top of them. */
    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.queryDataSet("VoucherQueryUtils", "gl_voucher", selectFields, filters, orderBy, top);
    }
}
