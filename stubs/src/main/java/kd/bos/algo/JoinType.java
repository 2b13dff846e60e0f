// Stand-in for the host platform: join kinds of DataSet.join.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}
