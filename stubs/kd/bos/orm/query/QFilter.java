// Stand-in for the platform: a filter (property, operator, value) with and/or chains, evaluated against store rows.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private static final String ALL = "1=1";

    private final String property;
    private final String cp;
    private final Object value;
    /** Chained filters, applied left to right: {Boolean isAnd, QFilter}. */
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /**
     * This stub accepts only the always-true expression 1=1 and throws on any other, whereas the
     * platform's QFilter.of parses general expressions with their params.
     */
    public static QFilter of(String expression, Object... params) {
        if (!ALL.equals(expression.replace(" ", ""))) {
            throw new UnsupportedOperationException("stand-in QFilter.of supports only 1=1: " + expression);
        }
        return new QFilter(null, ALL, null);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row passes this filter and its chain (stand-in). */
    public boolean test(DynamicObject row) {
        boolean result = matches(row);
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(row);
            result = (Boolean) link[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(DynamicObject row) {
        if (ALL.equals(cp)) {
            return true;
        }
        Object actual = row.get(property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values(value).stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values(value).stream().noneMatch(v -> same(actual, v));
            case "like":
                return like(actual, value);
            case "not like":
                return !like(actual, value);
            case "is not null":
                return !norm(actual).isEmpty();
            case "is null":
                return norm(actual).isEmpty();
            // Range operators such as > or < reach this branch and throw in this stub, though the
            // platform's QFilter accepts them.
            default:
                throw new UnsupportedOperationException("stand-in QFilter operator: " + cp);
        }
    }

    /**
     * Normalised text of a value as the database would compare it: a reference by its id, a
     * Boolean as "1"/"0", a date by its time, a number or character by its text.
     */
    public static String norm(Object value) {
        Object raw = DynamicObject.raw(value);
        if (raw == null) {
            return "";
        }
        if (raw instanceof Boolean) {
            return (Boolean) raw ? "1" : "0";
        }
        if (raw instanceof java.util.Date) {
            return String.valueOf(((java.util.Date) raw).getTime());
        }
        if (raw instanceof Number) {
            return new BigDecimal(raw.toString()).stripTrailingZeros().toPlainString();
        }
        return raw.toString();
    }

    private static boolean same(Object actual, Object expected) {
        String a = norm(actual);
        String b = norm(expected);
        // An empty column holds 0 in the database.
        return a.equals(b) || a.isEmpty() && "0".equals(b) || b.isEmpty() && "0".equals(a);
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean like(Object actual, Object pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : norm(pattern).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(norm(actual)).matches();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(ALL.equals(cp) ? ALL : property + " " + cp + " " + value);
        chain.forEach(link -> text.append((Boolean) link[0] ? " and (" : " or (").append(link[1]).append(')'));
        return text.toString();
    }
}
