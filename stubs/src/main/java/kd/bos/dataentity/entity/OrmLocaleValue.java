// Stand-in for the host platform: a text in several languages, by language code.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class OrmLocaleValue extends HashMap<String, String> {
}
