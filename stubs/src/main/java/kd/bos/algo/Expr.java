// Stand-in for the host platform: the small expression language of data set filter, select and addField.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An expression over the columns of a row: literals, columns, {@code + - * /}, comparisons,
 * {@code AND OR NOT}, {@code in (...)} and {@code case when ... end}. Compiled once to a tree,
 * evaluated per row.
 */
public final class Expr {
    private interface Node {
        Object eval(Object[] row);
    }

    private static final List<String> KEYWORDS = Arrays.asList(
            "and", "or", "not", "in", "case", "when", "then", "else", "end", "as", "null", "true", "false");
    private static final List<String> COMPARISONS = Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=");

    private final Node node;
    private final DataType type;
    private final String name;

    private Expr(Node node, DataType type, String name) {
        this.node = node;
        this.type = type;
        this.name = name;
    }

    /** Compiles an expression over the columns of {@code meta}. */
    public static Expr compile(String text, RowMeta meta) {
        Parser p = new Parser(text, meta);
        Expr e = p.or();
        p.expectEnd();
        return e;
    }

    /** Compiles a select item: {@code expr}, {@code expr alias} or {@code expr as alias}. */
    public static Expr compileItem(String text, RowMeta meta) {
        Parser p = new Parser(text, meta);
        Expr e = p.or();
        String alias = p.alias();
        p.expectEnd();
        return new Expr(e.node, e.type, alias != null ? alias : e.name != null ? e.name : text.trim());
    }

    static Expr column(RowMeta meta, int index) {
        Field f = meta.getField(index);
        return new Expr(row -> row[index], f.getDataType(), f.getName());
    }

    public Object eval(Object[] row) {
        return node.eval(row);
    }

    public boolean test(Object[] row) {
        return Boolean.TRUE.equals(MemRow.toBoolean(eval(row)));
    }

    public DataType getType() {
        return type;
    }

    /** The alias, the column name of a plain column, or null. */
    public String getName() {
        return name;
    }

    /** Orders two non-null values: numbers by value, booleans, dates, else as strings. */
    public static int compare(Object a, Object b) {
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(MemRow.toBoolean(a), MemRow.toBoolean(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return MemRow.toStr(a).compareTo(MemRow.toStr(b));
    }

    private static BigDecimal number(Object v) {
        try {
            return v instanceof Number || v instanceof String ? MemRow.toBigDecimal(v) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean integral(DataType t) {
        return t == DataType.LongType || t == DataType.IntegerType;
    }

    private static Object coerce(Object v, DataType t) {
        if (v instanceof Number && t == DataType.BigDecimalType) return MemRow.toBigDecimal(v);
        if (v instanceof Number && t == DataType.LongType) return MemRow.toLong(v);
        return v;
    }

    private static Object arith(char op, Object a, Object b, DataType t) {
        if (a == null || b == null) {
            return null;
        }
        if (op == '+' && (a instanceof String || b instanceof String)) {
            return MemRow.toStr(a) + MemRow.toStr(b);
        }
        if (t == DataType.LongType) {
            long x = MemRow.toLong(a);
            long y = MemRow.toLong(b);
            return op == '+' ? x + y : op == '-' ? x - y : op == '*' ? x * y : x / y;
        }
        BigDecimal x = MemRow.toBigDecimal(a);
        BigDecimal y = MemRow.toBigDecimal(b);
        return op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : op == '*' ? x.multiply(y)
                : x.divide(y, MathContext.DECIMAL128);
    }

    private static boolean compareOp(String op, Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        int c = compare(a, b);
        switch (op) {
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            case ">=": return c >= 0;
            case "!=":
            case "<>": return c != 0;
            default: return c == 0;
        }
    }

    /** Tokens: numbers start with a digit, strings with a quote, names with a letter; the rest are operators. */
    private static final class Parser {
        private final String text;
        private final RowMeta meta;
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        Parser(String text, RowMeta meta) {
            this.text = text;
            this.meta = meta;
            String s = text;
            int p = 0;
            while (p < s.length()) {
                char c = s.charAt(p);
                int q = p + 1;
                if (Character.isWhitespace(c)) {
                    p = q;
                    continue;
                }
                if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    while (true) {
                        if (q >= s.length()) throw error("unclosed string");
                        char d = s.charAt(q++);
                        if (d != '\'') {
                            sb.append(d);
                        } else if (q < s.length() && s.charAt(q) == '\'') {
                            sb.append('\'');
                            q++;
                        } else {
                            break;
                        }
                    }
                    tokens.add(sb.toString());
                    p = q;
                    continue;
                }
                if (Character.isDigit(c)) {
                    while (q < s.length() && (Character.isDigit(s.charAt(q)) || s.charAt(q) == '.')) q++;
                    if (q < s.length() && Character.toUpperCase(s.charAt(q)) == 'L') q++;
                } else if (Character.isLetter(c) || c == '_') {
                    while (q < s.length() && (Character.isLetterOrDigit(s.charAt(q)) || s.charAt(q) == '_'
                            || s.charAt(q) == '.')) q++;
                } else if (q < s.length() && COMPARISONS.contains(s.substring(p, q + 1))) {
                    q++;
                } else if ("=<>+-*/(),".indexOf(c) < 0) {
                    throw error("unexpected '" + c + "'");
                }
                tokens.add(s.substring(p, q));
                p = q;
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("expression \"" + text + "\": " + message);
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean accept(String token) {
            if (peek().equalsIgnoreCase(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) throw error("expected " + token + " at '" + peek() + "'");
        }

        void expectEnd() {
            if (pos < tokens.size()) throw error("unexpected '" + peek() + "'");
        }

        private boolean isName(String t) {
            return !t.isEmpty() && (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_')
                    && !KEYWORDS.contains(t.toLowerCase(Locale.ROOT));
        }

        String alias() {
            if (accept("as") || isName(peek())) {
                if (!isName(peek())) throw error("expected an alias at '" + peek() + "'");
                return tokens.get(pos++);
            }
            return null;
        }

        private static Expr bool(Node node) {
            return new Expr(node, DataType.BooleanType, null);
        }

        Expr or() {
            Expr e = and();
            while (accept("or")) {
                Expr l = e;
                Expr r = and();
                e = bool(row -> l.test(row) || r.test(row));
            }
            return e;
        }

        private Expr and() {
            Expr e = not();
            while (accept("and")) {
                Expr l = e;
                Expr r = not();
                e = bool(row -> l.test(row) && r.test(row));
            }
            return e;
        }

        private Expr not() {
            if (accept("not")) {
                Expr x = not();
                return bool(row -> !x.test(row));
            }
            return comparison();
        }

        private Expr comparison() {
            Expr l = sum();
            String op = peek();
            if (COMPARISONS.contains(op)) {
                pos++;
                Expr r = sum();
                return bool(row -> compareOp(op, l.eval(row), r.eval(row)));
            }
            if (accept("in")) {
                expect("(");
                List<Expr> items = new ArrayList<>();
                if (!accept(")")) {
                    do {
                        items.add(sum());
                    } while (accept(","));
                    expect(")");
                }
                return bool(row -> {
                    Object v = l.eval(row);
                    for (Expr item : items) {
                        if (compareOp("=", v, item.eval(row))) return true;
                    }
                    return false;
                });
            }
            return l;
        }

        private Expr sum() {
            Expr e = product();
            while (true) {
                char op = peek().equals("+") || peek().equals("-") ? peek().charAt(0) : 0;
                if (op == 0) return e;
                pos++;
                e = arithmetic(op, e, product());
            }
        }

        private Expr product() {
            Expr e = unary();
            while (true) {
                char op = peek().equals("*") || peek().equals("/") ? peek().charAt(0) : 0;
                if (op == 0) return e;
                pos++;
                e = arithmetic(op, e, unary());
            }
        }

        private static Expr arithmetic(char op, Expr l, Expr r) {
            DataType t = op == '+' && (l.type == DataType.StringType || r.type == DataType.StringType)
                    ? DataType.StringType
                    : integral(l.type) && integral(r.type) ? DataType.LongType : DataType.BigDecimalType;
            return new Expr(row -> arith(op, l.eval(row), r.eval(row), t), t, null);
        }

        private Expr unary() {
            if (accept("-")) {
                Expr x = unary();
                DataType t = integral(x.type) ? DataType.LongType : DataType.BigDecimalType;
                return new Expr(row -> arith('-', 0L, x.eval(row), t), t, null);
            }
            return primary();
        }

        private Expr primary() {
            String t = peek();
            if (t.isEmpty()) throw error("unexpected end");
            pos++;
            char c = t.charAt(0);
            if (c == '\'') {
                return literal(t.substring(1), DataType.StringType);
            }
            if (Character.isDigit(c)) {
                if (Character.toUpperCase(t.charAt(t.length() - 1)) == 'L') {
                    return literal(Long.valueOf(t.substring(0, t.length() - 1)), DataType.LongType);
                }
                return t.contains(".") ? literal(new BigDecimal(t), DataType.BigDecimalType)
                        : literal(Long.valueOf(t), DataType.LongType);
            }
            if (t.equals("(")) {
                Expr e = or();
                expect(")");
                return e;
            }
            switch (t.toLowerCase(Locale.ROOT)) {
                case "null": return literal(null, DataType.AnyType);
                case "true": return literal(Boolean.TRUE, DataType.BooleanType);
                case "false": return literal(Boolean.FALSE, DataType.BooleanType);
                case "case": return caseWhen();
                default: break;
            }
            // A name followed by a parenthesis is read as a column and the call is then rejected,
            // so this stub parses no function calls, nor like or is null, which the platform's
            // SQL-like expressions accept.
            if (!isName(t)) throw error("unexpected '" + t + "'");
            return column(meta, meta.getFieldIndex(t));
        }

        private static Expr literal(Object value, DataType type) {
            return new Expr(row -> value, type, null);
        }

        private Expr caseWhen() {
            List<Expr> conditions = new ArrayList<>();
            List<Expr> values = new ArrayList<>();
            while (accept("when")) {
                conditions.add(or());
                expect("then");
                values.add(or());
            }
            if (conditions.isEmpty()) throw error("expected when at '" + peek() + "'");
            values.add(accept("else") ? or() : literal(null, DataType.AnyType));
            expect("end");
            DataType t = values.get(0).type;
            for (Expr v : values) {
                if (v.type != t) {
                    boolean numeric = (integral(t) || t == DataType.BigDecimalType)
                            && (integral(v.type) || v.type == DataType.BigDecimalType);
                    t = !numeric ? DataType.AnyType : integral(t) && integral(v.type) ? DataType.LongType
                            : DataType.BigDecimalType;
                }
            }
            DataType type = t;
            return new Expr(row -> {
                for (int i = 0; i < conditions.size(); i++) {
                    if (conditions.get(i).test(row)) return coerce(values.get(i).eval(row), type);
                }
                return coerce(values.get(values.size() - 1).eval(row), type);
            }, type, null);
        }
    }
}
