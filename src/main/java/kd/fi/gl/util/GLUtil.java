package kd.fi.gl.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Table;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * General-ledger helpers shared by several parts.
 */
public class GLUtil {

    /** A period id divided by this is its year (period ids are year * 100 + period number). */
    public static final long YEAR_PERIOD_L = 100L;

    /**
     * The ids of the periods from start to end, both included, in order (period ids order by time).
     */
    public static List<Long> getPeriodIds(long start, long end) {
        QFilter range = new QFilter("id", ">=", start).and("id", "<=", end);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject period : QueryServiceHelper.query("bd_period", "id", range.toArray(), "id")) {
            ids.add(period.getLong("id"));
        }
        return ids;
    }

    public static long getYear(long periodId) {
        return periodId / YEAR_PERIOD_L;
    }

    /** A serializable value as text (Base64 of its Java serialization), for a page cache. */
    public static String toSerializedString(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The value of a text made by {@link #toSerializedString}. */
    public static Object fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The period before the given one (the one with the greatest lower id), or null when there is none. */
    public static DynamicObject getPreviousPeriod(Long periodId) {
        DynamicObjectCollection before = QueryServiceHelper.query("bd_period", "id, number, name",
                new QFilter("id", "<", periodId).toArray(), "id desc");
        return before.isEmpty() ? null : before.get(0);
    }

    /** A data set with no columns and no rows, for a query that finds nothing. */
    public static DataSet getEmptyDS(Class<?> clazz) {
        return Algo.create(clazz.getName()).createDataSet(Collections.emptyIterator(), new RowMeta(new Field[0]));
    }

    /**
     * Collects, per org and booked date, the value ids of the assist groups' value JSONs (flex field to
     * value id) by value-source entity, and each such entity's number and name properties.
     *
     * @param assvalsJson       the value JSONs of the assist groups, by org and booked date
     * @param flexFieldToFormId cache of flex field to value-source entity, filled here
     * @param formIdToProps     value-source entity to {number property, name property}, filled here
     * @param formIdToValueIds  value-source entity to value ids, by org and booked date, filled here
     */
    public static void batchDealAssgrp(Table<Long, Date, Set<String>> assvalsJson, Map<String, String> flexFieldToFormId,
                                       Map<String, String[]> formIdToProps, Table<Long, Date, Map<String, Set<Object>>> formIdToValueIds) {
        for (Table.Cell<Long, Date, Set<String>> cell : assvalsJson.cellSet()) {
            Map<String, Set<Object>> valueIds = formIdToValueIds.get(cell.getRowKey(), cell.getColumnKey());
            if (valueIds == null) {
                valueIds = new HashMap<>();
                formIdToValueIds.put(cell.getRowKey(), cell.getColumnKey(), valueIds);
            }
            for (String json : cell.getValue()) {
                JSONObject values = JSONObject.parseObject(json);
                for (String flexField : values.keySet()) {
                    String formId = valueSource(flexField, flexFieldToFormId);
                    if (formId == null) {
                        continue;
                    }
                    formIdToProps.computeIfAbsent(formId, f -> {
                        BasedataEntityType type = (BasedataEntityType) EntityMetadataCache.getDataEntityType(f);
                        return new String[]{type.getNumberProperty(), type.getNameProperty()};
                    });
                    valueIds.computeIfAbsent(formId, f -> new HashSet<>()).add(values.getLong(flexField));
                }
            }
        }
    }

    /**
     * The assist values as "number name" texts joined by the separator, in the order of the JSON
     * (flex field to value id). A value whose record is not among those given is left out.
     *
     * @param orderedValues             flex field to value id, in print order
     * @param formIdToIdToRecord        value-source entity to value id to its record
     * @param formIdToNumberNameProps   value-source entity to {number property, name property}
     */
    public static String dealAssgrp(JSONObject orderedValues, String sep, Map<String, Map<Object, DynamicObject>> formIdToIdToRecord,
                                    Map<String, String[]> formIdToNumberNameProps) {
        Map<String, String> flexFieldToFormId = ThreadCache.get("flexField2FormId", () -> new HashMap<>(16));
        StringJoiner text = new StringJoiner(sep);
        for (String flexField : orderedValues.keySet()) {
            String formId = valueSource(flexField, flexFieldToFormId);
            Map<Object, DynamicObject> records = formId == null || formIdToIdToRecord == null ? null : formIdToIdToRecord.get(formId);
            DynamicObject record = records == null ? null : records.get(orderedValues.getLong(flexField));
            if (record != null) {
                String[] props = formIdToNumberNameProps.get(formId);
                text.add(record.getString(props[0]) + " " + record.getString(props[1]));
            }
        }
        return text.toString();
    }

    /** The value-source entity of the assist type with this flex field, or null; cached in the map. */
    private static String valueSource(String flexField, Map<String, String> cache) {
        return cache.computeIfAbsent(flexField, f -> {
            DynamicObject type = QueryServiceHelper.queryOne("bd_asstacttype", "valuesource",
                    new QFilter("flexfield", "=", f).toArray());
            return type == null ? null : type.getString("valuesource");
        });
    }

    /** The column names of a data set, in a list the caller may change. */
    public static List<String> getDataSetCols(DataSet ds) {
        return new ArrayList<>(Arrays.asList(ds.getRowMeta().getFieldNames()));
    }
}
