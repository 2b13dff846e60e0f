/*
 * Checks the voucher period against the account book found by org and book type, then checks that
 * the booked date falls within that period. It queries the book on each call. The first failing
 * condition decides the result.
 */
package kd.fi.gl.voucher.validate.bill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The voucher's period is its book's current period or a later one, and the booked date lies in it. */
public class PeriodValidator implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "curperiod",
                new QFilter("org", "=", voucher.getOrgId()).and("bookstype", "=", voucher.getBookTypeId()).toArray());
        DynamicObject period = voucher.getVchDynWrapper().getDyn().getDynamicObject("period");
        Date booked = voucher.getVchDynWrapper().getDyn().getDate("bookeddate");
        // A missing book or period also fails here, and the period id is compared as a number with
        // the book's curperiod, so it must not be the smaller one.
        if (book == null || period == null || period.getLong("id") < book.getLong("curperiod")) {
            return ValidateResult.create().setErrorMsg(ResManager.loadKDString("凭证期间不能早于账簿的当前期间",
                    "PeriodValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
        }
        // Both bounds are inclusive: a booked date equal to begindate or enddate passes, while a
        // null booked date fails.
        return ValidateResult.check(booked != null && !booked.before(period.getDate("begindate")) && !booked.after(period.getDate("enddate")),
                ResManager.loadKDString("记账日期不在凭证期间内", "PeriodValidator_1", GLApp.instance.oppluginModule(), new Object[0]));
    }
}
