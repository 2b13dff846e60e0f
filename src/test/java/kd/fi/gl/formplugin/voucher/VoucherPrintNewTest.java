package kd.fi.gl.formplugin.voucher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import kd.bos.host.Host;

/** Voucher 501 printed through the runner on src/test/resources/voucherprint.sql. */
public class VoucherPrintNewTest {
    private static final String GROUP = "C1 New Name\\nR1 North";

    /** Prints voucher 501 as the user, after the seed and the SQL given. */
    private static String print(long user, String... sql) throws Exception {
        File extra = File.createTempFile("voucherprint", ".sql");
        extra.deleteOnExit();
        Files.write(extra.toPath(), String.join(";\n", sql).getBytes(StandardCharsets.UTF_8));
        return Host.run("--seed", "src/test/resources/voucherprint.sql", "--seed", extra.getPath(), "--user", String.valueOf(user),
                "print", "gl_voucherprint", "501");
    }

    /** The values of a field, one per printed entry row. */
    private static List<String> col(String out, String key) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile(" " + Pattern.quote(key) + "=(.*?)(?= [\\w.]+=|\\n)").matcher(out);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    @Test
    public void printsEachEntryWithRoundedAmountsAndItsAssistGroup() throws Exception {
        String out = print(0);
        assertEquals("gl_voucher 501", out.split("\n")[0]);
        assertEquals(asList("1", "2", "3", "4"), col(out, "seq"));
        // Check items in the account's order (customer, then region), the customer's name as of the booked date.
        assertEquals(asList(GROUP, GROUP, "", ""), col(out, "assgrp"));
        // Half up: local amounts to the voucher's USD (2 places), original ones to the entry's currency.
        assertEquals(asList("$50.00 USD", "$30.01 USD", "$0.00 USD", "$0.00 USD"), col(out, "debitlocal"));
        assertEquals(asList("$50.00 USD", "$30.01 USD", "KD10.445 KWD", "$0.00 USD"), col(out, "oriamount"));
    }

    @Test
    public void assistNamesAreThoseValidAtTheBookedDate() throws Exception {
        String out = print(0, "UPDATE t_gl_voucher SET fbookeddate = '2025-06-30'");
        assertEquals(asList("C1 Old Name\\nR1 North", "C1 Old Name\\nR1 North", "", ""), col(out, "assgrp"));
    }

    @Test
    public void summaryModesExcludeZeroAndTheOldSetting() throws Exception {
        // User 7: by account, the first entry's other fields kept, assist group and cash-flow item cleared;
        // the zero entry left out, seq renumbered.
        String out = print(7);
        assertEquals(asList("A", "C"), col(out, "edescription"));
        assertEquals(asList("1", "2"), col(out, "seq"));
        assertEquals(asList("$80.01 USD", "$0.00 USD"), col(out, "debitlocal"));
        assertEquals(asList("", ""), col(out, "assgrp"));
        assertEquals(asList("", ""), col(out, "maincfitem.number"));
        // User 9, the old setting "2": by account and assist group, which stays; zero rows print.
        out = print(9);
        assertEquals(asList("A", "C", "D"), col(out, "edescription"));
        assertEquals(asList(GROUP, "", ""), col(out, "assgrp"));
        assertEquals("$80.01 USD", col(out, "debitlocal").get(0));
        // User 8: by account and cash-flow item; the assist group is cleared.
        out = print(8);
        assertEquals(asList("A", "B", "C", "D"), col(out, "edescription"));
        assertEquals(asList("", "", "", ""), col(out, "assgrp"));
        assertEquals(asList("CF1", "CF2", "", ""), col(out, "maincfitem.number"));
    }
}
