// Stand-in for the host platform: base data visible to an org.
package kd.bos.servicehelper.basedata;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {
    /** The base data an org sees: the rows that org created. */
    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /**
     * The rows that match the filter (those the org sees, when the entity has a creating org), as valid
     * at the date. Where the entity keeps versions (rows sharing a masterid, each valid from begindate
     * to enddate), each row found stands for its master: it shows the version valid at the date under
     * the master's id, and is left out when none is.
     */
    public static DynamicObjectCollection queryBaseDataByDate(String entity, Long orgId, QFilter filter, String selectFields, Date date) {
        MainEntityType type = Orm.type(entity);
        QFilter visible = type.getProperty("createorg") == null ? null : getBaseDataFilter(entity, orgId);
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, selectFields, new QFilter[]{filter, visible});
        if (type.getProperty("masterid") == null || type.getProperty("begindate") == null) {
            return rows;
        }
        DynamicObjectCollection valid = new DynamicObjectCollection(rows.getDynamicObjectType());
        for (DynamicObject row : rows) {
            DynamicObject version = QueryServiceHelper.queryOne(entity, selectFields, new QFilter[]{
                    new QFilter("masterid", "=", row.get("id")), new QFilter("begindate", "<=", date), new QFilter("enddate", ">=", date)});
            if (version != null) {
                version.set("id", row.get("id"));
                valid.add(version);
            }
        }
        return valid;
    }
}
