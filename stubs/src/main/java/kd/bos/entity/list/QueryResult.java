// Stand-in for the host platform: the rows of a list page and how many rows the query has in all.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private final DynamicObjectCollection collection;
    private final int dataCount;

    public QueryResult(DynamicObjectCollection collection, int dataCount) {
        this.collection = collection;
        this.dataCount = dataCount;
    }
}
