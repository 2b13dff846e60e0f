package kd.fi.gl.constant;

public class GLField {
    /**
     * The id companion of a reference field: "period" gives "period_id".
     */
    public static String id_(String field) {
        return field + "_id";
    }
}
