package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;

/**
 * Helpers for the assist (flex) dimensions of reports.
 */
public class FlexUtils {

    /**
     * Per flex filter item, the name of its assist type (the flex field when no type has it) and the entity its values
     * come from (null when none).
     */
    public static List<Tuple<String, String>> buildAssTypenameList(ReportQueryParam param) {
        List<Tuple<String, String>> list = new ArrayList<>();
        for (FilterItemInfo item : param.getFilter().getFlexFilterItems()) {
            DynamicObject type = QueryServiceHelper.queryOne("bd_asstacttype", "name, valuesource",
                    new QFilter("flexfield", "=", item.getPropName()).toArray());
            list.add(type == null ? Tuple.create(item.getPropName(), null)
                    : Tuple.create(type.getString("name"), StringUtils.trimToNull(type.getString("valuesource"))));
        }
        return list;
    }
}
