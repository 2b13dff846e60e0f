/*
 * Chooses one common-dimension table for the list from the organizations and book types in its
 * filter, and uses it to reshape the filter fields, filter columns, list columns and data
 * provider. getCommonAssistTable is the shared source for all of these and is cached per thread,
 * so the hooks in one request see the same table. The page cache keeps state across requests:
 * "firstComing" is absent until setFilter first runs, and once it reads "false" an empty
 * organization or book-type filter widens to everything the user may view. "initorg" and "initbt"
 * hold the computed defaults. A search is rejected when the selected organizations and book types
 * map to account tables whose common dimensions differ.
 */
package kd.fi.gl.formplugin.comassist;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistTableService;
import kd.fi.gl.constant.FieldConfig;
import kd.fi.gl.enums.ControlVisible;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GlFormUtil;
import kd.fi.gl.util.PermissonType;

/**
 * 通用列表插件
 * 通过<pre>getCommonAssistTable</pre>方法按过滤的组织和账簿类型获得通用维度表
 */
public class CommonAssistListPlugin extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(CommonAssistListPlugin.class);
    /**
     * Page-cache key read by getOrgID, getBookTypeID and getDefaultBookTypeID; it is null on the
     * first load and set to "false" by setFilter.
     */
    private static final String FIRST_COMING = "firstComing";
    private MainEntityType newBillEntityType;

    /**
     * Builds the bill entity type from metadata, then swaps in the type modified for the common
     * table when one exists; the field is never reset, so the first result stays for the life of
     * this plugin instance.
     */
    private MainEntityType getNewBillEntityType() {
        if (newBillEntityType == null) {
            newBillEntityType = MetadataServiceHelper.getDataEntityType(getBillEntity());
            getCommonAssistTable().ifPresent(commonAssistTable -> this.newBillEntityType = ComAssistTableService.modifyEntityType(commonAssistTable, newBillEntityType));
        }
        return newBillEntityType;
    }

    @Override
    public void initialize() {
        super.initialize();
        FilterContainer filterContainer = this.getView().getControl("filtercontainerap");
        // The filter container is given the modified entity type, so the common-dimension fields
        // can be chosen as filter fields.
        filterContainer.addFilterContainerInitListener(evt -> {
            filterContainer.setEntityType(getNewBillEntityType());
        });
        // On a mode switch, each grid drops every column whose field name contains "comassist" and
        // adds fresh ones for the current table; removing first avoids duplicates, and with no
        // table the grids stay unchanged.
        filterContainer.addSwitchModeListener(evt -> {
            getCommonAssistTable().ifPresent(commonAssistTable ->
                    filterContainer.getItems().stream().filter(FilterGridView.class::isInstance).map(FilterGridView.class::cast).forEach(filterGrid -> {
                List<FilterColumn> filterColumns = filterGrid.getFilterColumns();
                filterColumns.removeIf(filterColumn -> filterColumn.getFieldName().contains("comassist"));
                filterColumns.addAll(ComAssistTableService.getCommonFilterColumns(commonAssistTable, (ListView) getView()));
            }));
        });

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Resolved once before the loop, so the cached lookup is not repeated for every column.
        Optional<ComAssistTable> commonAssistTable = getCommonAssistTable();
        if (e.getSource() instanceof BillList) {
            ((BillList) e.getSource()).getShowListColumns().forEach(column -> {
                String columnKey = column.getListFieldKey();
                // The key up to the first dot names the dimension, e.g. "comassist1.name" gives
                // "comassist1"; the column is shown only if the chosen table has that dimension,
                // otherwise hidden, and columns without user settings are skipped.
                if (columnKey.contains("comassist")) {
                    int visible = commonAssistTable.isPresent() && commonAssistTable.get().getCommonAssist(columnKey.split("\\.")[0]).isPresent()
                            ? ControlVisible.show.value
                            : ControlVisible.hide.value;
                    Optional<Map<String, Object>> userConfigColumnSettings = Optional.ofNullable(column.getUserConfigColumnSettings());
                    userConfigColumnSettings.ifPresent(config -> config.put("visible", visible));
                }
            });
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // A provider already set by another handler is kept; only a missing one is replaced.
        if (args.getListDataProvider() == null) {
            args.setListDataProvider(new ComAssistListDataProvider(getView()));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Adds the table's common filter columns to the defaults; with no table the list is left
        // as it is.
        getCommonAssistTable().ifPresent(commonAssistTable -> args.getFilterContainerInitEvent().getCommonFilterColumns().addAll(
                ComAssistTableService.getCommonFilterColumns(commonAssistTable, (ListView) this.getView())));
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        logger.info("CommonAssistListPlugin beforeCreateListColumns args : " + args.getListColumns().toString());
        // Passes null when no table was found, so the service receives the columns without a
        // table.
        ComAssistTableService.modifyListColumn(getCommonAssistTable().orElse(null), args.getListColumns());
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Marks the first filter as applied, which lets empty organization or book-type filters
        // fall back to all permitted values.
        this.getPageCache().put(FIRST_COMING, "false");
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        // The selected organizations and book types are turned into their account-table ids, and
        // the search fails with a business error unless all of those tables share the same common
        // dimensions.
        List<Long> orgIds = CommonAssistUtil.getCustomFilter(getView(), getOrgKey(), "bos_org");
        List<Long> bookTypeIds = CommonAssistUtil.getCustomFilter(getView(), getBookTypeKey(), "bd_accountbookstype");
        Set<Long> accountTableIdSet = CommonAssistUtil.getAccountTableIds(orgIds, bookTypeIds, ((ListView) getView()).getListModel().getEntityId());
        if (!CommonAssistUtil.isSameComAssistByTable(accountTableIdSet)) {
            throw new KDBizException(ResManager.loadKDString("所选组织及账簿对应科目表的公共维度不一致，请重新筛选。", "TransPLProgramsList_2", "fi-gl-formplugin"));
        }

    }

    /**
     * 通过组织和账簿类型过滤取通用维度表，取公共维度数量最多的一个
     */
    protected Optional<ComAssistTable> getCommonAssistTable() {
        // Keyed by the runtime class name, so subclasses get separate entries and repeated calls
        // in one thread reuse the result instead of querying again.
        return ThreadCache.get(this.getClass().getName() + ".getCommonAssistTable", () -> {
            List<Long> orgIdList = getOrgID();
            List<Long> bookTypeIdList = getBookTypeID(orgIdList);
            // Starting at -1 lets the first non-null table win even if it has zero common
            // dimensions; the strict comparison keeps the first seen on a tie, e.g. counts 2, 3, 3
            // keep the first table with 3, though HashSet order decides which that is.
            int maxComAssistCount = -1;
            Optional<ComAssistTable> maxComAssistTable = Optional.empty();
            List<QFilter> accountBookFilterList = new ArrayList<QFilter>(8);
            accountBookFilterList.add(new QFilter("org", "in", orgIdList));
            accountBookFilterList.add(new QFilter("bookstype", "in", bookTypeIdList));
            Set<Long> accountTableIdList = new HashSet<>(8);
            // Account books matching any selected organization and book type are read, and the set
            // keeps each account table once.
            DynamicObjectCollection accountBookDyns = QueryServiceHelper.query("gl_accountbook", "accounttable.id", accountBookFilterList.toArray(new QFilter[0]));
            accountBookDyns.forEach(accountBookDyn -> accountTableIdList.add(accountBookDyn.getLong("accounttable.id")));
            for (Long accountTableId : accountTableIdList) {
                ComAssistTable comAssistTable = ComAssistTable.get(accountTableId);
                // Account tables with no common-dimension table are skipped.
                if (Objects.nonNull(comAssistTable)
                        && comAssistTable.getCommonAssists().size() > maxComAssistCount) {
                    maxComAssistCount = comAssistTable.getCommonAssists().size();
                    maxComAssistTable = Optional.of(comAssistTable);
                }
            }
            logger.info("CommonAssistListPlugin getCommonAssistTable orgIdList : " + orgIdList.toString()
                    + " ,bookTypeIdList : " + bookTypeIdList.toString());
            return maxComAssistTable;
        }, true);
    }

    protected String getBillEntity() {
        return ((ListView) this.getView()).getBillFormId();
    }

    public String getOrgKey() {
        return FieldConfig.getOrgAndBookTypeFieldKey(getBillEntity()).item1;
    }

    public String getBookTypeKey() {
        return FieldConfig.getOrgAndBookTypeFieldKey(getBillEntity()).item2;
    }

    protected Long getDefaultOrgID() {
        // The default organization is cached as a string, with a missing entry read as 0; a 0
        // result is stored too, so the lookup runs again next time.
        long defaultOrg = Long.parseLong(Optional.ofNullable(this.getPageCache().get("initorg")).orElse("0"));
        if (defaultOrg == 0L) {
            List<Long> orgList = AccSysUtil.getAcctOrgComboItem(getBillEntity(), false, PermissonType.VIEW).stream().map(item -> Long.parseLong(item.getValue())).collect(Collectors.toList());
            defaultOrg = Optional.ofNullable(GlFormUtil.getDefaultAcctOrg(orgList)).orElse(0L);
            this.getPageCache().put("initorg", defaultOrg + "");
        }
        return defaultOrg;
    }

    protected Long getDefaultBookTypeID() {
        long defaultBookType = Long.parseLong(Optional.ofNullable(this.getPageCache().get("initbt")).orElse("0"));
        // A book-type default is computed only before the first filter and only when none is
        // cached; after that the cached value, or 0, is returned.
        if (this.getPageCache().get(FIRST_COMING) == null && defaultBookType == 0L) {
            // Takes the first book type offered for the default organization, or 0 if there is
            // none.
            defaultBookType = AccSysUtil.getBookTypeComboByOrg(getDefaultOrgID()).stream().mapToLong(item -> Long.parseLong(item.getValue())).findFirst().orElse(0L);
            this.getPageCache().put("initbt", defaultBookType + "");
        }
        return defaultBookType;
    }

    protected List<Long> getOrgID() {
        List<Long> filterValues = CommonAssistUtil.getOrgCommonFilterColumnValues(this.getView(), getOrgKey());
        // The raw filter selection is cached before any fallback, so "alluseorg" may hold an empty
        // list.
        this.getView().getPageCache().put("alluseorg", JSONObject.toJSONString(filterValues));
        if (CollectionUtils.isEmpty(filterValues) && "false".equals(this.getPageCache().get(FIRST_COMING))) {
            filterValues = AccSysUtil.getAcctOrgPkList(((ListView) this.getView()).getListModel().getEntityId(), Boolean.FALSE, PermissonType.VIEW);
        }
        // If the list is still empty, for instance on the first load, the single default
        // organization is used.
        return CollectionUtils.isEmpty(filterValues) ? Collections.singletonList(getDefaultOrgID()) : filterValues;
    }

    protected List<Long> getBookTypeID(List<Long> orgIdList) {
        List<Long> filterValues = CommonAssistUtil.getBookTypeCommonFilterColumnValues(this.getView(), getBookTypeKey());
        // After the first filter, an empty book-type selection widens to the book types the user
        // may access in the given organizations.
        if (CollectionUtils.isEmpty(filterValues) && "false".equals(this.getPageCache().get(FIRST_COMING))) {
            filterValues = AccSysUtil.getBookTypeDataPermission(orgIdList);
        }
        return CollectionUtils.isEmpty(filterValues) ? Collections.singletonList(getDefaultBookTypeID()) : filterValues;
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        // References in exported rows are loaded only when common dimensions are enabled.
        if (CommonAssistUtil.isCommonAssistEnabled()) {
            CommonAssistUtil.loadReference(Arrays.asList(e.getQueryValues()));
        }
    }
}
