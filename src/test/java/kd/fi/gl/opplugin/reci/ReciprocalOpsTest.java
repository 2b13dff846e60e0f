/*
 * Drives the reciprocal-account operations on a seeded database: a balance import through the host
 * runner, and the end-initialization and undo operations in-process through the operation service.
 * The import test checks both the runner's printed outcome and the table contents afterwards. The
 * operate helper builds one unsaved gl_initacccurrent row per account and returns only the
 * validator messages, so each end or undo step reads its refusals from that list. operate does not
 * seed anything, so the test that uses it resets and reseeds the database itself, and every later
 * step sees what the earlier ones left.
 */
package kd.fi.gl.opplugin.reci;

import static kd.fi.gl.init.ReciprocalInitEndInitPluginTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Database;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The reciprocal operations on src/test/resources/reciendinit.sql. */
public class ReciprocalOpsTest {
    private static final String SEED = "src/test/resources/reciendinit.sql";

    @Test
    public void importReplacesTheRecordsOfEachBalanceRow() throws Exception {
        // Host.run seeds from SEED and prints the overall success, the ids done and one error line
        // per failing id; 902 fails on account 1001 while 901 and 903 go through, so the run as a
        // whole reports false.
        assertEquals("success: false\ndone: [901, 903]\nerror: 1001 Cash：不是往来科目。\n", Host.run("--seed", SEED,
                "op", "gl_balance", "importbal", "901", "902", "903", "var:org=1", "var:bookstype=2", "var:period=202603"));
        // 801 (account 11) and 802 (21, group 101) are replaced by the balances of 901 and 903.
        assertEquals(Arrays.asList("11 | 0 | 1 | 100 | 100", "21 | 101 | 1 | -80 | -80"), rows("select faccountid, fassgrpid,"
                + " fcurrencyid, famountfor, famount from t_gl_initacccurrent where fid not in (801, 802) order by faccountid"));
        // Two rows in all: with the previous query, which excludes 801 and 802, this shows that
        // neither old row survives and no new row is doubled.
        assertEquals(Arrays.asList("2"), rows("select count(*) from t_gl_initacccurrent"));
    }

    /**
     * periods is a JSON map from account id to period id, sent as accountToPeriodMap next to org 1
     * and book type 2; each row gets its account loaded from bd_accountview. The messages keep the
     * order of the accounts passed, which the callers rely on when they index them, and an empty
     * list means the validator raised nothing.
     */
    private static List<String> operate(String operation, String periods, long... accounts) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("org", "1");
        option.setVariableValue("bookstype", "2");
        option.setVariableValue("accountToPeriodMap", periods);
        DynamicObject[] rows = new DynamicObject[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            rows[i] = BusinessDataServiceHelper.newDynamicObject("gl_initacccurrent");
            rows[i].set("account", BusinessDataServiceHelper.loadSingle(accounts[i], "bd_accountview"));
        }
        return OperationServiceHelper.executeOperate(operation, "gl_initacccurrent", rows, option).getValidateResult().getMessages();
    }

    @Test
    public void endAndUndoRefuseAccountsWithoutTheCurrentPeriodOrAlreadyEnded() {
        // Rebuilt here because operate works on whatever the database holds and does not seed it.
        Database.reset();
        Database.runScript(SEED);
        // Account 11 maps to period 0 and 21 to 202602, and the two messages come back in the
        // order 11, 21.
        List<String> errors = operate("endinit", "{\"11\":\"0\",\"21\":\"202602\"}", 11, 21);
        assertTrue(errors.get(0), errors.get(0).startsWith("1122Receivables") && errors.get(0).contains("没有设置初始化期间"));
        assertTrue(errors.get(1), errors.get(1).startsWith("2202Payables") && errors.get(1).contains("不是账簿当前期间"));
        errors = operate("antiendinit", "{\"23\":\"0\"}", 23);
        assertTrue(errors.get(0), errors.get(0).startsWith("2241Other payables") && errors.get(0).contains("没有设置初始化期间"));
        // 23 passes the validator (no balance, no records) but has ended already: the whole operation fails.
        errors = operate("endinit", "{\"23\":\"202603\", \"11\":\"202603\"}", 23, 11);
        // Two accounts were sent but only one message comes back: the failure for 23 stands for
        // the whole operation, and 11 gets no message of its own.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).endsWith("2241 Other payables：往来初始化已结束。"));
        // The failed run recorded nothing, so the state table still holds two rows and neither 23
        // nor 11 was added.
        assertEquals(Arrays.asList("2"), rows("select count(*) from t_gl_reciprocalstate"));
        // Until the book ends its own initialization, balances are not compared.
        Database.execute("update t_gl_accountbook set fisendinit = '0'");
        assertEquals(Arrays.asList(), operate("endinit", "{\"21\":\"202603\"}", 21));
        // Account 21 now has a state row that ends at the period sent for it.
        assertEquals(Arrays.asList("21 | 202603"), rows("select faccountid, fendinitperiodid from t_gl_reciprocalstate where faccountid = 21"));
    }
}
