// Stand-in for the platform: a data row (property -> value); dotted paths walk references, a reference reads as its id.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject {

    private final String entityNumber;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private List<String> selectFields = Collections.emptyList();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** The entity this row belongs to (stand-in accessor used by the store). */
    public String getEntityNumber() {
        return entityNumber;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        // A bare reference column holds the id of the row it points to.
        return head != null && "id".equals(rest) ? head : null;
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    /** A reference reads as its id; other values as they are. */
    public static Object raw(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    public String getString(String path) {
        Object value = raw(get(path));
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        return toNumber(raw(get(path))).longValue();
    }

    public long getLong(int index) {
        return getLong(selectFields.get(index));
    }

    public int getInt(String path) {
        return toNumber(raw(get(path))).intValue();
    }

    public boolean getBoolean(String path) {
        Object value = raw(get(path));
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty() || "0".equals(text)) {
            return null;
        }
        // A reference saved as a bare id reads back as an object holding that id.
        DynamicObject ref = new DynamicObject();
        ref.set("id", value);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection collection = new DynamicObjectCollection();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                collection.add((DynamicObject) item);
            }
        }
        return collection;
    }

    public LocaleString getLocaleString(String path) {
        Object value = get(path);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(String.valueOf(value));
    }

    /** A whole copy of this row that reads by position in the given select list (stand-in). */
    public DynamicObject copy(List<String> selectList) {
        DynamicObject copy = new DynamicObject(entityNumber);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        copy.selectFields = selectList;
        return copy;
    }

    /** Splits a select list such as "id, org.id" (stand-in). */
    public static List<String> fields(String selectList) {
        return selectList == null || selectList.trim().isEmpty() ? Collections.emptyList()
                : Arrays.stream(selectList.split(",")).map(String::trim).collect(java.util.stream.Collectors.toList());
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy(Collections.emptyList());
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> copy.add(row.copy(Collections.emptyList())));
            return copy;
        }
        return value;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        try {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
