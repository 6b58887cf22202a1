// Part of the stand-in for Realm: the objects of one configuration, kept in memory per class and
// saved as JSON (Gson) to a file named after the configuration in the app's files dir. One store
// per file is shared by every Realm instance and thread; callers synchronise on it.
package io.realm;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {
    // Static and transient fields are skipped by Gson's defaults, @Ignore fields here.
    static final Gson GSON = new GsonBuilder().serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * One store per file serves every thread in this stub, whereas Realm throws
     * IllegalStateException when a Realm instance, or an object it manages, is used on a thread
     * other than the one that opened it.
     */
    private static final Map<File, RealmStore> STORES = new HashMap<>();
    private static File filesDir;

    private final File file;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    private RealmStore(File file) {
        this.file = file;
    }

    static synchronized void init(File dir) {
        filesDir = dir;
        STORES.clear();
    }

    static synchronized RealmStore open(String name) {
        File file = new File(filesDir, name);
        RealmStore store = STORES.get(file);
        if (store == null) {
            store = new RealmStore(file);
            store.load();
            STORES.put(file, store);
        }
        return store;
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /**
     * Appends with no write-transaction check and no primary-key check, so a second object whose
     * key is already stored sits beside the first; Realm instead throws IllegalStateException for
     * a write outside a transaction and RealmPrimaryKeyConstraintException for the duplicate key.
     */
    void add(RealmObject object) {
        object.realmStore = this;
        table(object.getClass()).add(object);
    }

    void remove(RealmObject object) {
        table(object.getClass()).removeIf(o -> o == object);
        object.realmStore = null;
    }

    // Reads the last saved state, dropping anything not saved since.
    synchronized void load() {
        tables.clear();
        if (!file.exists()) return;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(in, JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                for (JsonElement e : entry.getValue().getAsJsonArray()) {
                    add((RealmObject) GSON.fromJson(e, clazz));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    synchronized void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject o : entry.getValue()) rows.add(GSON.toJsonTree(o));
            root.add(entry.getKey().getName(), rows);
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(root, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    // Fields may be declared in any class between the model and RealmObject.
    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static Object get(Object object, String name) {
        return get(object, field(object.getClass(), name));
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Numbers compare by value whatever their boxed type; anything else by equals.
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable<Object>) a).compareTo(b);
    }
}
