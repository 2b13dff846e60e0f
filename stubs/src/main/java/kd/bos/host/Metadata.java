// Stand-in for the host platform: reads the application's metadata (src/main/resources/metadata.json).
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public final class Metadata {
    private static JSONObject json;
    private static final Map<String, MainEntityType> ENTITIES = new LinkedHashMap<>();

    private Metadata() {
    }

    /** The whole metadata file. */
    public static synchronized JSONObject json() {
        if (json == null) {
            try (InputStream in = Metadata.class.getResourceAsStream("/metadata.json")) {
                json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("metadata.json", e);
            }
            JSONObject entities = json.getJSONObject("entities");
            for (String id : entities.keySet()) {
                ENTITIES.put(id, build(id, entities.getJSONObject(id)));
            }
        }
        return json;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The entity type of an entity id; null when the metadata has no such entity. */
    public static MainEntityType entity(String id) {
        json();
        return ENTITIES.get(id);
    }

    public static Map<String, MainEntityType> entities() {
        json();
        return ENTITIES;
    }

    /** The section of the metadata for a form, list or report id, or null. */
    public static JSONObject form(String id) {
        JSONObject forms = json().getJSONObject("forms");
        return forms == null ? null : forms.getJSONObject(id);
    }

    /** The type of a form's data: its fields and entry entities, as an entity without tables. */
    public static MainEntityType formType(String id) {
        return build(id, form(id));
    }

    private static MainEntityType build(String id, JSONObject def) {
        String table = def.getString("table");
        MainEntityType type = def.getBooleanValue("basedata") ? new BasedataEntityType(id, table) : new MainEntityType(id, table);
        type.addProperty(new DynamicProperty("id", def.containsKey("pk") ? def.getString("pk") : "fid", "long"));
        addFields(type, def.getJSONObject("fields"));
        JSONObject entries = def.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                JSONObject entryDef = entries.getJSONObject(key);
                EntityType entry = new EntityType(key, entryDef.getString("table"));
                entry.setParent(type);
                entry.addProperty(new DynamicProperty("id", "fentryid", "long"));
                entry.addProperty(new DynamicProperty("seq", "fseq", "int"));
                addFields(entry, entryDef.getJSONObject("fields"));
                DynamicProperty collection = new DynamicProperty(key, null, "entry");
                collection.setItemType(entry);
                type.addProperty(collection);
            }
        }
        return type;
    }

    /**
     * Each field is "column type", or only "type" for a field that is not stored; the type is long,
     * int, text, bool, decimal, date or an entity id.
     */
    private static void addFields(EntityType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String name : fields.keySet()) {
            String[] def = fields.getString(name).trim().split("\\s+");
            type.addProperty(new DynamicProperty(name, def.length > 1 ? def[0] : null, def[def.length - 1]));
        }
    }
}
