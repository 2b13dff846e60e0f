// Stand-in for the finance base module: system properties (the runner's --prop values).
package kd.fi.bd.service.balance;

import kd.bos.host.Host;

public class AppHelper {
    public static String getSystemProperty(String key, String defaultValue) {
        return Host.property(key, defaultValue);
    }
}
