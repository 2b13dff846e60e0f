package kd.fi.gl.comassist.service;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.vo.CommonAssist;

/**
 * Services on common assists.
 */
public class ComAssistService {
    /**
     * The values of the assist's value source that the orgs may use (the base data each org sees),
     * read as the given field; empty when nothing restricts them: no orgs, or a value source that is
     * not base data controlled by org (it has no creating org).
     */
    public static Optional<List<Object>> getDataPermIds(CommonAssist assist, List<Long> orgIds, String field) {
        if (orgIds.isEmpty() || assist.valueSource == null
                || EntityMetadataCache.getDataEntityType(assist.valueSource).getProperty("createorg") == null) {
            return Optional.empty();
        }
        QFilter visible = BaseDataServiceHelper.getBaseDataFilter(assist.valueSource, orgIds.get(0));
        orgIds.stream().skip(1).forEach(org -> visible.or(BaseDataServiceHelper.getBaseDataFilter(assist.valueSource, org)));
        return Optional.of(QueryServiceHelper.query(assist.valueSource, field, visible.toArray()).stream()
                .map(row -> row.get(field)).collect(Collectors.toList()));
    }
}
