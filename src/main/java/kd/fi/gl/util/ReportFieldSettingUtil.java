/*
 * Reads the current user's saved extra columns for one report from gl_rptfieldsetting and turns
 * each stored row into a ReportColumn carrying its field key, caption and field type.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The extra columns users set for reports ({@code gl_rptfieldsetting}).
 */
public class ReportFieldSettingUtil {

    /** The current user's extra columns of the report, in their order. */
    public static List<ReportColumn> createCustomColumns(String reportEntity) {
        List<ReportColumn> columns = new ArrayList<>();
        // The filter matches both the report entity and the current user id, and the rows are
        // sorted by id, so columns come out in the order their settings were stored; a user with
        // no settings gets an empty list.
        for (DynamicObject setting : QueryServiceHelper.query("gl_rptfieldsetting", "fieldkey, name, fieldtype",
                new QFilter("report", "=", reportEntity).and("user", "=", RequestContext.get().getCurrUserId()).toArray(), "id")) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(setting.getString("fieldkey"));
            column.setCaption(setting.getString("name"));
            column.setFieldType(setting.getString("fieldtype"));
            columns.add(column);
        }
        return columns;
    }
}
