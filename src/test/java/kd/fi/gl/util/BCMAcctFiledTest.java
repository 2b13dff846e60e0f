/*
 * Builds a one-row balance DataSet and evaluates five fetch-type codes from BCMAcctFiled against
 * it. Each code is looked up in the account map first and in the balance map otherwise. The
 * assertions pin the result of each code for a credit-direction row.
 */
package kd.fi.gl.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class BCMAcctFiledTest {
    @Test
    public void fetchTypeExpressionsComputeOnBalanceRows() {
        String[] cols = {"dc", "beginlocal", "endlocal", "yeardebitlocal", "yearcreditlocal", "debitlocal", "creditlocal"};
        DataType[] types = new DataType[cols.length];
        Arrays.fill(types, DataType.BigDecimalType);
        types[0] = DataType.StringType;
        // Direction -1; begin 100, end 500, year debit 300, year credit 100, period debit 40,
        // period credit 10.
        DataSet balances = Algo.create("test").createDataSetBuilder(new RowMeta(cols, types))
                .append(new Object[]{"-1", dec(100), dec(500), dec(300), dec(100), dec(40), dec(10)}).build();
        String[] codes = {"C", "CY", "DFCY", "FS", "JF"};
        String[] items = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            String expr = BCMAcctFiled.getFetchTypeAcct().get(codes[i]);
            items[i] = expr != null ? expr : BCMAcctFiled.getFetchTypeBalance().get(codes[i]);
        }
        // The results are read back by code name, so each expression has to alias its result with
        // its own code.
        Row row = balances.select(items).next();
        // compareTo, not equals, so the scale of the computed value does not matter.
        assertEquals(0, dec(-100).compareTo(row.getBigDecimal("C")));
        assertEquals(0, dec(-300).compareTo(row.getBigDecimal("CY")));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("DFCY")));
        // For example, (40 − 10) signed by direction -1 gives -30.
        assertEquals(0, dec(-30).compareTo(row.getBigDecimal("FS")));
        assertEquals(0, dec(40).compareTo(row.getBigDecimal("JF")));
    }

    private static BigDecimal dec(long v) {
        return BigDecimal.valueOf(v);
    }
}
