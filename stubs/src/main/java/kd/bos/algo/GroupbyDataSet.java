// Stand-in for the host platform: a grouping being set up.
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet sum(String field);

    DataSet finish();
}
