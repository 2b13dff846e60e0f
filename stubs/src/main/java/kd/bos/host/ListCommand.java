// Stand-in for the host platform: the runner's `list FORMID [param:K=V]… [filter:FIELD=VALUE]…
// [action]…` command. It opens the list form (of the bill its metadata's "entity" names, else of the
// bill FORMID) with the plug-ins that the "list" section of the form metadata names, fires the list
// events in the platform's order and prints the columns, the rows of the data provider and their
// counts. The section also names the columns ("field caption"; the key of an entry field's column
// leaves out the entry; a field the bill lacks is one the data provider adds), the order and the
// summed fields; the form's "fields" make the list's model and its "controls" (toolbar items) its
// other controls. A filter (comma-separated values for several) goes to the filter panel and the
// control filters. Actions, each a new request: search, export, refresh, seed:FILE.sql, click:KEY
// (reaches the plug-ins listening to the control), switchmode (the filter panel switches between
// its common and scheme modes). After the first load and each action it prints what the list
// showed (messages, forms opened, data returned). The filter panel holds the scheme filter grid among its
// items; after a switchmode its filter columns are printed. link:PK,PK opens the list as linked from the
// rows of those bill primary keys.
package kd.bos.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.LinkQueryPkId;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

final class ListCommand implements Host.Command {
    private final List<AbstractListPlugin> plugins = new ArrayList<>();
    private JSONObject def;
    private MainEntityType type;
    private FilterContainer filter;
    private BillList list;
    private PrintStream out;

    @Override
    public void run(List<String> args, PrintStream out) {
        this.out = out;
        JSONObject form = Metadata.form(args.get(0));
        def = form.getJSONObject("list");
        type = Orm.type(form.getString("entity") == null ? args.get(0) : form.getString("entity"));
        ListView view = new ListView(args.get(0), type.getName());
        view.setModel(new FormDataModel(Metadata.formType(args.get(0))));
        filter = new FilterContainer("filtercontainerap");
        list = new BillList("billlistap");
        FilterGridView scheme = new FilterGridView("filtergridview");
        filter.getItems().add(scheme);
        view.addControl(filter);
        view.addControl(list);
        if (form.containsKey("controls")) {
            form.getJSONObject("controls").keySet().forEach(key -> view.addControl(new Control(key)));
        }
        for (String column : def.getJSONArray("columns").toJavaList(String.class)) {
            String field = column.substring(0, column.indexOf(' '));
            String first = field.split("\\.")[0];
            list.getShowListColumns().add(new ListColumn(type.getProperty(first) != null && type.getProperty(first).isEntry()
                    ? field.substring(first.length() + 1) : field, field, column.substring(field.length() + 1)));
        }
        for (String plugin : def.getJSONArray("plugins").toJavaList(String.class)) {
            plugins.add(Host.create(plugin));
            plugins.get(plugins.size() - 1).setView(view);
        }
        List<String> actions = new ArrayList<>();
        for (String arg : args.subList(1, args.size())) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("param:")) {
                view.getFormShowParameter().getCustomParams().put(arg.substring(6, eq), Host.value(arg.substring(eq + 1)));
            } else if (arg.startsWith("link:")) {
                for (String pk : arg.substring(5).split(",")) {
                    view.getFormShowParameter().getLinkQueryPkIdCollection().add(new LinkQueryPkId(Host.value(pk)));
                }
            } else if (arg.startsWith("filter:")) {
                List<Object> texts = new ArrayList<>(Arrays.asList(arg.substring(eq + 1).split(",")));
                List<Object> values = texts.stream().map(t -> Host.value((String) t)).collect(Collectors.toList());
                String cp = values.size() > 1 ? "in" : "=";
                filter.getContext().getClientQueryFilterParameter().getQFilters()
                        .add(new QFilter(arg.substring(7, eq), cp, values.size() > 1 ? values : values.get(0)));
                view.getControlFilters().getFilters().put(arg.substring(7, eq), new ControlFilter(cp, texts));
            } else {
                actions.add(arg);
            }
        }
        plugins.forEach(AbstractListPlugin::initialize);
        EventObject open = new EventObject(view);
        plugins.forEach(p -> p.registerListener(open));
        plugins.forEach(p -> p.afterCreateNewData(open));
        FilterContainerInitArgs init = new FilterContainerInitArgs(filter.getCommonFilterColumns());
        plugins.forEach(p -> p.filterContainerInit(init));
        filter.fireInit();
        BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs(list.getShowListColumns());
        plugins.forEach(p -> p.beforeCreateListColumns(columns));
        out.println("filter columns: " + columns(filter.getCommonFilterColumns()));
        DynamicObjectCollection rows = load();
        FormCommand.printShown(view, out);
        for (String action : actions) {
            ThreadCache.clear();
            out.println("> " + action);
            if (action.startsWith("seed:")) {
                Database.runScript(action.substring(5));
            } else if (action.startsWith("click:")) {
                view.getControl(action.substring(6)).click();
            } else if ("switchmode".equals(action)) {
                filter.fireSwitchMode();
                out.println("scheme filter columns: " + columns(scheme.getFilterColumns()));
            } else if ("export".equals(action)) {
                export(rows);
            } else if ("search".equals(action) || "refresh".equals(action)) {
                try {
                    if ("search".equals(action)) {
                        plugins.forEach(p -> p.filterContainerAfterSearchClick(new FilterContainerSearchClickArgs()));
                    }
                    rows = load();
                } catch (KDBizException e) {
                    out.println("error: " + e.getMessage());
                }
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            FormCommand.printShown(view, out);
        }
    }

    private static String columns(List<FilterColumn> columns) {
        return columns.stream().map(c -> c.getFieldName() + " (" + c.getCaption() + ")").collect(Collectors.joining(", "));
    }

    private List<ListColumn> visibleColumns() {
        return list.getShowListColumns().stream().filter(ListColumn::isVisible).collect(Collectors.toList());
    }

    /** Set filter, create the data provider, bind data; prints the rows, counts and totals. */
    private DynamicObjectCollection load() {
        plugins.forEach(p -> p.setFilter(new SetFilterEvent()));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        plugins.forEach(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        EventObject bind = new EventObject(list);
        plugins.forEach(p -> p.beforeBindData(bind));
        for (ListColumn column : list.getShowListColumns()) {
                out.println("column " + column.getListFieldKey() + " | " + column.getCaption() + " | "
                            + (column.isVisible() ? "visible" : "hidden"));
        }
        List<String> fields = visibleColumns().stream().map(ListColumn::getFieldName).collect(Collectors.toList());
        QueryBuilder builder = new QueryBuilder();
        builder.setEntityType(type);
        builder.setSelectFields("id," + fields.stream().filter(f -> type.getProperty(f.split("\\.")[0]) != null)
                .collect(Collectors.joining(",")));
        builder.getPkFields().add(new ListField("id", "id"));
        visibleColumns().stream().filter(c -> !c.getFieldName().equals(c.getListFieldKey())).findFirst().ifPresent(c -> {
            String entry = c.getFieldName().split("\\.")[0];
            builder.getPkFields().add(new ListField(entry + ".id", entry + ".id"));
        });
        visibleColumns().forEach(c -> builder.getVisibleSelectFieldList().add(new ListField(c.getListFieldKey(), c.getFieldName())));
        builder.setFilters(filter.getContext().getClientQueryFilterParameter().getQFilters().toArray(new QFilter[0]));
        builder.setOrderBys(def.getString("order"));
        builder.getSumFields().addAll(def.getJSONArray("sums").toJavaList(String.class));
        provider.setQueryBuilder(builder);
        DynamicObjectCollection rows = provider.getData(0, Integer.MAX_VALUE);
        out.println("id | " + visibleColumns().stream().map(ListColumn::getListFieldKey).collect(Collectors.joining(" | ")));
        for (DynamicObject row : rows) {
            out.println(row.get("id") + fields.stream().map(f -> " | " + Database.format(row.get(f))).collect(Collectors.joining()));
        }
        out.println("count: " + provider.getRealCount() + ", bills: " + provider.getBillDataCount());
        for (SummaryResult sum : provider.getSummaryResults()) {
            out.println("sum " + sum.getFieldName() + ": " + Database.format(sum.getValue()));
        }
        return rows;
    }

    /** Loads the bills of the rows, fires the export query event and prints what is exported. */
    private void export(DynamicObjectCollection rows) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(rows.stream().map(r -> r.get("id")).distinct().toArray(), type);
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(bills);
        plugins.forEach(p -> p.afterQueryOfExport(event));
        String entry = visibleColumns().stream().filter(c -> !c.getFieldName().equals(c.getListFieldKey()))
                .map(c -> c.getFieldName().split("\\.")[0]).findFirst().orElse(null);
        for (DynamicObject bill : bills) {
            for (DynamicObject row : entry == null ? Collections.singletonList(bill) : bill.getDynamicObjectCollection(entry)) {
                out.println(bill.getPkValue() + visibleColumns().stream().map(c -> " | " + text(c.getFieldName().equals(c.getListFieldKey())
                        ? bill.get(c.getFieldName()) : row.get(c.getListFieldKey()))).collect(Collectors.joining()));
            }
        }
    }

    /** A value as exported: a referred object by its name. */
    private static String text(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : Database.format(value);
    }
}
