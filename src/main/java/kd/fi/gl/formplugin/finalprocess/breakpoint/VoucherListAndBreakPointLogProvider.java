/*
 * Extends the voucher list page so that each voucher shows its original voucher number, latest
 * adjustment date and, in the modifier column, the user who made the latest adjustment, all read
 * from breakpoint records. The page-cache entry "EntryTimestmp" holds the time of the first
 * non-empty page load; that call stores it and returns without breakpoint data. Later calls use
 * only breakpoints adjusted at or after that time, so only adjustments made after the list was
 * opened appear. The modifier is cleared on each non-empty page and stays empty for vouchers
 * without such breakpoints.
 */
package kd.fi.gl.formplugin.finalprocess.breakpoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import org.apache.commons.collections4.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.formplugin.voucher.VoucherListDataProvider;

public class VoucherListAndBreakPointLogProvider extends VoucherListDataProvider {
    private IPageCache pageCache;

    public VoucherListAndBreakPointLogProvider(IFormView view) {
        super(view);
        pageCache = view.getPageCache();
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection voucherListData = super.getData(start, limit);
        if (CollectionUtils.isEmpty(voucherListData)) {
            return voucherListData;
        }

        // The modifier type is captured before the values are cleared, because it is needed later
        // to load the adjuster users.
        DynamicObjectType modifierDT = voucherListData.get(0).getDynamicObject("modifier").getDynamicObjectType();
        // 清空修改人属性
        voucherListData.stream().forEach(e -> e.set("modifier", null));
        //增加属性：源凭证号、调整日期
        DynamicObjectType dynamicObjectType = voucherListData.getDynamicObjectType();
        // The two display properties are added to the row type so they can be set on each row.
        dynamicObjectType.registerSimpleProperty(new DynamicSimpleProperty("originvchno", String.class, null));
        dynamicObjectType.registerSimpleProperty(new DynamicSimpleProperty("adjustdate", Date.class, null));
        //查询断点
        List<Long> voucherIdList = voucherListData.stream().map(e -> (Long) e.getPkValue()).collect(Collectors.toList());
        String entryTimestmp = pageCache.get("EntryTimestmp");
        if (null == entryTimestmp) {
            entryTimestmp = String.valueOf(System.currentTimeMillis());
            pageCache.put("EntryTimestmp", entryTimestmp);
            return voucherListData;
        }
        // Only adjusting breakpoints are kept, meaning isadjust is not '0' and the adjust date is
        // no earlier than the first page load.
        QFilter qfilter = new QFilter("voucherid", "in", voucherIdList)
                .and(new QFilter("isadjust", "!=", '0'))
                .and(new QFilter("adjustdate", ">=", new Date(Long.parseLong(entryTimestmp))));
        DynamicObjectCollection voucherBreakPoints = QueryServiceHelper.query("gl_voucherbreakpoint", "voucherid, voucherno, adjuster, adjustdate", new QFilter[]{qfilter});
        if (CollectionUtils.isEmpty(voucherBreakPoints)) {
            return voucherListData;
        }
        //数据组装
        Map<String, List<DynamicObject>> voucherBreakPointMap = voucherBreakPoints.stream().collect(Collectors.groupingBy(e -> e.getString("voucherid")));
        // Each group is sorted by ascending adjust date, so index 0 is the earliest breakpoint and
        // the last index is the latest.
        voucherBreakPointMap.values().stream().forEach(e -> e.sort(Comparator.nullsFirst(Comparator.comparing(d -> d.getDate("adjustdate")))));
        //用户
        List<Long> adjusterIdList = new ArrayList<>(voucherBreakPointMap.size());
        // Collects the latest adjuster of each voucher so that all users load in a single cached
        // call using the modifier type.
        for (List<DynamicObject> voucherBreakPointList : voucherBreakPointMap.values()) {
            DynamicObject lastVoucherBreakPoint = voucherBreakPointList.get(voucherBreakPointList.size() - 1);
            Long adjusterId = lastVoucherBreakPoint.getLong("adjuster");
            adjusterIdList.add(adjusterId);
        }
        Map<Object, DynamicObject> userInfoMap = BusinessDataServiceHelper.loadFromCache(adjusterIdList.toArray(), modifierDT);

        voucherListData.stream().forEach(e -> {
            Object voucherId = e.getPkValue();
            List<DynamicObject> voucherBreakPointList = voucherBreakPointMap.get(String.valueOf(voucherId));
            if (CollectionUtils.isEmpty(voucherBreakPointList)) {
                return;
            }
            // The earliest record gives the original number and the latest gives the date and
            // adjuster; e.g. breakpoints with number 5 at 10:00 and number 8 at 11:00 give
            // originvchno 5 and adjustdate 11:00.
            DynamicObject firstVoucherBreakPoint = voucherBreakPointList.get(0);
            DynamicObject lastVoucherBreakPoint = voucherBreakPointList.get(voucherBreakPointList.size() - 1);
            String oldVchNo = firstVoucherBreakPoint.getString("voucherno");
            Date adjustdate = lastVoucherBreakPoint.getDate("adjustdate");
            e.set("originvchno", oldVchNo);
            e.set("adjustdate", adjustdate);
            Object adjusterId = lastVoucherBreakPoint.get("adjuster");
            DynamicObject adjuster = userInfoMap.get(adjusterId);
            e.set("modifier", adjuster);
        });
        return voucherListData;
    }
}
