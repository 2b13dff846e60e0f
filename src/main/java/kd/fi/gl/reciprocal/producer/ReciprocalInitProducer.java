/*
 * Splits the parameter's rows into batches and puts one Callable per batch onto the blocking queue
 * it shares with a consumer; endInit runs only when a taker calls that task. The shared isAbort
 * flag stops queuing between batches. run always ends by telling the consumer that producing has
 * finished, so setConsumer must come before run. The producer and its tasks report into one error
 * list, and the parameter's account-to-period map must be filled before any task runs.
 */
package kd.fi.gl.reciprocal.producer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.threads.Consumer;

/**
 * Queues one task per batch of accounts whose reciprocal initialization ends. A task records each
 * account's end period in gl_reciprocalstate and builds its reciprocal ledger (gl_acccurrent): one
 * row per initialization record, in the end period, and one per voucher entry on the account from
 * the end period on. It gives the number of voucher entries it handled.
 */
public class ReciprocalInitProducer implements Runnable {
    /**
     * With 25 rows the tasks get 10, 10 and 5 accounts.
     */
    private static final int BATCH = 10;
    /** The expiry of a row version that is still current. */
    private static final Date CURRENT = Timestamp.valueOf("2999-12-31 00:00:00");
    /**
     * Selects one row per voucher entry. The aliases voucherid, voucherentry, bizdate, biznum and
     * description equal the gl_acccurrent field names, so endInit copies them by the same key; the
     * debit and credit pairs give the net amounts.
     */
    private static final String VOUCHER_ENTRY = "id voucherid, period, bizdate, entries.id voucherentry, entries.assgrp assgrp,"
            + " entries.currency currency, entries.debitori debitori, entries.creditori creditori, entries.debitlocal debitlocal,"
            + " entries.creditlocal creditlocal, entries.businessnum biznum, entries.edescription description";

    /**
     * Shared with the consumer; put waits while the queue has no room, so queuing keeps to the
     * consumer's pace.
     */
    private final BlockingQueue<Callable> taskQueue;
    private final String taskIdentifier;
    /**
     * Read before each batch and set here on interrupt, so either side can stop the run.
     */
    private final AtomicBoolean isAbort;
    private final ReciprocalInitParam param;
    /**
     * Synchronized because tasks add to it from the threads that run them, while the producer may
     * add too.
     */
    private final List<String> errorList = Collections.synchronizedList(new ArrayList<>());
    private Consumer consumer;

    public ReciprocalInitProducer(BlockingQueue<Callable> taskQueue, String taskIdentifier, AtomicBoolean isAbort,
                                  ReciprocalInitParam param) {
        this.taskQueue = taskQueue;
        this.taskIdentifier = taskIdentifier;
        this.isAbort = isAbort;
        this.param = param;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    /** The errors of the producer and of the tasks. */
    public List<String> getErrorList() {
        return errorList;
    }

    @Override
    public void run() {
        try {
            // Consecutive batches of the rows in their order; with no rows nothing is queued, yet
            // the consumer is still told that producing has finished.
            for (List<DynamicObject> batch : Lists.partition(param.getRows(), BATCH)) {
                if (isAbort.get()) {
                    break;
                }
                // Only the task is queued here; its result is the number of voucher entries its
                // batch handled.
                taskQueue.put((Callable<Integer>) () -> endInit(batch));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the throw cleared, and sets isAbort so others
            // reading the flag stop too.
            Thread.currentThread().interrupt();
            isAbort.set(true);
            errorList.add(String.format(ResManager.loadKDString("%s已中断",
                    "ReciprocalInitProducer_0", GLApp.instance.oppluginModule(), new Object[0]), taskIdentifier));
        } finally {
            // In finally, so the consumer hears of the end after success, abort or interrupt
            // alike.
            consumer.finishProducing();
        }
    }

    private int endInit(List<DynamicObject> rows) {
        AccountBookInfo book = param.getBook();
        int entryCount = 0;
        for (DynamicObject row : rows) {
            DynamicObject account = row.getDynamicObject("account");
            long masterId = account.getLong("masterid");
            // The map is keyed by account id, while the tables below use the master id; an account
            // with no entry in the map throws NullPointerException on unboxing.
            long periodId = param.getAccountToPeriodMap().get(account.getLong("id"));
            QFilter bookFilter = new QFilter("org", "=", book.getOrgId()).and("booktype", "=", book.getBookTypeId());
            // An account that already has a state row is reported and skipped, so its records are
            // never written to the ledger twice.
            if (QueryServiceHelper.exists("gl_reciprocalstate", new QFilter[]{bookFilter, new QFilter("account", "=", masterId)})) {
                errorList.add(String.format(ResManager.loadKDString("%1$s %2$s：往来初始化已结束。",
                        "ReciprocalInitProducer_1", GLApp.instance.oppluginModule(), new Object[0]),
                        account.getString("number"), account.getString("name")));
                continue;
            }
            List<DynamicObject> ledger = new ArrayList<>();
            // Each init record becomes one ledger row in the end period, keeping its own foreign
            // and local amounts.
            for (DynamicObject init : QueryServiceHelper.query("gl_initacccurrent", "assgrp, currency, amountfor, amount",
                    new QFilter[]{bookFilter, new QFilter("account.masterid", "=", masterId)})) {
                ledger.add(ledgerRow(account, periodId, init, init.getBigDecimal("amountfor"), init.getBigDecimal("amount")));
            }
            // Only entries on the account's master id in the end period or later; each ledger row
            // keeps its entry's own period.
            List<DynamicObject> entries = QueryServiceHelper.query("gl_voucher", VOUCHER_ENTRY, new QFilter[]{bookFilter,
                    new QFilter("period", ">=", periodId), new QFilter("entries.account.masterid", "=", masterId)});
            for (DynamicObject entry : entries) {
                // Net amounts: an entry with debit 100 and credit 30 gives 70, and one with credit
                // 50 only gives -50, the same sign rule as the init records.
                DynamicObject ledgerRow = ledgerRow(account, entry.getLong("period"), entry,
                        entry.getBigDecimal("debitori").subtract(entry.getBigDecimal("creditori")),
                        entry.getBigDecimal("debitlocal").subtract(entry.getBigDecimal("creditlocal")));
                for (String key : new String[]{"voucherid", "voucherentry", "bizdate", "biznum", "description"}) {
                    ledgerRow.set(key, entry.get(key));
                }
                ledger.add(ledgerRow);
            }
            // The state row goes into the same save call as the ledger rows, so the account is
            // marked ended together with its ledger.
            DynamicObject state = BusinessDataServiceHelper.newDynamicObject("gl_reciprocalstate");
            state.set("org", book.getOrgId());
            state.set("booktype", book.getBookTypeId());
            state.set("account", masterId);
            state.set("endinitperiod", periodId);
            ledger.add(state);
            SaveServiceHelper.save(ledger.toArray(new DynamicObject[0]));
            // Counts voucher entries only; init records and skipped accounts add nothing.
            entryCount += entries.size();
        }
        return entryCount;
    }

    /** A current, not written-off ledger row of the account; amounts are debit minus credit. */
    private DynamicObject ledgerRow(DynamicObject account, long periodId, DynamicObject source, BigDecimal amountFor, BigDecimal amount) {
        AccountBookInfo book = param.getBook();
        // The balance fields start equal to the amounts, the same form
        // ReciprocalDataRepairUtil.doUnWriteOffByAcctIds restores along with status "0".
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("gl_acccurrent");
        row.set("org", book.getOrgId());
        row.set("booktype", book.getBookTypeId());
        row.set("period", periodId);
        row.set("accounttable", account.get(GLField.id_("accounttable")));
        row.set("account", account.getLong("masterid"));
        row.set("assgrp", source.get("assgrp"));
        row.set("currency", source.get("currency"));
        row.set("amountfor", amountFor);
        row.set("amountbalfor", amountFor);
        row.set("amount", amount);
        row.set("amountbal", amount);
        row.set("status", "0");
        row.set("createtime", new Date());
        row.set("uneffectivedate", CURRENT);
        return row;
    }
}
