// Stand-in for the host platform: the runner's `form FORMID [param:K=V]… [click:KEY]… [select:ENTRY=ROW,ROW]…
// [seed:FILE.sql]…` command. It opens the form with the plug-ins its metadata names, its model built from
// the form's fields and entry entities and its controls ("controls": key → label, progressbar,
// entrygrid or control), fires registerListener, afterCreateNewData and afterBindData, applies the
// actions in order (each a new request; a click reaches only the plug-ins listening to that control;
// select picks 0-based rows of an entry grid) and prints the view: model values, entry rows (editable
// cells marked), control texts and percents (a clickable control is marked), the forms it opened with
// their parameters, the messages, notifications and operation errors it showed, the data it
// returned and whether it closed.
package kd.bos.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

final class FormCommand {
    private FormCommand() {
    }

    static void run(List<String> args, PrintStream out) {
        JSONObject def = Metadata.form(args.get(0));
        FormView view = new FormView(args.get(0), new FormShowParameter());
        FormDataModel model = new FormDataModel(Metadata.formType(args.get(0)));
        view.setModel(model);
        new TreeMap<>(def.getJSONObject("controls")).forEach((key, type) -> view.addControl("label".equals(type)
                ? new Label(key) : "progressbar".equals(type) ? new ProgressBar(key) : "entrygrid".equals(type) ? new EntryGrid(key)
                : new Control(key)));
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String plugin : def.getJSONArray("plugins").toJavaList(String.class)) {
            plugins.add(Host.create(plugin));
            plugins.get(plugins.size() - 1).setView(view);
        }
        for (String arg : args.subList(1, args.size())) {
            if (arg.startsWith("param:")) {
                view.getFormShowParameter().setCustomParam(arg.substring(6, arg.indexOf('=')), Host.value(arg.substring(arg.indexOf('=') + 1)));
            }
        }
        EventObject open = new EventObject(view);
        plugins.forEach(p -> p.registerListener(open));
        plugins.forEach(p -> p.afterCreateNewData(open));
        plugins.forEach(p -> p.afterBindData(open));
        for (String arg : args.subList(1, args.size())) {
            ThreadCache.clear();
            if (arg.startsWith("click:")) {
                view.getControl(arg.substring(6)).click();
            } else if (arg.startsWith("select:")) {
                ((EntryGrid) view.getControl(arg.substring(7, arg.indexOf('=')))).selectRows(Arrays.stream(
                        arg.substring(arg.indexOf('=') + 1).split(",")).mapToInt(Integer::parseInt).toArray());
            } else if (arg.startsWith("seed:")) {
                Database.runScript(arg.substring(5));
            } else if (!arg.startsWith("param:")) {
                throw new IllegalArgumentException("unknown action " + arg);
            }
        }
        for (DynamicProperty field : model.getDataEntity().getDynamicObjectType().getProperties()) {
            if (field.isEntry()) {
                List<DynamicObject> rows = model.getEntryEntity(field.getName());
                for (int i = 0; i < rows.size(); i++) {
                    StringBuilder sb = new StringBuilder(field.getName() + " " + i + ":");
                    for (DynamicProperty cell : field.getItemType().getProperties()) {
                        Object v = rows.get(i).getRaw(cell.getName());
                        if (!"id".equals(cell.getName()) && !"seq".equals(cell.getName())) {
                            sb.append(' ').append(cell.getName()).append('=').append(Database.format(v instanceof DynamicObject
                                    ? ((DynamicObject) v).getPkValue() : v)).append(view.isEnabled(cell.getName(), i) ? " (editable)" : "");
                        }
                    }
                    out.println(sb);
                }
            } else if (!"id".equals(field.getName())) {
                out.println("model " + field.getName() + ": " + Database.format(model.getDataEntity().getRaw(field.getName())));
            }
        }
        for (Control control : view.getControls().values()) {
            String state = control instanceof Label ? "label " + control.getKey() + ": " + ((Label) control).getText()
                    : control instanceof ProgressBar ? "progressbar " + control.getKey() + ": " + ((ProgressBar) control).getPercent()
                    : "control " + control.getKey();
            out.println(state + (control.isClickable() ? " (click)" : ""));
        }
        printShown(view, out);
    }

    /**
     * Prints what the view showed since the last call, and forgets it: the messages, the forms it
     * opened with their parameters, and the data it returns.
     */
    static void printShown(FormView view, PrintStream out) {
        view.getMessages().forEach(out::println);
        for (FormShowParameter shown : view.getShownForms()) {
            out.println("show " + shown.getFormId() + (shown instanceof ListShowParameter ? " of " + ((ListShowParameter) shown).getBillFormId() : "")
                    + " " + shown.getOpenStyle().getShowType() + " " + shown.getOpenStyle().getTargetKey());
            for (Map.Entry<String, Object> param : new TreeMap<>(shown.getCustomParams()).entrySet()) {
                Object value = param.getValue();
                out.println("  " + param.getKey() + ": " + (value instanceof Object[] ? Arrays.stream((Object[]) value)
                        .map(Database::format).collect(Collectors.joining(", ", "[", "]")) : Database.format(value)));
            }
        }
        if (view.getReturnData() != null) {
            out.println("return: " + Database.format(view.getReturnData()));
        }
        if (view.getReturnedData() != null) {
            out.println("returned: " + Database.format(view.getReturnedData()));
        }
        if (view.isClosed()) {
            out.println("closed");
        }
        view.getMessages().clear();
        view.getShownForms().clear();
        view.setReturnData(null);
    }
}
