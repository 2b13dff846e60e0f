// Stand-in for the finance base module: one common assist of an account table.
package kd.fi.bd.vo;

import java.util.Objects;

public class CommonAssist {
    /** The field key, comassist1, comassist2, ... by position in the table. */
    public final String key;
    /** The id of the base-data entity the assist takes its values from. */
    public final String valueSource;
    public final String name;
    public final boolean isBalanced;

    public CommonAssist(String key, String valueSource, String name, boolean isBalanced) {
        this.key = key;
        this.valueSource = valueSource;
        this.name = name;
        this.isBalanced = isBalanced;
    }

    public String getLocaleName() {
        return name;
    }

    /** Two assists are the same when they have the same key and value source. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CommonAssist && key.equals(((CommonAssist) o).key)
                && Objects.equals(valueSource, ((CommonAssist) o).valueSource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, valueSource);
    }
}
