/*
 * Tests DimensionIsolatedAmountMap, which sums BigDecimal amounts per key and compares two maps.
 * of builds a map from alternating keys and amounts, parsing each amount from its text.
 */
package kd.fi.gl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.Test;

public class DimensionIsolatedAmountMapTest {
    private static DimensionIsolatedAmountMap<String> of(Object... dimAmounts) {
        DimensionIsolatedAmountMap<String> map = new DimensionIsolatedAmountMap<>();
        for (int i = 0; i < dimAmounts.length; i += 2) {
            map.accumulate((String) dimAmounts[i], new BigDecimal(dimAmounts[i + 1].toString()));
        }
        return map;
    }

    @Test
    public void accumulatesAndSumsPerDimension() {
        // a gets 5 + 3 and b gets 2.5, giving 10.5.
        assertEquals(new BigDecimal("10.5"), of("a", "5", "b", "2.5", "a", "3").sum());
        assertEquals(BigDecimal.ZERO, of().sum());
    }

    @Test
    public void differenceWithReportsLeftOnlyThenRightOnlyThenDiffering() {
        // 1.0 and 1.00 compare equal, so scale is ignored.
        assertFalse(of("a", "1.0").differenceWith(of("a", "1.00")).isPresent());
        // A key found only on the left is reported first, as (b, 2, 0), even though a and c also
        // differ.
        assertEquals(Triple.of("b", new BigDecimal("2"), BigDecimal.ZERO),
                of("a", "1", "b", "2").differenceWith(of("a", "9", "c", "3")).get());
        // With no left-only key, a right-only key comes next, with zero on the left.
        assertEquals(Triple.of("c", BigDecimal.ZERO, new BigDecimal("3")),
                of("a", "1").differenceWith(of("a", "9", "c", "3")).get());
        // A differing amount is reported only when both maps have the same keys.
        assertEquals(Triple.of("a", new BigDecimal("1"), new BigDecimal("9")),
                of("a", "1").differenceWith(of("a", "9")).get());
    }
}
