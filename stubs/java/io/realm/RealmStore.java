// Part of the stand-in for Realm Java (Realm is served only for Android devices); not a class of Realm's API.
// The data of one Realm file: its schema version, its classes with their fields, and its objects. Objects are
// kept in memory and the whole file is written again, as JSON (Gson of each object's fields), on every commit.
// A file opened with another encryption key than the one it was written with, or that cannot be read,
// gives a RealmFileException.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One RealmStore per absolute file path lives in OPEN_STORES, so every Realm opened on the same
 * file shares the same objects, and a second open with another key fails at once rather than on
 * reading. Realm encrypts the file itself with the key, but here the key only gives a SHA-256
 * hash, which is kept beside the plain JSON data. Managed objects are ordinary Java objects, tied
 * to the store only by their realmStore field.
 */
final class RealmStore {

    private static final Map<String, RealmStore> OPEN_STORES = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final File file;
    private final String keyHash;
    private final ReentrantLock writeLock = new ReentrantLock();
    private long schemaVersion = -1;
    private long changeCount;
    // Class name (the model class's simple name) -> field name -> field type.
    private final Map<String, Map<String, String>> schema = new LinkedHashMap<>();
    // Stored rows of the classes not asked for yet since the file was read.
    private final Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
    // Managed objects of the classes asked for.
    private final Map<String, List<RealmObject>> objects = new LinkedHashMap<>();

    private RealmStore(File file, String keyHash) {
        this.file = file;
        this.keyHash = keyHash;
    }

    static RealmStore open(RealmConfiguration configuration) {
        synchronized (OPEN_STORES) {
            File file = configuration.getRealmFile();
            String path = file.getAbsolutePath();
            String keyHash = hashKey(configuration.getEncryptionKey());
            RealmStore store = OPEN_STORES.get(path);
            if (store == null) {
                store = new RealmStore(file, keyHash);
                synchronized (store) {
                    store.load();
                }
            } else if (!Objects.equals(store.keyHash, keyHash)) {
                throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                        "Unable to open a realm at path '" + path + "': the encryption key differs.", null);
            }
            store.upgrade(configuration.getSchemaVersion(), configuration.getMigration());
            OPEN_STORES.put(path, store);
            return store;
        }
    }

    /**
     * An open store is dropped and its objects detached instead of refused; Realm.deleteRealm
     * throws IllegalStateException while an instance of that file is still open.
     */
    static boolean delete(RealmConfiguration configuration) {
        synchronized (OPEN_STORES) {
            File file = configuration.getRealmFile();
            RealmStore store = OPEN_STORES.remove(file.getAbsolutePath());
            if (store != null) {
                synchronized (store) {
                    store.detachAll();
                }
            }
            new File(file.getPath() + ".tmp").delete();
            return file.delete() || !file.exists();
        }
    }

    private static String hashKey(byte[] key) {
        if (key == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Brings the file to the configured schema version: a new file takes it as it is; an older one runs the
    // migration first, inside a write transaction.
    private void upgrade(long version, RealmMigration migration) {
        if (schemaVersion > version) {
            throw new IllegalArgumentException("Provided schema version " + version
                    + " is less than last set version " + schemaVersion + ".");
        }
        if (schemaVersion == version) {
            return;
        }
        writeLock.lock();
        try {
            // No model schema is compared with the stored one, so a raised version with no
            // migration just takes the new number. Realm throws RealmMigrationNeededException when
            // the classes differ and no migration is set.
            if (schemaVersion >= 0 && migration != null) {
                synchronized (this) {
                    flatten();
                }
                migration.migrate(new DynamicRealm(this), schemaVersion, version);
            }
            synchronized (this) {
                schemaVersion = version;
                save();
            }
        } finally {
            writeLock.unlock();
        }
    }

    // Reads the file, if there is one, in place of what is held in memory.
    private void load() {
        detachAll();
        schema.clear();
        rows.clear();
        schemaVersion = -1;
        changeCount++;
        if (!file.exists()) {
            return;
        }
        JsonObject root;
        try {
            root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                    "Unable to open a realm at path '" + file + "': it cannot be read.", e);
        }
        JsonElement storedKey = root.get("keyHash");
        String storedKeyHash = storedKey == null || storedKey.isJsonNull() ? null : storedKey.getAsString();
        if (!Objects.equals(storedKeyHash, keyHash)) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                    "Unable to open a realm at path '" + file + "': invalid encryption key.", null);
        }
        try {
            schemaVersion = root.get("schemaVersion").getAsLong();
            for (Map.Entry<String, JsonElement> type : root.getAsJsonObject("schema").entrySet()) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> field : type.getValue().getAsJsonObject().entrySet()) {
                    fields.put(field.getKey(), field.getValue().getAsString());
                }
                schema.put(type.getKey(), fields);
            }
            for (Map.Entry<String, JsonElement> type : root.getAsJsonObject("objects").entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement row : type.getValue().getAsJsonArray()) {
                    list.add(row.getAsJsonObject());
                }
                rows.put(type.getKey(), list);
            }
        } catch (RuntimeException e) {
            schema.clear();
            rows.clear();
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                    "Unable to open a realm at path '" + file + "': it is not a valid Realm file.", e);
        }
    }

    private void save() {
        JsonObject root = new JsonObject();
        root.addProperty("keyHash", keyHash);
        root.addProperty("schemaVersion", schemaVersion);
        root.add("schema", GSON.toJsonTree(schema));
        JsonObject data = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> type : rows.entrySet()) {
            JsonArray list = new JsonArray();
            type.getValue().forEach(list::add);
            data.add(type.getKey(), list);
        }
        for (Map.Entry<String, List<RealmObject>> type : objects.entrySet()) {
            JsonArray list = new JsonArray();
            for (RealmObject object : type.getValue()) {
                list.add(GSON.toJsonTree(object));
            }
            data.add(type.getKey(), list);
        }
        root.add("objects", data);
        File temp = new File(file.getPath() + ".tmp");
        try {
            File directory = file.getAbsoluteFile().getParentFile();
            if (directory != null) {
                directory.mkdirs();
            }
            Files.write(temp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                    "Unable to write the realm at path '" + file + "'.", e);
        }
    }

    // Turns the managed objects back into stored rows (before a migration changes the rows).
    private void flatten() {
        for (Map.Entry<String, List<RealmObject>> type : objects.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (RealmObject object : type.getValue()) {
                list.add(GSON.toJsonTree(object).getAsJsonObject());
            }
            rows.put(type.getKey(), list);
        }
        detachAll();
        changeCount++;
    }

    private void detachAll() {
        for (List<RealmObject> list : objects.values()) {
            for (RealmObject object : list) {
                object.realmStore = null;
            }
        }
        objects.clear();
    }

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
    }

    void commitTransaction() {
        checkInTransaction();
        try {
            synchronized (this) {
                save();
            }
        } finally {
            writeLock.unlock();
        }
    }

    // Drops the changes of the transaction: the file holds the last committed state.
    void cancelTransaction() {
        // Reloading the file detaches every managed object, including those committed before this
        // transaction began. In Realm only the objects created by the cancelled transaction become
        // invalid.
        checkInTransaction();
        try {
            synchronized (this) {
                load();
            }
        } finally {
            writeLock.unlock();
        }
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    synchronized long changeCount() {
        return changeCount;
    }

    synchronized boolean hasClass(String className) {
        return schema.containsKey(className) || rows.containsKey(className) || objects.containsKey(className);
    }

    synchronized void createClass(String className) {
        checkInTransaction();
        if (hasClass(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        schema.put(className, new LinkedHashMap<>());
        changeCount++;
    }

    // Adds a field to a stored class; a required field gets its type's empty value in the rows already stored.
    synchronized void addField(String className, String fieldName, Class<?> fieldType, boolean required) {
        checkInTransaction();
        Map<String, String> fields = schema.get(className);
        if (fields == null) {
            throw new IllegalArgumentException("Class does not exist: " + className);
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType.getSimpleName());
        JsonElement empty = JsonNull.INSTANCE;
        // Only boxed types get an empty value here: a primitive type such as int.class leaves null
        // in the stored rows, whereas Realm treats a primitive field as required and gives it 0 or
        // false.
        if (required && Number.class.isAssignableFrom(fieldType)) {
            empty = new JsonPrimitive(0);
        } else if (required && fieldType == Boolean.class) {
            empty = new JsonPrimitive(false);
        } else if (required && fieldType == String.class) {
            empty = new JsonPrimitive("");
        }
        for (JsonObject row : rows.getOrDefault(className, new ArrayList<>())) {
            if (!row.has(fieldName)) {
                row.add(fieldName, empty);
            }
        }
        changeCount++;
    }

    // The managed objects of a class, read from the stored rows the first time the class is asked for.
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> objectsOf(Class<E> clazz) {
        String className = clazz.getSimpleName();
        List<RealmObject> list = objects.get(className);
        if (list == null) {
            list = new ArrayList<>();
            List<JsonObject> stored = rows.remove(className);
            if (stored != null) {
                for (JsonObject row : stored) {
                    RealmObject object = GSON.fromJson(row, clazz);
                    object.realmStore = this;
                    list.add(object);
                }
            }
            objects.put(className, list);
            if (!schema.containsKey(className)) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (Class<?> type = clazz; type != RealmObject.class && type != null; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                            fields.put(field.getName(), field.getType().getSimpleName());
                        }
                    }
                }
                schema.put(className, fields);
            }
        }
        return (List<E>) list;
    }

    // The objects of a class in stored order, or sorted on one field.
    @SuppressWarnings({"unchecked", "rawtypes"})
    synchronized <E extends RealmObject> List<E> find(Class<E> clazz, String sortField, Sort sortOrder) {
        List<E> found = new ArrayList<>(objectsOf(clazz));
        if (sortField != null) {
            Field field = findField(clazz, sortField);
            Comparator<E> order = Comparator.comparing(object -> (Comparable) read(field, object),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return found;
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> type = clazz; type != RealmObject.class && type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                Class<?> fieldType = field.getType();
                if (!Modifier.isStatic(field.getModifiers())
                        && (fieldType.isPrimitive() || Comparable.class.isAssignableFrom(fieldType))) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found or not sortable in class '"
                + clazz.getSimpleName() + "'.");
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        // No primary-key check is made, so copying an object whose @PrimaryKey value is already
        // stored adds a second one. Realm throws RealmPrimaryKeyConstraintException in that case.
        if (object.realmStore == this) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E copy = GSON.fromJson(GSON.toJsonTree(object), clazz);
        copy.realmStore = this;
        objectsOf(clazz).add(copy);
        changeCount++;
        return copy;
    }

    synchronized void deleteAll(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        List<? extends RealmObject> list = objectsOf(clazz);
        for (RealmObject object : list) {
            object.realmStore = null;
        }
        list.clear();
        changeCount++;
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> list = objects.get(object.getClass().getSimpleName());
        if (list != null) {
            list.removeIf(managed -> managed == object);
        }
        object.realmStore = null;
        changeCount++;
    }
}
