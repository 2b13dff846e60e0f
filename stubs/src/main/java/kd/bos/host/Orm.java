// Stand-in for the host platform: the ORM over the metadata and the H2 database. Select items are
// "path [alias]"; a path walks references (LEFT JOIN on the referred table) and entry collections
// (one row per entry).
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Orm {
    private final MainEntityType main;
    private final Map<String, String> joinAliases = new LinkedHashMap<>();
    private final StringBuilder from = new StringBuilder();

    private Orm(MainEntityType main) {
        this.main = main;
        from.append(main.getTable()).append(" t0");
    }

    public static MainEntityType type(String entity) {
        MainEntityType type = Metadata.entity(entity);
        if (type == null) {
            throw new IllegalArgumentException("no entity " + entity + " in the metadata");
        }
        return type;
    }

    /** A property path as a column of the query, with its metadata type; adds the joins it needs. */
    private String[] resolve(String path) {
        String[] segs = path.trim().split("\\.");
        EntityType type = main;
        String alias = "t0";
        String prefix = "";
        for (int i = 0; i < segs.length; i++) {
            String seg = segs[i];
            boolean last = i == segs.length - 1;
            DynamicProperty p = type.getProperty(seg);
            if (p == null && seg.endsWith("_id")) {
                p = type.getProperty(seg.substring(0, seg.length() - 3));
                last = true;
            }
            if (p == null || !last && !p.isEntry() && !p.isReference()) {
                throw new IllegalArgumentException("no property " + path + " in " + main.getName());
            }
            prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
            if (p.isEntry()) {
                EntityType entry = (EntityType) p.getItemType();
                alias = join(prefix, entry.getTable(), "fid", alias + "." + type.getPkColumn());
                type = entry;
                if (last) {
                    return new String[]{alias + "." + entry.getPkColumn(), "long"};
                }
            } else if (last || "id".equals(segs[i + 1]) && i + 1 == segs.length - 1) {
                return new String[]{alias + "." + p.getAlias(), p.isReference() ? "long" : p.getType()};
            } else {
                MainEntityType ref = type(p.getRefEntity());
                alias = join(prefix, ref.getTable(), ref.getPkColumn(), alias + "." + p.getAlias());
                type = ref;
            }
        }
        throw new IllegalArgumentException(path);
    }

    private String join(String path, String table, String key, String parentColumn) {
        String alias = joinAliases.get(path);
        if (alias == null) {
            alias = "t" + (joinAliases.size() + 1);
            joinAliases.put(path, alias);
            from.append(" LEFT JOIN ").append(table).append(' ').append(alias)
                    .append(" ON ").append(alias).append('.').append(key).append(" = ").append(parentColumn);
        }
        return alias;
    }

    private String where(QFilter[] filters, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(f.toSql(p -> resolve(p)[0], params));
            }
        }
        return sb.toString();
    }

    private String orderBy(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" ORDER BY ");
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            sb.append(sb.length() > 10 ? ", " : "").append(resolve(parts[0])[0]);
            if (parts.length > 1) {
                sb.append(' ').append(parts[1]);
            }
        }
        return sb.toString();
    }

    /** The rows of an entity as a data set; select items are "path [alias]". */
    public static DataSet queryDataSet(String entity, String select, QFilter[] filters, String orderBy, int top) {
        Orm q = new Orm(type(entity));
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        StringBuilder cols = new StringBuilder();
        for (String item : select.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String[] col = q.resolve(parts[0]);
            cols.append(cols.length() == 0 ? "" : ", ").append(col[0]);
            names.add(parts[parts.length - 1]);
            types.add(col[1]);
        }
        List<Object> params = new ArrayList<>();
        String where = q.where(filters, params) + q.orderBy(orderBy);
        String sql = "SELECT " + cols + " FROM " + q.from + where
                + (top > 0 ? " FETCH FIRST " + top + " ROWS ONLY" : "");
        return Database.queryDataSet(sql, params.toArray(), names.toArray(new String[0]), types.toArray(new String[0]));
    }

    /** The rows of an entity as flat objects, read back under their aliases or dotted paths. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        MemDataSet ds = (MemDataSet) queryDataSet(entity, select, filters, orderBy, top);
        DynamicObjectType type = new DynamicObjectType(entity);
        String[] names = ds.getRowMeta().getFieldNames();
        for (int i = 0; i < names.length; i++) {
            type.addProperty(new DynamicProperty(names[i], null, "any"));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        for (Row row : ds) {
            DynamicObject o = new DynamicObject(type);
            for (int i = 0; i < names.length; i++) {
                o.set(names[i], row.get(i));
            }
            rows.add(o);
        }
        return rows;
    }

    /** The distinct ids of the entity rows that match. */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (Row row : queryDataSet(entity, "id", filters, orderBy, -1)) {
            if (!ids.contains(row.get(0)) && (top <= 0 || ids.size() < top)) {
                ids.add(row.get(0));
            }
        }
        return ids;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] loaded = load(new Object[]{pk}, type(entity));
        return loaded.length == 0 ? null : loaded[0];
    }

    /** Whole objects with their entries, in the order of the ids given; missing ids are skipped. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType dynamicType) {
        MainEntityType type = (MainEntityType) dynamicType;
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : kd.bos.algo.MemRow.toLong(pk));
        }
        if (ids.isEmpty()) {
            return new DynamicObject[0];
        }
        Map<Long, DynamicObject> byId = new LinkedHashMap<>();
        for (Object[] row : rows(type, type.getPkColumn(), ids)) {
            DynamicObject o = fill(new DynamicObject(type), type, row);
            byId.put((Long) o.getPkValue(), o);
        }
        for (DynamicProperty p : type.getProperties()) {
            if (p.isEntry()) {
                EntityType entry = (EntityType) p.getItemType();
                for (Object[] row : rows(entry, "fid", ids)) {
                    DynamicObject parent = byId.get(kd.bos.algo.MemRow.toLong(row[row.length - 1]));
                    parent.getDynamicObjectCollection(p.getName()).add(fill(new DynamicObject(entry), entry, row));
                }
            }
        }
        List<DynamicObject> ordered = new ArrayList<>();
        for (Object id : ids) {
            if (byId.containsKey(id)) {
                ordered.add(byId.get(id));
            }
        }
        return ordered.toArray(new DynamicObject[0]);
    }

    /** The stored columns of the rows whose key is in ids; the key is the last value of each row. */
    private static List<Object[]> rows(EntityType type, String key, List<Object> ids) {
        List<DynamicProperty> stored = stored(type);
        StringBuilder sql = new StringBuilder("SELECT ");
        for (DynamicProperty p : stored) {
            sql.append(p.getAlias()).append(", ");
        }
        sql.append(key).append(" FROM ").append(type.getTable()).append(" WHERE ").append(key).append(" IN (");
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(')').append(stored.stream().anyMatch(p -> "seq".equals(p.getName())) ? " ORDER BY fseq" : "");
        String[] types = new String[stored.size() + 1];
        for (int i = 0; i < stored.size(); i++) {
            types[i] = stored.get(i).isReference() ? "long" : stored.get(i).getType();
        }
        types[stored.size()] = "long";
        return ((MemDataSet) Database.queryDataSet(sql.toString(), ids.toArray(), null, types)).rest();
    }

    private static List<DynamicProperty> stored(EntityType type) {
        List<DynamicProperty> stored = new ArrayList<>();
        for (DynamicProperty p : type.getProperties()) {
            if (p.getAlias() != null) {
                stored.add(p);
            }
        }
        return stored;
    }

    private static DynamicObject fill(DynamicObject o, EntityType type, Object[] row) {
        List<DynamicProperty> stored = stored(type);
        for (int i = 0; i < stored.size(); i++) {
            o.set(stored.get(i).getName(), row[i]);
        }
        return o;
    }

    /** A new object of the entity; its entry collections start empty. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** Inserts new objects (giving them ids) and updates stored ones; entry rows are written anew. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject o : objects) {
            MainEntityType type = (MainEntityType) o.getDataEntityType();
            Long id = kd.bos.algo.MemRow.toLong(o.getPkValue());
            if (id == null || id == 0L) {
                id = Database.newId();
                o.set("id", id);
            }
            Database.execute("DELETE FROM " + type.getTable() + " WHERE " + type.getPkColumn() + " = ?", id);
            write(type, o, null);
            for (DynamicProperty p : type.getProperties()) {
                if (p.isEntry()) {
                    EntityType entry = (EntityType) p.getItemType();
                    Database.execute("DELETE FROM " + entry.getTable() + " WHERE fid = ?", id);
                    int seq = 0;
                    for (DynamicObject row : o.getDynamicObjectCollection(p.getName())) {
                        seq++;
                        if (kd.bos.algo.MemRow.toLong(row.getPkValue()) == null || row.getLong("id") == 0L) {
                            row.set("id", Database.newId());
                        }
                        if (row.getInt("seq") == 0) {
                            row.set("seq", seq);
                        }
                        write(entry, row, id);
                    }
                }
            }
        }
    }

    private static void write(EntityType type, DynamicObject o, Long parentId) {
        List<DynamicProperty> stored = stored(type);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (DynamicProperty p : stored) {
            Object v = o.getRaw(p.getName());
            if (v == null) {
                continue;
            }
            cols.append(cols.length() == 0 ? "" : ", ").append(p.getAlias());
            marks.append(marks.length() == 0 ? "?" : ", ?");
            values.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                    : p.isReference() || "long".equals(p.getType()) ? kd.bos.algo.MemRow.toLong(v) : v);
        }
        if (parentId != null) {
            cols.append(", fid");
            marks.append(", ?");
            values.add(parentId);
        }
        Database.execute("INSERT INTO " + type.getTable() + " (" + cols + ") VALUES (" + marks + ")", values.toArray());
    }

    /** Deletes the matching objects with their entry rows; gives the number of objects deleted. */
    public static int delete(String entity, QFilter[] filters) {
        MainEntityType type = type(entity);
        List<Object> ids = queryPrimaryKeys(entity, filters, null, -1);
        for (Object id : ids) {
            for (DynamicProperty p : type.getProperties()) {
                if (p.isEntry()) {
                    Database.execute("DELETE FROM " + ((EntityType) p.getItemType()).getTable() + " WHERE fid = ?", id);
                }
            }
            Database.execute("DELETE FROM " + type.getTable() + " WHERE " + type.getPkColumn() + " = ?", id);
        }
        return ids.size();
    }
}
