/*
 * Deletes the reciprocal ledger rows (gl_acccurrent) and the ended-state rows (gl_reciprocalstate)
 * of the operation's accounts in one book. Each account is matched by its master id, and the book
 * by the operation's org and bookstype variables.
 */
package kd.fi.gl.opplugin.reci;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * Reopens the reciprocal initialization of the accounts that passed ReciprocalAntiInitValidator: their
 * reciprocal ledger rows and their ended state are removed.
 */
public class ReciprocalAntiEndInitOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<Long> masterIds = new ArrayList<>();
        for (DynamicObject row : e.getDataEntities()) {
            // Master ids, not account ids, because both tables store the account's master id.
            masterIds.add(row.getDynamicObject("account").getLong("masterid"));
        }
        // Each variable must hold a number: parseLong throws on null or any other text, and then
        // nothing is deleted. The same filter array serves both deletes.
        QFilter[] filters = {new QFilter("org", "=", Long.parseLong(getOption().getVariableValue("org"))),
                new QFilter("booktype", "=", Long.parseLong(getOption().getVariableValue("bookstype"))),
                new QFilter("account", "in", masterIds)};
        DeleteServiceHelper.delete("gl_acccurrent", filters);
        DeleteServiceHelper.delete("gl_reciprocalstate", filters);
    }
}
