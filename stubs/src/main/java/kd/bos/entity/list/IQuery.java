// Stand-in for the host platform: a list query that a data provider hands its query builder to.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IQuery {
    /** The entity types the rows are built from (the listed entity's). */
    void setDataEntityTypes(List<MainEntityType> types);

    /** The rows of the page the query builder asks for. */
    DynamicObjectCollection getData(QueryBuilder builder);

    /** The result of the last getData, or null before the first. */
    QueryResult getQueryResult();
}
