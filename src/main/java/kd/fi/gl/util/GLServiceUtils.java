/*
 * Turns per-account lists of assist-field combinations into one DataSet of matching gl_assist_bd
 * records, each tagged with its account and master id. getAssFilterAndAssDs calls
 * parseAccountFlexField once per account. That method sorts the fields, fetches rows through
 * queryFlexfieldToAssist and inner-joins them by id, so only records matching every field of a
 * combination remain. The caller then pads each account's columns to a shared set, adds the
 * account id and the master id from idToMasterIDMap, and unions the results. getFieldsByDs
 * supplies column aliases throughout, and column order is made identical before every union.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.PerformanceWatch;
import kd.fi.gl.service.BalanceServiceImpl;

public class GLServiceUtils {
    private static final Log LOG = LogFactory.getLog(GLServiceUtils.class);

    /**
     * Each account id maps to a list of field-to-value maps, where a null value means any record
     * of that field's type. Returns assIds (all matched assist ids), assDs (the union, or null
     * when no account produced rows), flexFields (the shared column names without id) and
     * acctIdToMasterId.
     */
    public static Map<String, Object> getAssFilterAndAssDs(Map<Long, List<Map<String, Long>>> accountAssgrp, String entityId) {
        if (accountAssgrp == null) {
            accountAssgrp = new HashMap<>();
        }

        PerformanceWatch watch = new PerformanceWatch(BalanceServiceImpl.class, "getAssFilterAndAssDs", false);
        Set<Long> allAssIds = new HashSet<>();

        DataSet resultDs = null;
        List<String> flexFields = new ArrayList<>();
        List<Long> acctIds = new ArrayList<>(accountAssgrp.size());
        Set<String> flexSet = new HashSet<>();
        Map<Long, DataSet> acctDsMap = new HashMap<>(accountAssgrp.size());
        LOG.info("glserviceUtils_getAssFilterAndAssDs_account size: {}, value: {}", accountAssgrp.size(), accountAssgrp.toString());
        int index = 0;
        String watchKey;
        if (!accountAssgrp.isEmpty()) {
            Iterator<Map.Entry<Long, List<Map<String, Long>>>> iterator = accountAssgrp.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Long, List<Map<String, Long>>> entry = iterator.next();
                // Parsing runs before the timer starts, so each loop timing covers only the
                // collection steps.
                Map<String, Object> resultMap = parseAccountFlexField(entry.getValue());
                watchKey = "loop account assgrp: " + index;
                ++index;
                watch.start(watchKey);
                DataSet accountResultDs = (DataSet) resultMap.get("resultDs");
                // flexSet gathers the column names of every account's dataset, id included, and
                // becomes the superset that all accounts are padded to.
                flexSet.addAll(getFieldsByDs(accountResultDs));
                acctDsMap.put(entry.getKey(), accountResultDs);
                acctIds.add(entry.getKey());
                allAssIds.addAll((Set) resultMap.get("resultAssIds"));
                watch.stop();
            }
        }

        watch.start("remove duplicate on assgrp");
        flexFields.addAll(flexSet);

        Map<Long, Long> acctIdToMasterIdMap = idToMasterIDMap(acctIds, entityId);
        if (!flexFields.isEmpty()) {
            Iterator<Map.Entry<Long, DataSet>> iter = acctDsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DataSet> acctDsMapEntry = iter.next();
                Long accountId = acctDsMapEntry.getKey();
                DataSet acctDs = acctDsMapEntry.getValue();
                List<String> acctFields = getFieldsByDs(acctDs);
                // acctFlexFields ends up as the shared columns this account lacks; e.g. shared {A,
                // B, id} and account columns {A, id} give [B].
                List<String> acctFlexFields = new ArrayList<>();
                acctFlexFields.addAll(flexFields);
                acctFlexFields.removeAll(acctFields);

                if (acctDs != null) {
                    // A union needs the same columns in the same order. Missing columns are
                    // therefore added as nulls and selected in flexFields order, which is fixed
                    // once for all accounts. The account and master ids are appended as long
                    // literal expressions, so account 1001 becomes "1001L".
                    acctDs = acctDs.addNullField(acctFlexFields.toArray(new String[0]))
                            .select(flexFields.toArray(new String[0]))
                            .addField(accountId + "L", "aliasAcct")
                            .addField(acctIdToMasterIdMap.get(accountId) + "L", "masterid");
                    resultDs = resultDs == null ? acctDs : resultDs.union(acctDs);
                }
            }

            // id stays a dataset column but is dropped from the returned names, so flexFields
            // holds only assist field names.
            flexFields.removeIf(x -> x.equalsIgnoreCase("id"));
        }

        watch.stop();
        LOG.info(watch.show());

        Map<String, Object> resultMap = new HashMap<>();

        resultMap.put("assIds", allAssIds);
        resultMap.put("assDs", resultDs);
        resultMap.put("flexFields", flexFields);
        resultMap.put("acctIdToMasterId", acctIdToMasterIdMap);

        return resultMap;
    }

    /**
     * Returns resultDs, the union of one dataset per map with the assist ids matching every field
     * of that map, and resultAssIds, all those ids. A field whose value is null in any map is
     * treated as empty-valued for the whole list.
     */
    private static Map<String, Object> parseAccountFlexField(List<Map<String, Long>> mapList) {
        PerformanceWatch watch = new PerformanceWatch(BalanceServiceImpl.class, "parseAccountFlexField", false);
        watch.start("queryFlexfieldToAssist");
        Set<Long> assIds = new HashSet<>();
        List<String> flexValFields = new ArrayList<>();
        List<String> flexEmptyValFields = new ArrayList<>();
        List<Long> assVals = new ArrayList<>();
        Map<String, Object> resultMap;
        if (mapList != null) {
            // Example: maps {A:5, B:null} and {A:7, B:9} give value fields [A], empty-value fields
            // [B] and assVals [5, 7, 9]; B is not re-added because the empty list is checked
            // first.
            for (Map<String, Long> map : mapList) {
                for (Map.Entry<String, Long> mapEntry : map.entrySet()) {
                    String flexField = mapEntry.getKey();
                    if (!flexValFields.contains(flexField) && !flexEmptyValFields.contains(flexField)) {
                        flexValFields.add(flexField);
                    }

                    if (mapEntry.getValue() != null) {
                        if (!assVals.contains(mapEntry.getValue())) {
                            assVals.add(mapEntry.getValue());
                        }
                    } else if (!flexEmptyValFields.contains(flexField)) {
                        flexEmptyValFields.add(flexField);
                        // Removing the field here covers one that first appeared with a value and
                        // later with null.
                        flexValFields.removeIf(x -> x.equals(flexField));
                    }
                }
            }
        }

        // Every key of every map is in one of the two lists, so mapDs has a dataset for each key
        // read below.
        Map<String, DataSet> mapDs = queryFlexfieldToAssist(flexValFields, flexEmptyValFields, assVals);

        watch.stop();
        watch.start("build dataset");
        DataSet resultDs = null;
        if (mapList != null) {
            for (Map<String, Long> map : mapList) {
                DataSet result = null;
                Iterator<Map.Entry<String, Long>> iterator = map.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Long> mapEntry = iterator.next();
                    String flexField = mapEntry.getKey();
                    // The per-field dataset is copied because every map reuses it. Empty-valued
                    // fields were fetched without an assval filter, so a non-null entry is
                    // narrowed here, while a null entry keeps all rows of that type.
                    DataSet assValDs = mapDs.get(flexField).copy();
                    if (mapEntry.getValue() != null) {
                        assValDs = assValDs.filter("assval=" + mapEntry.getValue());
                    }

                    // assval is renamed to the field name, so each joined field becomes its own
                    // column.
                    assValDs = assValDs.select(new String[]{"id", "assval " + flexField});
                    List<String> resultFields = getFieldsByDs(result);
                    // The inner join on id keeps only assist ids found for every field so far;
                    // e.g. ids {1,2} for A and {2,3} for B leave id 2.
                    result = result == null ? assValDs : result.join(assValDs, JoinType.INNER).on("id", "id").select(resultFields.toArray(new String[0]), new String[]{flexField}).finish();
                }

                if (result != null) {
                    // Ids are read from a copy, leaving result for the select and union below.
                    DataSet it = result.copy();

                    for (Row row : it) {
                        assIds.add(row.getLong("id"));
                    }

                    List<String> fields = getFieldsByDs(result);
                    // Columns this map did not mention are added as nulls, and all columns are
                    // selected in value, empty, id order. This gives every map's dataset the same
                    // layout for the union.
                    List<String> addNullField = new ArrayList<>();
                    addNullField.addAll(flexValFields);
                    addNullField.addAll(flexEmptyValFields);
                    addNullField.removeAll(fields);
                    fields.clear();
                    fields.addAll(flexValFields);
                    fields.addAll(flexEmptyValFields);
                    fields.add("id");
                    result = result.addNullField(addNullField.toArray(new String[0])).select(fields.toArray(new String[0]));
                    resultDs = resultDs == null ? result : resultDs.union(result);
                }
            }
        }
        watch.stop();
        LOG.info(watch.show());

        resultMap = new HashMap<>();
        resultMap.put("resultDs", resultDs);
        resultMap.put("resultAssIds", assIds);
        return resultMap;
    }


    /**
     * Returns a new mutable list of column aliases in dataset order, or an empty list for a null
     * dataset; callers add to it and clear it.
     */
    public static List<String> getFieldsByDs(DataSet dataSet) {
        List<String> fieldNames = new ArrayList<>();
        if (dataSet != null) {
            RowMeta rowMeta = dataSet.getRowMeta();
            Field[] fields = rowMeta.getFields();

            for (Field field : fields) {
                String fieldAlias = field.getAlias();
                fieldNames.add(fieldAlias);
            }
        }

        return fieldNames;
    }

    /**
     * A repeated id in the query result overwrites the earlier entry, and ids not found in
     * entityId are absent from the map.
     */
    public static Map<Long, Long> idToMasterIDMap(List<Long> acctIds, String entityId) {
        Map<Long, Long> acctToMasterMap = new HashMap<>();
        QFilter fid = new QFilter("id", "in", acctIds);
        // account master id
        DataSet accountDS = QueryServiceHelper.queryDataSet("acctIdToMasterIDMap", entityId, "id,masterid", new QFilter[]{fid}, null);
        Iterator<Row> rowIterator = accountDS.iterator();
        long masterId, id;
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            masterId = row.getLong("masterid");
            id = row.getLong("id");
            acctToMasterMap.put(id, masterId);
        }
        return acctToMasterMap;
    }

    /**
     * Returns one dataset per field name with columns id, asstype and assval, using one
     * gl_assist_bd query per list. When a list holds more than one field, rows are split by
     * asstype into per-field builders; with exactly one field, the query result is stored
     * directly.
     */
    private static Map<String, DataSet> queryFlexfieldToAssist(List<String> flexValFields, List<String> flexEmptyValFields, List<Long> assVals) {
        LOG.info("glserviceUtils_queryFlexfieldToAssist_flextypesize: {}", flexValFields.size() + flexEmptyValFields.size());
        boolean flexValIsMul = flexValFields.size() > 1;
        boolean flexEmptyValIsMul = flexEmptyValFields.size() > 1;
        Map<String, DataSetBuilder> flexTypeDataBuildMap = new HashMap<>(8);

        RowMeta meta = new RowMeta(new String[]{"id", "asstype", "assval"}, new DataType[]{DataType.LongType, DataType.StringType, DataType.LongType});
        String flexField;
        Iterator iter;
        if (flexValIsMul) {
            iter = flexValFields.iterator();

            while (iter.hasNext()) {
                flexField = (String) iter.next();
                flexTypeDataBuildMap.put(flexField, Algo.create("queryFlexfieldToAssist").createDataSetBuilder(meta));
            }
        }

        if (flexEmptyValIsMul) {
            iter = flexEmptyValFields.iterator();

            while (iter.hasNext()) {
                flexField = (String) iter.next();
                flexTypeDataBuildMap.put(flexField, Algo.create("queryFlexfieldToAssist").createDataSetBuilder(meta));
            }
        }

        Map<String, DataSet> mapDs = new HashMap<>(flexTypeDataBuildMap.size());
        QFilter fasstype = null;
        QFilter fassval = null;
        String selectFields = "hg id, asstype, assval";
        DataSet assEmptyValSet;
        if (!flexValFields.isEmpty()) {
            fasstype = new QFilter("asstype", "in", flexValFields);
            // Only this query is narrowed by assval; the empty-value query below loads every
            // record of its types.
            if (!assVals.isEmpty()) {
                fassval = new QFilter("assval", "in", assVals);
            }

            DataSet assValSet = QueryServiceHelper.queryDataSet("GLServiceUtils.queryFlexfieldToAssist", "gl_assist_bd", selectFields, fasstype.and(fassval).toArray(), null);
            String assType;
            if (flexValIsMul) {
                // The asstype filter limits rows to the listed types, so each row finds a builder
                // created above.
                for (Row row : assValSet) {
                    assType = row.getString("asstype");
                    flexTypeDataBuildMap.get(assType).append(new Object[]{row.getLong("id"), row.getString("asstype"), row.getLong("assval")});
                }
            } else {
                mapDs.put(flexValFields.get(0), assValSet);
            }
        }

        if (!flexEmptyValFields.isEmpty()) {
            fasstype = new QFilter("asstype", "in", flexEmptyValFields);
            assEmptyValSet = QueryServiceHelper.queryDataSet("GLServiceUtils.queryFlexfieldToAssist", "gl_assist_bd", selectFields, fasstype.toArray(), null);
            String assType;
            if (flexEmptyValIsMul) {
                for (Row row : assEmptyValSet) {
                    assType = row.getString("asstype");
                    flexTypeDataBuildMap.get(assType).append(new Object[]{row.getLong("id"), row.getString("asstype"), row.getLong("assval")});
                }
            } else {
                mapDs.put(flexEmptyValFields.get(0), assEmptyValSet);
            }
        }

        Entry entry;
        // Each builder becomes a dataset only after both queries have appended their rows.
        for (iter = flexTypeDataBuildMap.entrySet().iterator(); iter.hasNext(); mapDs.put((String) entry.getKey(), ((DataSetBuilder) entry.getValue()).build())) {
            entry = (Entry) iter.next();
        }

        return mapDs;
    }
}
