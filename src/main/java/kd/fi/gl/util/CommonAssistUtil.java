/*
 * Helpers for ledger forms and reports that read the common assist items configured on an account
 * table. Most lookups resolve an org and book type to an account book, take its account table id
 * and read the items from ComAssistTable; the id-based overloads skip the book step. List-view
 * helpers collect org and book type ids from several sources in turn: the filter container, then
 * control filters, then form custom parameters, each consulted only when the earlier ones yield
 * nothing. Report helpers copy the comassist1..N filters into drill-down hyperlink filters, where
 * N is the number of assist entries on the account table. Two lookups keep their result in
 * ThreadCache.
 */
package kd.fi.gl.util;

import com.google.common.collect.ImmutableSet;

import java.sql.ResultSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistTableService;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.constant.FieldConfig;
import kd.fi.gl.constant.GLField;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CommonAssistUtil {
    /**
     * 下列表单的“特定条件过滤”中只显示余额表辅助核算项
     */
    public static final Set<String> ONLY_BALANCED_FILTER = ImmutableSet.of("gl_initbalance",
            "gl_initcashflow", "gl_adjustexchangerate", "gl_transplprogram",
            "gl_autotrans", "gl_voucheramortacheme");

    /**
     * 当前环境是否启用了辅助核算,通过判断是否能查询到数据确定
     */
    public static boolean isCommonAssistEnabled() {
        // The answer is kept in ThreadCache under a fixed key, so repeated calls in a thread reuse
        // the first result. ResultSet::next yields true when the table holds at least one entry
        // row, and that row count is the whole test.
        return ThreadCache.get("CommonAssistUtil#isCommonAssistEnabled", () -> {
            return DB.query(DBRoute.of("fi"), "select top 1 fentryid from t_bd_comassistentry",
                    ResultSet::next);
        });
    }

    public static List<String> getComAssistValSource(long orgId, long bookTypeId) {
        // An unknown org and book type pair gives an empty list rather than null; otherwise the
        // work is delegated to the table-id overload.
        AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        if (bookInfo == null) {
            return Collections.emptyList();
        }
        return getComAssistValSource(bookInfo.getAccountTableId());
    }

    /**
     * @param acctTableId 科目表ID
     */
    public static List<String> getComAssistValSource(long acctTableId) {
        // The list follows the order that getCommonAssists returns, and repeated valueSource
        // strings are not removed.
        return ComAssistTable.get(acctTableId).getCommonAssists().stream()
                .map(commonAssist -> commonAssist.valueSource)
                .collect(Collectors.toList());
    }

    /**
     * 根据会计主体和账簿类型获得平衡表辅助核算项的valueSource集合
     */
    public static List<String> getBalanceComassistValueSource(long orgId, long bookTypeId) {
        Optional<ComAssistTable> tableOptional;
        // Here ComAssistTable.get takes org and book type and returns an Optional. An absent table
        // yields an empty list, and only items flagged as balanced are mapped.
        if ((tableOptional = ComAssistTable.get(orgId, bookTypeId)).isPresent()) {
            return tableOptional.get().getBalancedCommonAssists().stream()
                    .map(commonAssist -> commonAssist.valueSource).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public static String getComAssistEntityName(long orgId, long bookTypeId, String entityId) {
        // An empty string, not null, signals that no account book exists for the pair.
        AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        if (bookInfo == null) {
            return "";
        }
        return getComAssistEntityName(bookInfo.getAccountTableId(), entityId);
    }

    public static String getComAssistEntityName(long accountTableId, String entityId) {
        // Takes the localized name of the first item whose valueSource equals entityId, or an
        // empty string when none matches. Because equals is called on entityId, it must not be
        // null.
        return ComAssistTable.get(accountTableId).getCommonAssists().stream()
                .filter(commonAssist -> entityId.equals(commonAssist.valueSource))
                .map(commonAssist -> commonAssist.getLocaleName().toString())
                .findFirst()
                .orElse("");
    }

    /**
     * valueSource=xxx 的实体是否有字段 masterid 同时能确保 masterid 有 alias 属性
     *
     * @param entityId
     * @return
     */
    public static boolean hasMasteridProp(String entityId) {
        // 辅助资料直接视为有 masterid
        if ("bos_assistantdata_detail".equals(entityId)) {
            return true;
        }
        // Any other entity counts only when its metadata has a masterid property and that property
        // carries an alias; a masterid without an alias gives false.
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityId);
        DynamicProperty masterid = type.getProperty("masterid");
        return Objects.nonNull(masterid) && Objects.nonNull(masterid.getAlias());
    }

    /**
     * 根据会计主体和账簿类型查询账簿所用的科目表ID；未指定会计主体时取有查看权限的会计主体
     */
    public static Set<Long> getAccountTableIds(Collection<Long> orgIds, Collection<Long> bookTypeIds,
            String entityId) {
        QFilterBuilder qFilterBuilder = new QFilterBuilder();
        // A null or empty org collection is replaced by the orgs the current user may view for
        // entityId. The org filter is therefore always applied, while the book type filter is
        // added only when book types are given.
        if (CollectionUtils.isEmpty(orgIds)) {
            orgIds = AccSysUtil
                    .getAcctOrgPkList(entityId, Boolean.FALSE, PermissonType.VIEW);
        }
        qFilterBuilder.addIn("org", orgIds);

        if (CollectionUtils.isNotEmpty(bookTypeIds)) {
            qFilterBuilder.addIn("bookstype", bookTypeIds);
        }

        // Collecting into a set collapses books that share a table: three books on table 7 and one
        // on table 9 give {7, 9}.
        return QueryServiceHelper.query("gl_accountbook", "accounttable.id",
                qFilterBuilder.toArray(new QFilter[0])).stream().map(dyn -> dyn.getLong("accounttable.id"))
                .collect(Collectors.toSet());
    }

    /**
     * 根据会计主体和账簿类型判断是否启用了辅助核算
     *
     * @return 启用了辅助核算返回true
     */
    public static boolean existCommonAssist(long orgId, long bookTypeId) {
        Optional<ComAssistTable> tableOpt;
        // False also covers the case where no account table is found for the pair, not only a
        // table without items.
        if ((tableOpt = ComAssistTable.get(orgId, bookTypeId)).isPresent()) {
            return tableOpt.get().existCommonAssists();
        }
        return false;
    }

    /**
     * 根据科目表id，判断是否启用了辅助核算
     *
     * @param accountTableId 科目表id
     * @return 启用了辅助核算返回true
     */
    public static boolean existCommonAssist(long accountTableId) {
        // Unlike the org and book type overload, this one calls existCommonAssists on whatever
        // ComAssistTable.get returns for the id, without an Optional check.
        return ComAssistTable.get(accountTableId).existCommonAssists();
    }

    /**
     * 判断多个科目表启用的辅助核算是否相同
     */
    public static boolean isSameComAssistByTable(Collection<Long> accountTableIds) {
        // Null, empty or single-element input is treated as consistent without loading any table.
        if (CollectionUtils.isEmpty(accountTableIds) || accountTableIds.size() <= 1) {
            return true;
        }
        // Tables without any assist items are dropped before comparing, so they can never make the
        // result false.
        List<ComAssistTable> comAssistTableList = accountTableIds.stream()
                .map(ComAssistTable::get)
                .filter(ComAssistTable::existCommonAssists)
                .collect(
                        Collectors.toList());
        if (comAssistTableList.size() <= 1) {
            return true;
        }
        // 取辅助核算项最多的科目表作为比较基准
        int maxComAssistCount = 0, maxComAssistIndex = 0;
        // On the first pass the count is set but the index stays 0. Later tables replace the base
        // only when strictly larger, so ties keep the earlier one: sizes [2, 3, 3] pick index 1.
        for (int i = 0; i < comAssistTableList.size(); i++) {
            if (maxComAssistCount == 0) {
                maxComAssistCount = comAssistTableList.get(i).getCommonAssists().size();
            } else if (maxComAssistCount < comAssistTableList.get(i).getCommonAssists().size()) {
                maxComAssistCount = comAssistTableList.get(i).getCommonAssists().size();
                maxComAssistIndex = i;
            }
        }

        ComAssistTable comAssistTable = comAssistTableList.get(maxComAssistIndex);
        List<CommonAssist> commonAssistList = comAssistTable.getCommonAssists();
        // Every table's items must all appear in the base list. A smaller table that is a subset
        // passes, so base {A, B, C} against {A, B} gives true, while {A, D} gives false. Item
        // matching follows CommonAssist.equals.
        for (ComAssistTable assistTable : comAssistTableList) {
            if (!commonAssistList.containsAll(assistTable.getCommonAssists())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 通用取辅助核算字段，comassist1，comassist2 ...
     */
    public static String getComassistField(int index) {
        // Index 3 gives comassist3; the index is not range checked.
        return "comassist" + index;
    }

    /**
     * 根据表单标识获取所有以comassist开头的字段（分录字段带别名），以逗号拼接
     */
    public static String getAllSelectKeys(String formId) {
        // Cached per thread and per formId. Every field whose name starts with comassist is
        // included, header and entry fields alike, and the paths are joined with commas into one
        // select list.
        return ThreadCache.get(String.format("CommonAssistUtil#getAllSelectKeys#%s", formId),
                () -> EntityMetadataCache.getDataEntityType(formId).getAllFields().values().stream()
                        .filter(property -> property.getName().startsWith("comassist"))
                        .map(property -> getFullPathName(property, true))
                        .collect(Collectors.joining(",")));
    }

    /**
     * Builds the dotted path to the property by pushing its name and then each parent type name
     * onto a stack, so the root entity ends up at the head. With alias set, entry fields get their
     * bare name appended: a field comassist1 in entry entries gives "entries.comassist1
     * comassist1", while a header field gives just "comassist1".
     */
    private static String getFullPathName(IDataEntityProperty property, boolean alias) {
        Deque<String> splitName = new ArrayDeque<>();
        splitName.push(property.getName());
        IDataEntityType entityTypeIter = property.getParent();
        while (entityTypeIter != null) {
            splitName.push(entityTypeIter.getName());
            entityTypeIter = entityTypeIter.getParent();
        }
        // 去掉主实体名
        splitName.poll();
        String fullPath = StringUtils.join(splitName, '.');
        // A size above 1 after the poll means the property sits under at least one entry, which is
        // the only case that gets an alias.
        return alias && splitName.size() > 1
                ? String.format("%s %s", fullPath, property.getName())
                : fullPath;
    }

    /**
     * 筛选条件中是否显示该辅助核算项
     *
     * @param commonAssist
     * @param formId
     * @return
     */
    public static boolean showSpecifyFilter(CommonAssist commonAssist, String formId) {
        // Forms outside ONLY_BALANCED_FILTER show every item, while forms in it show only balanced
        // items.
        return !ONLY_BALANCED_FILTER.contains(formId) || commonAssist.isBalanced;
    }

    /**
     * 按科目表分组加载引用数据
     * 
     * @param dynamicObjects
     */
    public static void loadReference(Collection<DynamicObject> dynamicObjects) {
        // Null or empty input returns without loading anything.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        // All objects are taken to share the first object's entity type, whose name selects the
        // org and book type field keys through FieldConfig.
        EntityType entityType =
                (EntityType) dynamicObjects.iterator().next().getDataEntityType();
        Tuple<String, String> orgAndBookTypeTuple =
                FieldConfig.getOrgAndBookTypeFieldKey(entityType.getName());
        IDataEntityProperty orgProp =
                entityType.findProperty(GLField.id_(orgAndBookTypeTuple.item1));
        IDataEntityProperty bookTypeProp =
                entityType.findProperty(GLField.id_(orgAndBookTypeTuple.item2));
        // Each object must resolve to a ComAssistTable for its org and book type; otherwise
        // Optional.get throws NoSuchElementException. Objects are grouped by account table id, and
        // each group is loaded with an entity type that ComAssistTableService adjusts for that
        // table.
        dynamicObjects.stream()
                .collect(Collectors
                        .groupingBy(/* group by acctTableId */billDyn -> ComAssistTable
                                .get((Long) orgProp.getValueFast(billDyn),
                                        (Long) bookTypeProp.getValueFast(billDyn)).get()
                                .getAcctTableID()))
                .forEach((tableId, dynList) -> BusinessDataReader.loadRefence(
                        dynList.toArray(new DynamicObject[0]),
                        ComAssistTableService.modifyEntityType(ComAssistTable.get(tableId),
                                entityType)));
    }

    /**
     * 从列表控件筛选中按id、名称或编码取指定字段的id值；未取到时取自定义参数中的值。
     * <p>
     * 本方法限制在列表场景使用。
     * 
     * @param view
     * @param filterKey 会计主体和账簿类型筛选条件的标识
     * @param entity 会计主体和账簿类型的数据实体标识
     * @return
     */
    public static List<Long> getCustomFilter(IFormView view, String filterKey, String entity) {
        List<Long> filterIds = new ArrayList<>(4);
        // The cast requires the view to be a ListView. When controlFilters is null, only the
        // custom parameter fallback below can supply ids.
        ControlFilters controlFilters = ((ListView) view).getControlFilters();
        if (controlFilters != null) {
            Map<String, ControlFilter> filters = controlFilters.getFilters();
            for (Map.Entry<String, ControlFilter> controlFilterEntry : filters.entrySet()) {
                String key = controlFilterEntry.getKey();
                ControlFilter filter = controlFilterEntry.getValue();
                // An id filter contributes its values directly: empty values are skipped and the
                // rest are parsed as longs.
                if ((filterKey + ".id").equals(key)) {
                    filter.getValue().forEach(id -> {
                        if (ObjectUtils.isNotEmpty(id)) {
                            filterIds.add(Long.parseLong(id.toString()));
                        }
                    });
                } else if (((filterKey + ".name").equals(key)
                        || (filterKey + ".number").equals(key))) {
                    // A name or number filter is turned into ids by querying entity with the
                    // filter's own compare type and values.
                    FilterBuilder filterBuilder =
                            new FilterBuilder(EntityMetadataCache.getDataEntityType(entity));
                    // The text after the first dot picks the field; the enclosing condition lets
                    // only name and number reach here.
                    String flexField = key.split("\\.")[1];
                    if (flexField.equals("name")) {
                        filterBuilder.addFilterField("name", filter.getCompareType(), "", "",
                                filter.getValue(), "");
                    } else if (flexField.equals("number")) {
                        filterBuilder.addFilterField("number", filter.getCompareType(), "", "",
                                filter.getValue(), "");
                    }
                    filterBuilder.buildFilter();
                    if (CollectionUtils.isNotEmpty(filterBuilder.getQFilters())) {
                        DynamicObjectCollection orgDyns =
                                QueryServiceHelper.query(entity, "id",
                                        filterBuilder.getQFilters()
                                                .toArray(new QFilter[0]));
                        if (CollectionUtils.isNotEmpty(orgDyns)) {
                            for (DynamicObject orgDyn : orgDyns) {
                                filterIds.add(orgDyn.getLong("id"));
                            }
                        }
                    }
                }
            }
        }
        // Custom form parameters are read only when no control filter produced an id.
        if (CollectionUtils.isEmpty(filterIds)) {
            filterIds.addAll(getCustomParamValue(filterKey, view));
        }
        return filterIds;
    }

    public static Set<Long> getCustomParamValue(String key, IFormView view) {
        // The parameter named key can be a collection, parsed element by element, or a non-blank
        // scalar, parsed as one id. A missing parameter gives an empty set, and non-numeric values
        // throw NumberFormatException.
        Map<String, Object> customParams =
                view.getFormShowParameter().getCustomParams();
        Set<Long> valueIdSet = new HashSet<>(8);
        if (customParams.get(key) != null) {
            if (customParams.get(key) instanceof Collection) {
                valueIdSet.addAll(((Collection<?>) customParams.get(key)).stream().mapToLong(
                        value -> Long.parseLong(value.toString()))
                        .boxed().collect(Collectors.toSet()));
            } else if (StringUtils.isNotBlank(customParams.get(key).toString())) {
                valueIdSet.add(Long.parseLong(customParams.get(key).toString()));
            } else {
                // 参数为空时，按联查的第一条数据查询该字段的值
                LinkQueryPkIdCollection pkIdCollection =
                        ((ListShowParameter) view.getFormShowParameter())
                                .getLinkQueryPkIdCollection();
                // A blank parameter falls back to the first linked row: the field named key is
                // read from the list's entity for that row's primary key. This branch requires the
                // show parameter to be a ListShowParameter.
                if (!pkIdCollection.isEmpty()) {
                    String entityId = ((ListView) view).getListModel().getEntityId();
                    QFilter[] filters = new QFilter[] {
                            new QFilter("id", "=", pkIdCollection.get(0).getPkId())};
                    DataSet rows =
                            QueryServiceHelper.queryDataSet("getCustomParamValue.queryId",
                                    entityId, key, filters, null);
                    rows.forEach(x -> valueIdSet.add(x.getLong(key)));
                    rows.close();
                }
            }
        }
        return valueIdSet;
    }

    /**
     * 辅助核算获取超链接
     * 
     * @param queryParam
     * @param filterInfo
     */
    public static void addComassitHyperParam(ReportQueryParam queryParam, FilterInfo filterInfo) {
        // 获取科目表，为获取辅助核算项的个数
        Object value = queryParam.getFilter().getValue("accounttable");
        DynamicObjectCollection accTableColl = null;
        // The accounttable filter holds either a bare id, loaded from cache with only its assist
        // entries, or a DynamicObject whose entries are read directly.
        if (value instanceof Long) {// 当筛选传的是科目表id时
            DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(value,
                    "bd_accounttable",
                    "id,comassistentry.comassistnumber");
            accTableColl = object.getDynamicObjectCollection("comassistentry");
        } else {
            accTableColl = queryParam.getFilter().getDynamicObject("accounttable")
                    .getDynamicObjectCollection("comassistentry");
        }
        // With no assist entries nothing is added, not even showcomassist.
        if (accTableColl.isEmpty()) {
            return;
        }

        // 把辅助核算筛选条件带过去
        for (int i = 1; i <= accTableColl.size(); i++) {
            // The entry count bounds the copy: with three entries, comassist1 to comassist3 are
            // copied with property name, value and compare type, and missing filter items are
            // skipped.
            FilterItemInfo item = queryParam.getFilter().getFilterItem("comassist" + i);
            if (item != null) {
                filterInfo.addFilterItem(item.getPropName(), item.getValue(), item.getCompareType());
            }
        }

        // 显示辅助核算明细的参数
        filterInfo.addFilterItem("showcomassist",
                queryParam.getFilter().getBoolean("showcomassist"));
    }

    /**
     * 辅助核算获取超链接
     * 
     * @param queryParam
     * @param rowData
     * @param filterInfo
     */
    public static void addComassitHyperParam(ReportQueryParam queryParam, DynamicObject rowData,
            FilterInfo filterInfo) {
        // 获取科目表，为获取辅助核算项的个数
        Object value = queryParam.getFilter().getValue("accounttable");
        DynamicObjectCollection accTableColl = null;
        if (value instanceof Long) {// 当筛选传的是科目表id时
            DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(value,
                    "bd_accounttable",
                    "id,comassistentry.comassistnumber");
            accTableColl = object.getDynamicObjectCollection("comassistentry");
        } else {
            accTableColl = queryParam.getFilter().getDynamicObject("accounttable")
                    .getDynamicObjectCollection("comassistentry");
        }
        if (accTableColl.isEmpty()) {
            return;
        }

        // Read once and used both for the choice made for each item and as the showcomassist flag
        // passed on.
        boolean showComassist = queryParam.getFilter().getBoolean("showcomassist");

        // 优先取行上的辅助核算值，没有时带筛选条件
        for (int i = 1; i <= accTableColl.size(); i++) {

            if (showComassist) {
                // With detail shown, the row's own value narrows the link to that row's item: a
                // row value of 55 for i = 2 adds comassist2 = 55. A null row value falls back to
                // the report filter for that item.
                Object val = rowData.get("comassist" + i + "id");
                if (val != null) {
                    filterInfo.addFilterItem("comassist" + i, val);
                } else {
                    FilterItemInfo item = queryParam.getFilter().getFilterItem("comassist" + i);
                    if (item != null) {
                        filterInfo.addFilterItem(item.getPropName(), item.getValue(),
                                item.getCompareType());
                    }
                }
            } else {
                // Without detail the report filter is copied unchanged, as in the other overload.
                FilterItemInfo item = queryParam.getFilter().getFilterItem("comassist" + i);
                if (item != null) {
                    filterInfo.addFilterItem(item.getPropName(), item.getValue(),
                            item.getCompareType());
                }
            }
        }

        // 显示辅助核算明细的参数
        filterInfo.addFilterItem("showcomassist", showComassist);
    }

    /**
     * 根据视图对象和实体识别获取会计主体公共筛选列的值
     *
     * @param view 视图对象
     * @param entityOrgField 会计主体字段标识，返回公共筛选中该字段 .id 与 .name 匹配值的并集
     * @return 公共筛选中该字段的值
     */
    public static List<Long> getOrgCommonFilterColumnValues(IFormView view,
            String entityOrgField) {
        // The control filtercontainerap must be a FilterContainer, and its current client query
        // filters are the first source of ids.
        List<QFilter> filterList = ((FilterContainer) view.getControl("filtercontainerap"))
                .getContext().getClientQueryFilterParameter().getQFilters();

        // Each filter on the .id field adds only the first value of its converted list, or 0 when
        // the list is empty. A filter with values [101, 102] therefore adds 101 only.
        List<Long> allValues = filterList.stream()
                .filter(filter -> filter.getProperty().equals(entityOrgField + ".id"))
                .map(QFilter::getValue)
                .map(value -> {
                    List<Long> values = convertFilterValue(value);
                    return values.isEmpty() ? 0L : values.get(0);
                })
                .collect(Collectors.toList());

        // 按名称筛选时补充查询对应的id
        for (QFilter qFilter : filterList) {
            // A name filter is resolved to bos_org ids using the filter's own compare operator and
            // value, and the ids found are appended.
            if (qFilter.getProperty().equals(entityOrgField + ".name")) {
                DynamicObjectCollection orgDyns =
                        QueryServiceHelper.query("bos_org", "id",
                                new QFilter[] {
                                        new QFilter("name", qFilter.getCP(), qFilter.getValue()) });
                if (CollectionUtils.isNotEmpty(orgDyns)) {
                    for (DynamicObject orgDyn : orgDyns) {
                        allValues.add(orgDyn.getLong("id"));
                    }
                }
            }
        }
        // Only when neither id nor name filters produced anything are control filters and custom
        // parameters consulted, through getCustomFilter against bos_org.
        if (allValues.size() == 0) {
            List<Long> customFilterIds = CommonAssistUtil.getCustomFilter(view, entityOrgField,
                    "bos_org");
            if (customFilterIds != null) {
                allValues.addAll(customFilterIds);
            }
        }
        // This last fallback reads the custom parameter org directly, and runs only when the field
        // key is exactly org.
        if (CollectionUtils.isEmpty(allValues) && "org".equals(entityOrgField)) {
            allValues.addAll(CommonAssistUtil.getCustomParamValue("org", view));
        }

        return allValues;
    }

    /**
     * 根据视图对象和实体识别获取账簿类型公共筛选列的值
     * 
     * @param view 视图对象
     * @param entityBookTypeField 账簿类型字段标识，返回公共筛选中该字段 .id 与 .name 匹配值的并集
     * @return 公共筛选中该字段的值
     */
    public static List<Long> getBookTypeCommonFilterColumnValues(IFormView view,
            String entityBookTypeField) {
        // Same steps as the org variant, but names are resolved against bd_accountbookstype and
        // the last fallback applies only to the field booktype.
        List<QFilter> filterList = ((FilterContainer) view.getControl("filtercontainerap"))
                .getContext().getClientQueryFilterParameter().getQFilters();

        List<Long> allValues = filterList.stream()
                .filter(filter -> filter.getProperty().equals(entityBookTypeField + ".id"))
                .map(QFilter::getValue)
                .map(value -> {
                    List<Long> values = convertFilterValue(value);
                    return values.isEmpty() ? 0L : values.get(0);
                })
                .collect(Collectors.toList());

        // 按名称筛选时补充查询对应的id
        for (QFilter qFilter : filterList) {
            if (qFilter.getProperty().equals(entityBookTypeField + ".name")) {
                DynamicObjectCollection bookTypeDyns =
                        QueryServiceHelper.query("bd_accountbookstype", "id",
                                new QFilter[] {
                                        new QFilter("name", qFilter.getCP(), qFilter.getValue()) });
                if (CollectionUtils.isNotEmpty(bookTypeDyns)) {
                    for (DynamicObject bookTypeDyn : bookTypeDyns) {
                        allValues.add(bookTypeDyn.getLong("id"));
                    }
                }
            }
        }
        if (allValues.size() == 0) {
            List<Long> customFilterIds = CommonAssistUtil.getCustomFilter(view,
                    entityBookTypeField, "bd_accountbookstype");
            if (customFilterIds != null) {
                allValues.addAll(customFilterIds);
            }
        }

        if (CollectionUtils.isEmpty(allValues) && "booktype".equals(entityBookTypeField)) {
            allValues.addAll(CommonAssistUtil.getCustomParamValue("booktype", view));
        }

        return allValues;
    }

    /**
     * 转换过滤器值
     *
     * @param value
     * @return
     */
    private static List<Long> convertFilterValue(Object value) {
        // Collections and object arrays are flattened with nulls dropped, and any other value is
        // parsed as one id through toString, so "5" gives [5]. Non-numeric text throws
        // NumberFormatException.
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().filter(Objects::nonNull)
                    .map(x -> Long.valueOf(x.toString()))
                    .collect(Collectors.toList());
        } else if (value.getClass().isArray()) {
            return Arrays.stream((Object[]) value).filter(Objects::nonNull)
                    .map(x -> Long.valueOf(x.toString()))
                    .collect(Collectors.toList());
        } else {
            return Collections.singletonList(Long.valueOf(value.toString()));
        }
    }

    /**
     * 根据有权限的会计主体获取其上级组织
     * 
     * @param permOrgs
     * @return
     */
    public static long getPermParentOrg(List<Long> permOrgs) {
        // Delegates to AccSysUtil, passing the constant as a Long.
        return AccSysUtil.getParentOrgByChildre(permOrgs, Long.valueOf("10"));
    }

}
