// Stand-in for the host platform: the objects a list export has queried.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent {
    private final DynamicObject[] queryValues;

    public AfterQueryOfExportEvent(DynamicObject[] queryValues) {
        this.queryValues = queryValues;
    }

    public DynamicObject[] getQueryValues() {
        return queryValues;
    }
}
