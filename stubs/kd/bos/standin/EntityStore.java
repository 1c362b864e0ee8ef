// Stand-in for the platform: the in-memory entity store (entity number -> rows by id), its metadata, and the JSON data loader.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.AppInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.OrgProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final Map<String, Map<String, DynamicObject>> ROWS = new HashMap<>();
    private static final Map<String, MainEntityType> METADATA = new HashMap<>();
    private static final Map<String, AppInfo> APPS = new HashMap<>();

    private EntityStore() {
    }

    /** Copies of the whole rows that pass every filter, ordered ("field asc|desc, ...") and cut to top (0: all). */
    public static synchronized List<DynamicObject> select(String entity, String fields, QFilter[] filters,
                                                          String orderBy, int top) {
        List<String> selectList = DynamicObject.fields(fields);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : ROWS.getOrDefault(entity, Collections.emptyMap()).values()) {
            if (passes(row, filters)) {
                result.add(row.copy(selectList));
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            result.sort(order(orderBy));
        }
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** Saves a copy of the row, replacing the row with its id; a row without id gets one from the ORM. */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        String id = QFilter.norm(row.get("id"));
        if (id.isEmpty() || "0".equals(id)) {
            row.set("id", ORM.create().genLongIds(entity, 1)[0]);
        }
        ROWS.computeIfAbsent(entity, key -> new LinkedHashMap<>())
                .put(QFilter.norm(row.get("id")), row.copy(Collections.emptyList()));
        return row;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<String, DynamicObject> rows = ROWS.getOrDefault(entity, Collections.emptyMap());
        int before = rows.size();
        rows.values().removeIf(row -> passes(row, filters));
        return before - rows.size();
    }

    /** The entity's metadata; an entity the data files do not describe has no alias and no fields. */
    public static synchronized MainEntityType metadata(String entity) {
        return METADATA.getOrDefault(entity, new MainEntityType("", entity, Collections.emptyMap()));
    }

    public static synchronized AppInfo app(String appNumber) {
        return APPS.get(appNumber);
    }

    public static synchronized void clear() {
        ROWS.clear();
        METADATA.clear();
        APPS.clear();
    }

    public static void loadFile(Path path) throws IOException {
        load(Files.readString(path));
    }

    public static void loadResource(String name) throws IOException {
        try (InputStream in = EntityStore.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no resource " + name);
            }
            load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Loads a JSON data file: entity number -> list of rows; "_metadata": entity number -> {alias,
     * name, fields: {property: {alias, orgFunc}}}; "_apps": app number -> app id; "_sql": statements
     * run on the stand-in database.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void load(String json) {
        Map<String, Object> data = JSON.parseObject(json);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            if ("_metadata".equals(key)) {
                ((Map<String, Map<String, Object>>) entry.getValue()).forEach(EntityStore::putMetadata);
            } else if ("_apps".equals(key)) {
                ((Map<String, Object>) entry.getValue()).forEach((app, id) -> APPS.put(app, new AppInfo(String.valueOf(id))));
            } else if ("_sql".equals(key)) {
                ((List<Object>) entry.getValue()).forEach(sql -> StandInDB.execute(String.valueOf(sql)));
            } else {
                ((List<Object>) entry.getValue()).forEach(row -> save(key, (DynamicObject) convert(key, row)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void putMetadata(String entity, Map<String, Object> meta) {
        Map<String, DynamicProperty> fields = new LinkedHashMap<>();
        ((Map<String, Map<String, Object>>) meta.getOrDefault("fields", Collections.emptyMap())).forEach((name, field) -> {
            String alias = (String) field.get("alias");
            fields.put(name, field.containsKey("orgFunc") ? new OrgProp(name, alias, String.valueOf(field.get("orgFunc")))
                    : new DynamicProperty(name, alias));
        });
        METADATA.put(entity, new MainEntityType((String) meta.get("alias"), (String) meta.get("name"), fields));
    }

    @SuppressWarnings("unchecked")
    private static Object convert(String entity, Object value) {
        if (value instanceof Map) {
            DynamicObject row = new DynamicObject(entity);
            ((Map<String, Object>) value).forEach((key, item) -> row.set(key, convert(null, item)));
            return row;
        }
        if (value instanceof List) {
            List<Object> items = (List<Object>) value;
            if (!items.stream().allMatch(item -> item instanceof Map)) {
                return new ArrayList<>(items);
            }
            DynamicObjectCollection rows = new DynamicObjectCollection();
            items.forEach(item -> rows.add((DynamicObject) convert(null, item)));
            return rows;
        }
        return value;
    }

    private static boolean passes(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> compare(QFilter.norm(a.get(words[0])), QFilter.norm(b.get(words[0])));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        return comparator;
    }

    private static int compare(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
