package kd.fi.gl.model.schema;

import kd.bos.orm.query.QFilter;

/**
 * The voucher's dimension fields, each with its property path from the voucher.
 */
public class VoucherSchema {

    public static final VoucherSchema instance = new VoucherSchema();

    public final Field org = new Field("org");
    public final Field bookType = new Field("booktype");
    public final Field currency = new Field("entries.currency");
    public final Field unit = new Field("entries.measureunit");
    public final Field period = new Field("period");

    private VoucherSchema() {
    }

    /**
     * A voucher field and its full property name.
     */
    public static class Field {
        private final String fullName;

        private Field(String fullName) {
            this.fullName = fullName;
        }

        public String toFullName() {
            return fullName;
        }

        public QFilter toFilter(String cp, Object value) {
            return new QFilter(fullName, cp, value);
        }
    }
}
