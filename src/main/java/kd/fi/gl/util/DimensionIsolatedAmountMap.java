/*
 * Accumulates BigDecimal amounts separately for each dimension key and compares two such
 * containers. accumulate adds into a key's running total and sum adds all totals. differenceWith
 * reports the first mismatch it finds as the key, the left amount and the right amount, with
 * amounts compared by numeric value so that scale is ignored.
 */
package kd.fi.gl.util;

import com.google.common.base.Equivalence;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Triple;

/**
 * <p>按自定义维度分别累计金额的容器</p>
 *
 * @param <K> 维度类型，请务必自行处理equals及hash
 */
public class DimensionIsolatedAmountMap<K> {
    /**
     * The key type's equals and hashCode decide which amounts share a total; iteration follows
     * first-accumulation order.
     */
    private final Map<K, BigDecimal> map = new LinkedHashMap<>(8);

    public void accumulate(K dimension, BigDecimal amount) {
        // The first amount for a key is stored as given, and later ones are added to it: 10 then
        // 2.5 gives 12.5.
        map.compute(dimension, (k, v) -> v == null ? amount : v.add(amount));
    }

    public BigDecimal sum() {
        // An empty container sums to zero.
        return map.values().stream()
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);
    }

    /**
     * 先按维度 K 比较“键”，相同时再按 BigDecimal 比较“值”<br/>
     * 依次取仅在左侧存在、仅在右侧存在、两侧值不相等的第一个维度，
     * 返回的Triple为维度、左侧金额、右侧金额，缺失一侧的金额为0<br/>
     *
     * @param rightMap 被比较的右侧维度金额容器
     * @return 比较结果，如果比较双方相等，将返回Optional.empty()
     */
    public Optional<Triple<K, BigDecimal, BigDecimal>> differenceWith(
            DimensionIsolatedAmountMap<K> rightMap) {
        // Values are matched through BigDecimalEquivalence, so 1.50 on one side and 1.5 on the
        // other count as equal.
        MapDifference<K, BigDecimal> mapDifference = Maps.difference(map, rightMap.map,
                new BigDecimalEquivalence());
        if (mapDifference.areEqual()) {
            return Optional.empty();
        }
        Iterator<Map.Entry<K, BigDecimal>> iterator;
        if ((iterator = mapDifference.entriesOnlyOnLeft().entrySet().iterator()).hasNext()) {
            Map.Entry<K, BigDecimal> next = iterator.next();
            return Optional.of(Triple.of(next.getKey(), next.getValue(), BigDecimal.ZERO));
        }
        if ((iterator = mapDifference.entriesOnlyOnRight().entrySet().iterator()).hasNext()) {
            Map.Entry<K, BigDecimal> next = iterator.next();
            return Optional.of(Triple.of(next.getKey(), BigDecimal.ZERO, next.getValue()));
        }
        // Reaching this point means the maps differ but neither has keys the other lacks, so
        // entriesDiffering holds at least one entry.
        Map.Entry<K, MapDifference.ValueDifference<BigDecimal>> next = mapDifference.entriesDiffering().entrySet()
                .iterator().next();
        return Optional.of(
                Triple.of(next.getKey(), next.getValue().leftValue(), next.getValue().rightValue()));
    }

    private static class BigDecimalEquivalence extends Equivalence<BigDecimal> {
        @Override
        protected boolean doEquivalent(BigDecimal b1, BigDecimal b2) {
            // compareTo ignores scale, unlike BigDecimal.equals, which would treat 2.0 and 2.00 as
            // different.
            return b1.compareTo(b2) == 0;
        }

        @Override
        protected int doHash(BigDecimal bigDecimal) {
            return bigDecimal.hashCode();
        }
    }
}
