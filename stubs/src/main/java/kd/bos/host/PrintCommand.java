// Stand-in for the host platform: the runner's `print FORMID PK…` command. The print form in the
// metadata names the entity, its plug-ins, the main fields and the entry fields its template queries.
package kd.bos.host;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;

final class PrintCommand implements Host.Command {
    @Override
    public void run(List<String> args, PrintStream out) {
        JSONObject form = Metadata.form(args.get(0));
        String entity = form.getString("entity");
        String entry = form.getString("entry");
        List<String> fields = form.getJSONArray("fields").toJavaList(String.class);
        List<String> entryFields = form.getJSONArray("entryfields").toJavaList(String.class);
        List<DataRowSet> rows = new ArrayList<>();
        for (String pk : args.subList(1, args.size())) {
            DynamicObject voucher = Orm.loadSingle(Host.value(pk), entity);
            DataRowSet row = new DataRowSet();
            fields.forEach(f -> row.put(f, field(voucher.get(f))));
            List<DataRowSet> entryRows = new ArrayList<>();
            for (DynamicObject e : voucher.getDynamicObjectCollection(entry)) {
                DataRowSet entryRow = new DataRowSet();
                entryFields.forEach(f -> entryRow.put(f, field(e.get(f))));
                entryRows.add(entryRow);
            }
            row.put(entry, new CollectionField(entryRows));
            rows.add(row);
        }
        MainDataSource dataSource = new MainDataSource(fields, Collections.singletonList(new PrtDataSource(entryFields)));
        for (String plugin : form.getJSONArray("plugins").toJavaList(String.class)) {
            Host.<AbstractPrintPlugin>create(plugin).afterLoadData(new AfterLoadDataEvent(rows, dataSource));
        }
        for (DataRowSet row : rows) {
            out.println(entity + " " + row.getField("id"));
            // An entry row's fields in the template's order, then those the plug-ins added; a line break as \n.
            for (DataRowSet entryRow : ((CollectionField) row.getField(entry)).getRows()) {
                List<String> keys = new ArrayList<>(entryFields);
                entryRow.getFields().keySet().stream().filter(k -> !keys.contains(k)).forEach(keys::add);
                StringBuilder sb = new StringBuilder(" ");
                for (String key : keys) {
                    Field f = entryRow.getField(key);
                    sb.append(' ').append(key).append('=').append(f == null ? "" : f.toString().replace("\n", "\\n"));
                }
                out.println(sb);
            }
        }
    }

    private static Field field(Object v) {
        if (v == null) return NullField.get();
        if (v instanceof DynamicObject) return new LongField((Long) ((DynamicObject) v).getPkValue());
        if (v instanceof Long) return new LongField((Long) v);
        if (v instanceof Integer) return new IntegerField((Integer) v);
        if (v instanceof BigDecimal) return new DecimalField((BigDecimal) v);
        if (v instanceof Date) return new DateTimeField((Date) v);
        return new TextField(v.toString());
    }
}
