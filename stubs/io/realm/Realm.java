// Stand-in for Realm Java (io.realm): Realm is served but ships only Android native libraries and cannot
// load on a JVM. Only the members the app calls. Rows are kept in memory as live objects and written with
// Gson to a file named by the configuration in the app's files folder on every commit.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {

    /** Writes nulls too, so a stored null comes back as null rather than as the field's default. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static File filesDir;
    private static Realm defaultRealm;

    private final File file;
    /** Stored rows per model class, in insertion order. */
    private final Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();
    /** Each row's JSON at beginTransaction; null outside a transaction. */
    private Map<RealmObject, String> snapshot;
    /** As in Realm, one thread writes at a time: beginTransaction waits until another thread's write commits. */
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm(File file) {
        this.file = file;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    /** Opens the configured file, reading its rows. An unreadable file is deleted when the configuration allows it. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = new Realm(new File(filesDir, configuration.name));
        if (realm.file.exists()) {
            try {
                realm.load();
            } catch (Exception e) {
                if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Migration is required due to the following errors: "
                            + realm.file + " cannot be read: " + e);
                }
                realm.rows.clear();
                realm.file.delete();
            }
        }
        defaultRealm = realm;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultRealm == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return defaultRealm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(rowsOf(clazz));
    }

    public void beginTransaction() {
        writeLock.lock();
        snapshot = new IdentityHashMap<>();
        for (List<RealmObject> list : rows.values()) {
            for (RealmObject row : list) snapshot.put(row, GSON.toJson(row));
        }
    }

    /**
     * Stores a new row, or copies the fields of the given object into the stored row with the same
     * primary key. Returns the stored (live) row.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        Field key = primaryKey(object.getClass());
        List<RealmObject> list = rowsOf(object.getClass());
        try {
            for (RealmObject row : list) {
                if (row == object) return object;
                if (Objects.equals(key.get(row), key.get(object))) {
                    for (Field field : fields(object.getClass())) field.set(row, field.get(object));
                    @SuppressWarnings("unchecked") E stored = (E) row;
                    return stored;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked") E copy = (E) GSON.fromJson(GSON.toJson(object), object.getClass());
        list.add(copy);
        return copy;
    }

    /** Writes the rows to the file, then tells the listeners of every row that changed. */
    public void commitTransaction() {
        List<RealmObject> changed = new ArrayList<>();
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : rows.entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmObject row : entry.getValue()) {
                JsonElement element = GSON.toJsonTree(row);
                if (!GSON.toJson(element).equals(snapshot.get(row))) changed.add(row);
                array.add(element);
            }
            json.add(entry.getKey().getName(), array);
        }
        snapshot = null;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(GSON.toJson(json).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        } finally {
            writeLock.unlock();
        }
        for (RealmObject row : changed) row.notifyListeners();
    }

    private void load() throws IOException, ClassNotFoundException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonObject json = GSON.fromJson(in, JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    rowsOf(clazz).add((RealmObject) GSON.fromJson(element, clazz));
                }
            }
        }
    }

    private List<RealmObject> rowsOf(Class<?> clazz) {
        List<RealmObject> list = rows.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            rows.put(clazz, list);
        }
        return list;
    }

    /** The stored fields of a model: its own and its superclasses' up to RealmObject, minus static and transient ones. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }
}
