package kd.fi.gl.reciprocal.datarepair.util;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Helpers of the reciprocal ledger (t_gl_acccurrent) data repair: backup, un-write-off, log and
 * the check grid's columns.
 */
public class ReciprocalDataRepairUtil {

    /** The fields of a checked t_gl_acccurrent row (the aliases of the check queries), with their types. */
    private static final String[][] COLUMNS = {{"id", "long"}, {"org", "long"}, {"booktype", "long"},
            {"period", "long"}, {"accounttable", "long"}, {"account", "long"}, {"assgrp", "long"},
            {"currency", "long"}, {"amountfor", "decimal"}, {"amountbalfor", "decimal"}, {"localcurrency", "long"},
            {"amount", "decimal"}, {"amountbal", "decimal"}, {"bizdate", "date"}, {"expiredate", "date"},
            {"biznum", "text"}, {"description", "text"}, {"status", "text"}, {"voucherentry", "long"},
            {"sourcetype", "text"}, {"voucherid", "long"}};

    /**
     * Copies the rows of t_gl_acccurrent with these ids into a new table named after the time and
     * returns its name.
     */
    public static String backAcccurrentByIds(List<Long> ids, Date now) {
        String table = "t_gl_acccurrent_bak" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now);
        DB.execute(DBRoute.of("gl"), "create table " + table + " as select * from t_gl_acccurrent where 1 = 0", null);
        if (!ids.isEmpty()) {
            DB.execute(DBRoute.of("gl"), "insert into " + table + " select * from t_gl_acccurrent where fid in ("
                    + marks(ids) + ")", ids.toArray());
        }
        return table;
    }

    /** Puts the rows back to not written off: status "0" and the balances equal to the amounts. */
    public static void doUnWriteOffByAcctIds(List<Long> ids) {
        if (!ids.isEmpty()) {
            DB.execute(DBRoute.of("gl"), "update t_gl_acccurrent set fstatus = '0', famountbalfor = famountfor,"
                    + " famountbal = famount where fid in (" + marks(ids) + ")", ids.toArray());
        }
    }

    private static String marks(List<Long> ids) {
        return String.join(",", Collections.nCopies(ids.size(), "?"));
    }

    /** Saves one repair log: status "1" success, "0" failure with the error message. */
    public static void reciDataRepairLog(String checkType, Date date, String backupTable, String message, String status) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("gl_recidatarepairlog");
        log.set("checktype", checkType);
        log.set("repairtime", date);
        log.set("backuptable", backupTable);
        log.set("message", message);
        log.set("status", status);
        SaveServiceHelper.save(new DynamicObject[] {log});
    }

    /** Adds one column per field of a checked row to the columns and returns them. */
    public static List<AbstractReportColumn> getAccurrentColums(List<AbstractReportColumn> columns) {
        for (String[] field : COLUMNS) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(field[0]);
            column.setFieldType(field[1]);
            columns.add(column);
        }
        return columns;
    }
}
