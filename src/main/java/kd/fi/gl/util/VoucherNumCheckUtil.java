/*
 * Validates the scope of a voucher number-gap check and either runs the check or caches what it
 * needs, all for the form plugin it wraps. beforeCheckBreakPoint gathers orgs, book type and
 * period from the host list's filters or model. It then checks the parameters and the voucher code
 * rule for each org. From the voucher list, it stores OrgBooktypePeriod entries in the page cache
 * under "orgBookTypePeriodList". From the breakpoint list, it calls checkVoucherNumber and shows
 * its result via showBrokenNumber. The plugin's page cache is the shared state: it holds the
 * per-page flags read here and the "scheme_*" entries written by checkBreakPointParam.
 */
package kd.fi.gl.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import org.apache.commons.lang3.StringUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.closeperiod.breakpoint.OrgBooktypePeriod;
import kd.fi.gl.formplugin.finalprocess.breakpoint.VchBreakPointList;
import kd.fi.gl.formplugin.voucher.VoucherList;

/**
 * 凭证断号工具类
 *
 */
public class VoucherNumCheckUtil {

    /**
     * Host form plugin; every view, page cache and confirm callback used below comes from it.
     */
    private final AbstractFormPlugin plugin;

    /**
     * Fails fast on null, since every method dereferences the plugin.
     */
    public VoucherNumCheckUtil(AbstractFormPlugin plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("VoucherNumCheckUtil's Constructor has an IllegalArgumentException in line 17");
        }
        this.plugin = plugin;
    }

    /**
     * Page-cache key suffixed with the page id, so two open pages keep separate flags;
     * beforeCheckBreakPoint compares the stored value with the page id itself.
     */
    public static String getCreateNewDatFlag(String pageId) {
        return "afterCreateNewData_flag" + pageId;
    }

    /**
     * Per-page cache key whose value is compared with the string "true" in beforeCheckBreakPoint.
     */
    public static String getVoucherListIsCustom(String pageId) {
        return "VoucherList_isCustom_" + pageId;
    }

    /**
     * 前置检查入口
     *
     * @return 成功校验则返回true, 否则直接展示各种提示
     */
    public boolean beforeCheckBreakPoint() {
        // These stay null or empty unless the plugin is one of the two list types handled below;
        // an empty org list then makes checkBreakPointParam stop with a tip.
        String bookTypeId = null;
        Long currentPeriod = null;
        List<String> orgIds = new ArrayList<>();
        IPageCache pageCache = plugin.getPageCache();
        if (plugin instanceof VoucherList) {
            IListView view = (IListView) plugin.getView();

            String pageId = pageCache.getPageId();
            String isCustom = pageCache.get(getVoucherListIsCustom(pageId));
            // 隐藏使用方案跳转至凭证断号列表
            String isAfterCreateNewDataFlag = pageCache.get(getCreateNewDatFlag(pageId));
            // Continues only if the stored flag equals this page's id or the custom marker is
            // "true"; otherwise it shows a tip and aborts.
            if (!pageId.equals(isAfterCreateNewDataFlag) && !"true".equals(isCustom)) {
                view.showTipNotification(ResManager.loadKDString("\u6682\u4e0d\u652f\u6301\u65b9\u6848\u67e5\u8be2\u6761\u4ef6\u4e0b\u8df3\u8f6c\u65ad\u53f7\u5217\u8868\uff0c\u8bf7\u4f7f\u7528\u5e38\u7528\u67e5\u8be2\u540e\u8df3\u8f6c\u3002",
                        "VoucherNumCheckUtil_6", "fi-gl-formplugin"));
                return false;

            }


            ControlFilters filters = view.getControlFilters();
            // Org ids come from the list's control filters and are cast to String, so the filter
            // values must be strings.
            List<Object> orgIdList = filters.getFilter("org.id");

            for (Object org : orgIdList) {
                orgIds.add((String) org);
            }
            List<Object> filterBookType = filters.getFilter("booktype.id");
            // With no book type filtered, only a system holding exactly one book type may
            // continue; any other count aborts with a tip.
            if (filterBookType.size() == 0) {
                int total = AccSysUtil.getAllBookTypeCount();
                if (total != 1) {
                    view.showTipNotification(ResManager.loadKDString("\u5f53\u524d\u5e38\u7528\u67e5\u8be2\u8fc7\u6ee4\u6761\u4ef6\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u6761\u4ef6\u67e5\u8be2\u540e\u8df3\u8f6c\u3002",
                            "VoucherNumCheckUtil_7", "fi-gl-formplugin"));
                    return false;
                }
                // 不填账簿类型，又只有一个账簿类型，取主账簿
                DynamicObject dyn = QueryServiceHelper.queryOne("bd_accountbookstype", "id", new QFilter("accounttype", "=", "1").toArray());
                if (dyn != null) {
                    bookTypeId = dyn.getString("id");
                }
            } else {
                bookTypeId = (String) filterBookType.get(0);
            }
            // Orgs are tried in filter order, and the first org that has an account book for the
            // type supplies the current period. With no orgs, currentPeriod stays null.
            if (orgIds.size() >= 1) {
                DynamicObject book = null;
                for (String orgId : orgIds) {
                    book = getAccountBookByOrgAndBookType(orgId, bookTypeId);
                    if (book != null) {
                        break;
                    }
                }
                if (book == null) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u65b9\u6848\u65e0\u6cd5\u7b5b\u9009\u51fa\u53ef\u7528\u671f\u95f4\uff0c\u8bf7\u66f4\u6539\u65b9\u6848\u7684\u7b5b\u9009\u6761\u4ef6\u3002",
                            "VoucherNumCheckUtil_4", "fi-gl-formplugin"));
                    return false;
                }
                // The current period of that book becomes the period for all selected orgs.
                currentPeriod = (Long) book.get("curperiod");
            }
        }
        // This list reads book type and period from its own model, checks the code rules, runs the
        // check at once and returns, skipping the parameter and caching steps below. The period
        // field must not be empty.
        if (plugin instanceof VchBreakPointList) {
            IListView view = (IListView) plugin.getView();
            IDataModel model = view.getModel();
            ControlFilters filters = view.getControlFilters();

            List<Object> orgList = filters.getFilter("org.id");

            for (Object obj : orgList) {
                orgIds.add((String) obj);
            }

            bookTypeId = (String) model.getValue("booktype");
            // The period field holds a DynamicObject; its id string is parsed to Long, so an empty
            // field throws here.
            currentPeriod = Long.valueOf(((DynamicObject) model.getValue("period")).getString("id"));

            // 编码规则检查
            if (!checkCodeRule(orgIds)) {
                return false;
            }
            // 断号检查
            showBrokenNumber(checkVoucherNumber(orgIds, bookTypeId, String.valueOf(currentPeriod)));
            return true;
        }

        // 检查方案参数
        boolean validParam = checkBreakPointParam(orgIds, bookTypeId, currentPeriod);
        if (!validParam) {
            return false;
        }
        // 编码规则检查
        boolean validRule = checkCodeRule(orgIds);
        if (!validRule) {
            return false;
        }

        // 组装业务需要的列表
        cacheOrgBookTypePeriodList(buildOrgBookTypePeriodList(orgIds, bookTypeId, String.valueOf(currentPeriod)), pageCache);
        return true;
    }

    /**
     * 返回有权限的核算组织
     *
     * @return 有权限的核算组织的id
     */
    private List<String> getCanQueryOrg() {
        // If the user may view every org, the full accounting-org list for the form is used.
        // Otherwise only the permitted org ids are used. Either way the ids are turned into
        // strings.
        HasPermOrgResult all = AccSysUtil.getAllPermOrgs("gl_voucherbreakpoint", PermissonType.VIEW.getPermId());
        return all.hasAllOrgPerm() ?
                AccSysUtil.getAcctOrgPkList("gl_voucherbreakpoint", false, PermissonType.VIEW).stream().map(x -> x + "").collect(Collectors.toList()) :
                all.getHasPermOrgs().stream().map(x -> x + "").collect(Collectors.toList());
    }

    /**
     * 生成可操作的组织-账簿-期间列表
     *
     * @param orgIds     核算组织id列表
     * @param bookTypeId 账簿类型id
     * @return OrgBooktypePeriod列表
     */
    private List<OrgBooktypePeriod> buildOrgBookTypePeriodList(List<String> orgIds, String bookTypeId, String period) {
        // Each org gets one entry with the same book type and period, marked checked and named
        // after the book type.
        List<OrgBooktypePeriod> orgBookTypePeriodList = new ArrayList<>(orgIds.size());
        // Reads the book type name once, outside the loop, for use by every entry.
        DynamicObject object = QueryServiceHelper.queryOne("bd_accountbookstype", "name", new QFilter[]{new QFilter("id", "=", Long.parseLong(bookTypeId))});

        for (String org : orgIds) {
            if (bookTypeId == null) {
                continue;
            }
            OrgBooktypePeriod orgBooktypePeriod = new OrgBooktypePeriod(Long.valueOf(org), Long.valueOf(bookTypeId), Long.valueOf(period));
            orgBookTypePeriodList.add(orgBooktypePeriod);
            orgBooktypePeriod.setChecked(true);
            orgBooktypePeriod.setBookName(object.getString("name"));
        }
        return orgBookTypePeriodList;
    }

    /**
     * 调接口获得断号结果并做提示和缓存
     *
     * @param result checkVoucherNumber的返回结果
     */
    private void showBrokenNumber(Object[] result) {
        IListView view = (IListView) plugin.getView();
        String breakFlag = (String) result[0];
        List<?> tipList = null;
        if (result[1] instanceof ArrayList) {
            tipList = (List<?>) result[1];
        }

        // Every confirm below reports back to the plugin under the callback id "submit".
        ConfirmCallBackListener submit = new ConfirmCallBackListener("submit", plugin);
        if (!"0".equals(breakFlag)) {
            // Flag "2" shows only the last tip with a suffix appended. With a null flag, nothing
            // was found, so return data "1" is set and the other toast is shown.
            if (tipList != null && "2".equals(breakFlag)) {
                view.showConfirm(String.format("%1$s%2$s", tipList.get(tipList.size() - 1), ResManager.loadKDString(",\u65e0\u6cd5\u8c03\u6574", "VoucherNumCheckUtil_2", "fi-gl-formplugin")),
                        "", MessageBoxOptions.Toast, ConfirmTypes.Wait, submit);
            } else {
                view.setReturnData("1");
                view.showConfirm(ResManager.loadKDString("\u5f53\u524d\u6761\u4ef6\u4e0d\u5b58\u5728\u65ad\u53f7,\u65e0\u9700\u8c03\u6574", "VoucherNumCheckUtil_1", "fi-gl-formplugin"),
                        "", MessageBoxOptions.Toast, ConfirmTypes.Default, submit);
            }
        } else {
            // Flag "0" shows the gap-detail list through its toString, e.g. "[detailA, detailB]".
            view.showConfirm(String.format(ResManager.loadKDString("\u6240\u9009\u6838\u7b97\u7ec4\u7ec7+\u671f\u95f4\u5b58\u5728\u65ad\u53f7: %s", "VoucherNumCheckUtil_0", "fi-gl-formplugin"), result[2].toString()),
                    MessageBoxOptions.OK);
        }

    }

    /**
     * 方案校验
     * 校验核算组织，账簿类型，期间是否有选择
     *
     * @param booksTypeId 账簿类型id
     * @param period      期间
     * @return true表示校验通过
     */
    private boolean checkBreakPointParam(List<String> orgColl, String booksTypeId, Long period) {

        IFormView view = plugin.getView();
        if (orgColl.size() == 0) {
            view.showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u6838\u7b97\u7ec4\u7ec7", "VoucherNumCheckUtil_5", "fi-gl-formplugin"));
            return false;
        }
        // Cached before the book type check, so this entry is written even when a later check
        // fails.
        plugin.getPageCache().put("scheme_org", JSONObject.toJSONString(orgColl));
        if (StringUtils.isBlank(booksTypeId) || booksTypeId == null) {
            view.showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8d26\u7c3f\u7c7b\u578b", "VoucherNumCheckUtil_3", "fi-gl-formplugin"));
            return false;
        } else {
            plugin.getPageCache().put("scheme_booksTypeId", JSONObject.toJSONString(booksTypeId));
        }
        if (period == null) {
            view.showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9700\u8981\u7ed3\u8d26\u5230\u7684\u671f\u95f4", "GLClosePeriodUtil_2", "fi-gl-formplugin"));
            return false;
        }
        // 调整期间需存在上一期间
        if (isAdjustment(period)) {

            DynamicObject periodToCheck = GLUtil.getPreviousPeriod(period);
            if (periodToCheck == null) {
                view.showTipNotification(ResManager.loadKDString("\u671f\u95f4\u8303\u56f4\u4e0d\u7b26", "GLClosePeriodUtil_9", "fi-gl-formplugin"));
                return false;
            } else {
                plugin.getPageCache().put("scheme_periodId", JSONObject.toJSONString(period));
            }
        } else {
            plugin.getPageCache().put("scheme_periodId", JSONObject.toJSONString(period));
        }
        return true;
    }

    /**
     * 判断是否是调整期间
     *
     * @param periodId 检查的期间id
     * @return true表示是调整期间
     */
    private boolean isAdjustment(Long periodId) {
        QFilter periodQ = new QFilter("id", "=", periodId);
        return (Boolean) QueryServiceHelper.queryOne("bd_period", "isadjustperiod", periodQ.toArray()).get("isadjustperiod");
    }

    /**
     * 编码规则检查
     *
     * @return true表示检查通过
     */
    private boolean checkCodeRule(List<String> orgIds) {

        for (String org : orgIds) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
            obj.set("billstatus", "B");
            obj.set("org", org);
            CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule("gl_voucher", obj, org);
            if (codeRule == null || codeRule.getConditionEntry().isEmpty()) {
                plugin.getView().showMessage(ResManager.loadKDString("\u51ed\u8bc1\u7f16\u7801\u89c4\u5219\u672a\u8bbe\u7f6e", "GLClosePeriodUtil_3", "fi-gl-formplugin"), String.format(ResManager.loadKDString("\u6838\u7b97\u7ec4\u7ec7%s\u672a\u8bbe\u7f6e\u63d0\u4ea4\u51ed\u8bc1\u7f16\u7801\u89c4\u5219\uff0c\u8bf7\u524d\u5f80\u914d\u7f6e\u5de5\u5177-\u7f16\u7801\u89c4\u5219\u8bbe\u7f6e", "GLClosePeriodUtil_4", "fi-gl-formplugin"), QueryServiceHelper.queryOne("bos_org", "name", new QFilter[] {new QFilter("id", "=", Long.parseLong(org))}).get("name")), MessageTypes.Default);
                return false;
            }
        }

        return true;
    }

    /**
     * 校验断号
     *
     * @param orgIds      核算组织id列表
     * @param booksTypeId 账簿类型id
     * @return 提示结果 断号标识："0"是断号, null是不断号,"2"是不支持调整断号, 提示结果列表, 断号信息
     */
    public Object[] checkVoucherNumber(List<String> orgIds, String booksTypeId, String period) {
        Object[] result = new Object[4];
        List<String> tipList = new ArrayList<>();
        List<String> breakDetail = new ArrayList<>();
        CodeRuleInfo codeRule;
        DynamicObjectCollection ruleEntry;
        List<HashMap<String, String>> codeRuleEntryAttributes;
        Map<String, Object> paramMap;
        // One voucher object is reused for every org; its billstatus and org fields are
        // overwritten on each pass.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
        for (String orgId : orgIds) {
            obj.set("billstatus", "B");
            obj.set("org", orgId);
            codeRule = CodeRuleServiceHelper.getCodeRule("gl_voucher", obj, String.valueOf(orgId));

            // 获取编码规则的条件字段entry实体属性集合
            ruleEntry = GLBreakPointUtil.getCodeRuleEntry(codeRule);
            QFilter qOrg = new QFilter("org", "=", Long.valueOf(orgId));
            // A book type of "0" is treated like none, so any book of the org may match.
            if (null != booksTypeId && !"0".equals(booksTypeId)) {
                qOrg.and(new QFilter("bookstype", "=", Long.valueOf(booksTypeId)));
            }
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "curperiod,curperiod.name,bookstype", qOrg.toArray());
            // Orgs without a matching book are skipped. When no book type was passed in, every org
            // is skipped and all result slots stay null.
            if (book == null || booksTypeId == null) {
                continue;
            }
            // The type of the found book replaces booksTypeId for the remaining orgs. So with "0"
            // passed in, the first matched book's type, e.g. 5, filters every later org.
            booksTypeId = book.getString("bookstype");
            // 拼接条件字段参数到map内, 校验
            codeRuleEntryAttributes = GLBreakPointUtil.getAttributeFromCodeRuleEntry(ruleEntry);
            paramMap = new HashMap<>();
            paramMap.put("orgId", orgId);
            paramMap.put("booktype", booksTypeId);
            paramMap.put("period", Long.parseLong(period));

            paramMap.put("orgName", QueryServiceHelper.queryOne("bos_org", "name", new QFilter[] {new QFilter("id", "=", Long.parseLong(orgId))}).get("name"));
            // 获取凭证断号检查信息
            String[] consistent = GLBreakPointUtil.checkConsistent(codeRule.getId(), codeRuleEntryAttributes, paramMap, 0, codeRule.getIsNonBreak());

            String isconsistent = consistent[0];
            // Result slot 0 is overwritten by each org whose flag is "0" or "2". Example: org A
            // gives "0" and then org B gives "2", so the result flag is "2" and showBrokenNumber
            // shows B's tip. Only flag "0" adds gap details.
            if ("0".equals(isconsistent)) {
                tipList.add(consistent[1]);
                result[0] = "0";
                breakDetail.add(consistent[2]);
            }
            if ("2".equals(isconsistent)) {
                result[0] = "2";
                tipList.add(consistent[1]);
            }
        }
        // Lists are stored only when non-empty, so callers see null rather than an empty list.
        if (tipList.size() != 0) {
            result[1] = tipList;
        }
        if (breakDetail.size() != 0) {
            result[2] = breakDetail;
        }
        return result;
    }

    /**
     * 将组织和账簿类型键值对组装并缓存的缓存中
     *
     * @param orgBookTypePeriodList 组织和账簿类型组成的对象
     * @param pageCache             页面缓存
     */
    private void cacheOrgBookTypePeriodList(List<OrgBooktypePeriod> orgBookTypePeriodList, IPageCache pageCache) {
        if (!orgBookTypePeriodList.isEmpty()) {
            String orgAndBooksMapStr = pageCache.get("orgAndBooksForPointList");
            if (!StringUtils.isEmpty(orgAndBooksMapStr)) {
                // The cached value maps each org to a list of books, each with "masterId" and
                // "bookNm" entries. They are flattened and keyed by masterId, and the first name
                // seen for each id wins.
                Map<String, List<Map<String, String>>> orgAndBooksMap = JSON.parseObject(orgAndBooksMapStr, HashMap.class);
                // 扁平化
                List<Map<String, String>> allBooks = orgAndBooksMap.values().stream()
                        .flatMap(Collection::stream).collect(Collectors.toList());
                Map<String, String> bookTypeMap = new HashMap<>(8);
                allBooks.forEach(e -> {
                    bookTypeMap.putIfAbsent(e.get("masterId"), e.get("bookNm"));
                });
                orgBookTypePeriodList.forEach(e -> {
                    // Each entry's book name is replaced by the name stored for its book type id,
                    // or by null if that id is absent from the map.
                    String bookName = bookTypeMap.get(String.valueOf(e.getBooktypeId()));
                    e.setBookName(bookName);
                });
            }
            pageCache.put("orgBookTypePeriodList", JSON.toJSONString(orgBookTypePeriodList));
        }
    }

    /**
     * 查询账簿对象
     *
     * @param orgId      核算组织id
     * @param booksTypeId 账簿类型
     * @return 账簿动态对象
     */
    public DynamicObject getAccountBookByOrgAndBookType(String orgId, String booksTypeId) {
        QFilter qOrg = new QFilter("org", "=", Long.valueOf(orgId));
        if (null != booksTypeId && !"0".equals(booksTypeId)) {
            qOrg.and(new QFilter("bookstype", "=", Long.valueOf(booksTypeId)));
        }
        return QueryServiceHelper.queryOne("gl_accountbook", "curperiod,curperiod.name,bookstype", qOrg.toArray());
    }

}
