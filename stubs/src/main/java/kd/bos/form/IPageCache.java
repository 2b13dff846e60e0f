// Stand-in for the host platform: the values a page keeps between requests.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    /** The id of the page, its own for each open form. */
    String getPageId();
}
