// Stand-in for the host platform: a query filter (property, operator, value, chained with and/or), written from BillList's calls.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.ORM;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> nestOps = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public static QFilter of(String filterExpr, Object... params) {
        return new Parser(filterExpr, params).parse();
    }

    public static QFilter fromSerializedString(String s) {
        return (QFilter) SerializationUtils.deSerializeFromBase64(s);
    }

    public String toSerializedString() {
        return SerializationUtils.serializeToBase64(this);
    }

    public QFilter and(QFilter other) {
        nestOps.add("and");
        nests.add(other);
        return this;
    }

    public QFilter or(QFilter other) {
        nestOps.add("or");
        nests.add(other);
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public boolean test(Map<String, Object> row) {
        boolean r = matches(ORM.valueOf(row, property));
        for (int i = 0; i < nests.size(); i++) {
            r = "and".equals(nestOps.get(i)) ? r && nests.get(i).test(row) : r || nests.get(i).test(row);
        }
        return r;
    }

    private boolean matches(Object v) {
        String op = cp.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        switch (op) {
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            default:
                break;
        }
        if (v == null) {
            return false;
        }
        switch (op) {
            case "=":
                return value != null && ORM.compare(v, value) == 0;
            case "!=":
            case "<>":
                return value != null && ORM.compare(v, value) != 0;
            case ">":
                return value != null && ORM.compare(v, value) > 0;
            case ">=":
                return value != null && ORM.compare(v, value) >= 0;
            case "<":
                return value != null && ORM.compare(v, value) < 0;
            case "<=":
                return value != null && ORM.compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return like(v);
            case "not like":
                return !like(v);
            default:
                throw new IllegalArgumentException("Unsupported operator: " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object e : values()) {
            if (e != null && ORM.compare(v, e) == 0) {
                return true;
            }
        }
        return false;
    }

    private List<Object> values() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private boolean like(Object v) {
        // Only % is a wildcard here, and an underscore matches itself, unlike SQL LIKE, where an
        // underscore matches any one character.
        String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.DOTALL).matcher(v.toString()).matches();
    }

    @Override
    public String toString() {
        String op = cp.toUpperCase(Locale.ROOT);
        String s = op.endsWith("NULL") ? property + " " + op : property + " " + op + " " + text(value);
        for (int i = 0; i < nests.size(); i++) {
            s = "(" + s + ") " + nestOps.get(i).toUpperCase(Locale.ROOT) + " (" + nests.get(i) + ")";
        }
        return s;
    }

    private String text(Object v) {
        if (v instanceof Collection || (v != null && v.getClass().isArray())) {
            List<String> parts = new ArrayList<>();
            for (Object e : values()) {
                parts.add(text(e));
            }
            return "(" + String.join(",", parts) + ")";
        }
        return v instanceof String ? "'" + v + "'" : String.valueOf(v);
    }

    private static final class Parser {
        private static final Pattern TOKEN = Pattern.compile(
                "\\s*(\\?|'(?:[^']|'')*'|<>|!=|>=|<=|=|>|<|[(),]|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w.]*)");
        private final List<String> tokens = new ArrayList<>();
        private final Object[] params;
        private int pos;
        private int paramIndex;

        Parser(String expr, Object[] params) {
            this.params = params == null ? new Object[0] : params;
            Matcher m = TOKEN.matcher(expr);
            int end = 0;
            while (m.lookingAt()) {
                tokens.add(m.group(1));
                end = m.end();
                m.region(end, expr.length());
            }
            if (!expr.substring(end).isBlank()) {
                throw new IllegalArgumentException("Cannot parse filter at: " + expr.substring(end));
            }
        }

        QFilter parse() {
            QFilter f = expr();
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("Unexpected token: " + tokens.get(pos));
            }
            return f;
        }

        private QFilter expr() {
            QFilter f = term();
            while (accept("or")) {
                f.or(term());
            }
            return f;
        }

        private QFilter term() {
            QFilter f = factor();
            while (accept("and")) {
                f.and(factor());
            }
            return f;
        }

        private QFilter factor() {
            if (accept("(")) {
                QFilter f = expr();
                expect(")");
                return f;
            }
            String prop = next();
            if (accept("is")) {
                boolean not = accept("not");
                expect("null");
                return new QFilter(prop, not ? "is not null" : "is null", null);
            }
            boolean not = accept("not");
            if (accept("in")) {
                return new QFilter(prop, not ? "not in" : "in", list());
            }
            if (accept("like")) {
                return new QFilter(prop, not ? "not like" : "like", value());
            }
            String op = next();
            if (not || !op.matches("<>|!=|>=|<=|=|>|<")) {
                throw new IllegalArgumentException("Expected an operator after " + prop + ", got " + op);
            }
            return new QFilter(prop, op, value());
        }

        private Object list() {
            if (!accept("(")) {
                return value();
            }
            List<Object> list = new ArrayList<>();
            do {
                list.add(value());
            } while (accept(","));
            expect(")");
            Object first = list.get(0);
            boolean many = first instanceof Collection || (first != null && first.getClass().isArray());
            return list.size() == 1 && many ? first : list.toArray();
        }

        private Object value() {
            String t = next();
            if ("?".equals(t)) {
                if (paramIndex >= params.length) {
                    throw new IllegalArgumentException("Missing parameter " + (paramIndex + 1));
                }
                return params[paramIndex++];
            }
            if (t.startsWith("'")) {
                return t.substring(1, t.length() - 1).replace("''", "'");
            }
            if (t.matches("-?\\d+")) {
                return Long.valueOf(t);
            }
            if (t.matches("-?\\d+\\.\\d+")) {
                return new BigDecimal(t);
            }
            throw new IllegalArgumentException("Expected a value, got " + t);
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Unexpected end of filter");
            }
            return tokens.get(pos++);
        }

        private boolean accept(String t) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(t)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String t) {
            if (!accept(t)) {
                throw new IllegalArgumentException("Expected " + t + (pos < tokens.size() ? ", got " + tokens.get(pos) : ""));
            }
        }
    }
}
