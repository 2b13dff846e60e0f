package kd.fi.gl.voucher.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.wrap.DynWrapper;

/**
 * Base data that keeps assists (an account's check items, a cash-flow item's assists): its assist
 * types by flex field, and the flex fields an entry must fill.
 */
public class FlexOwnerWrapper extends DynWrapper {
    private final Map<String, DynamicObject> flexTypes = new LinkedHashMap<>();
    private final List<String> requiredFlexs = new ArrayList<>();

    protected FlexOwnerWrapper(DynamicObject dyn, String assistEntry, String typeKey) {
        super(dyn);
        for (DynamicObject row : dyn.getDynamicObjectCollection(assistEntry)) {
            DynamicObject type = row.getDynamicObject(typeKey);
            if (type != null) {
                flexTypes.put(type.getString("flexfield"), type);
                if (row.getBoolean("isrequire")) {
                    requiredFlexs.add(type.getString("flexfield"));
                }
            }
        }
    }

    /** Assist values as JSON (flex field to value id); blank gives none. */
    public static JSONObject parse(String json) {
        return StringUtils.isBlank(json) ? new JSONObject() : JSON.parseObject(json);
    }

    public List<String> getRequiredFlexs() {
        return requiredFlexs;
    }

    public boolean isAssist() {
        return !flexTypes.isEmpty();
    }

    /** The assist type (bd_asstacttype) of the flex field, or null when this data does not keep it. */
    public DynamicObject getFlexType(String flexField) {
        return flexTypes.get(flexField);
    }

    /** The name of the first required assist that has no value in the JSON. */
    public Optional<String> missingFlex(String json) {
        JSONObject values = parse(json);
        return requiredFlexs.stream().filter(f -> values.getLongValue(f) == 0L)
                .map(f -> flexTypes.get(f).getString("name")).findFirst();
    }
}
