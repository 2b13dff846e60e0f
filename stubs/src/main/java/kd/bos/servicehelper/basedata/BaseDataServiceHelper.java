// Stand-in for the host platform: base data visible to an org.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** The base data an org sees: the rows that org created. */
    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
