// Stand-in for the host platform: resource texts; gives back the text it is passed.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
