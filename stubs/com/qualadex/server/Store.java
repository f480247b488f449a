// Stand-in for the app's server: its store, JSON records by collection path and the accounts, kept in memory.
package com.qualadex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * What the server has been sent: JSON records by collection path (e.g. "topics",
 * "discussions"), each with an "id", and the accounts' passwords (never served).
 */
public class Store {

    private static final String UPDATED_AT = "updated_at";
    private static final String UPDATED_SINCE = "updated_since";

    private final Map<String, TreeMap<Integer, JsonObject>> mCollections = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();

    private TreeMap<Integer, JsonObject> collection(String path) {
        return mCollections.computeIfAbsent(path, key -> new TreeMap<>());
    }

    /**
     * The records of a collection in id order, only those whose fields equal the given values;
     * "updated_since" keeps those changed after that time (epoch ms).
     */
    public synchronized List<JsonObject> list(String path, Map<String, String> filter) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : collection(path).values()) {
            boolean matches = true;
            for (Map.Entry<String, String> field : filter.entrySet()) {
                boolean since = field.getKey().equals(UPDATED_SINCE);
                JsonElement value = record.get(since ? UPDATED_AT : field.getKey());
                matches &= value != null && value.isJsonPrimitive() && (since
                        ? value.getAsLong() > Long.parseLong(field.getValue()) : value.getAsString().equals(field.getValue()));
            }
            if (matches) {
                records.add(record.deepCopy());
            }
        }
        return records;
    }

    /**
     * The record with the id, or null.
     */
    public synchronized JsonObject get(String path, int id) {
        JsonObject record = collection(path).get(id);
        return record != null ? record.deepCopy() : null;
    }

    /**
     * Keeps a new record under the next free id and returns it with that id.
     */
    public synchronized JsonObject create(String path, JsonObject record) {
        TreeMap<Integer, JsonObject> records = collection(path);
        int id = records.isEmpty() ? 1 : records.lastKey() + 1;
        return put(path, id, record);
    }

    /**
     * Sets the fields of the record with the id, creating it when there is none, stamps the time
     * of the change as its "updated_at" and returns it.
     */
    public synchronized JsonObject put(String path, int id, JsonObject fields) {
        JsonObject record = collection(path).computeIfAbsent(id, key -> new JsonObject());
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            record.add(field.getKey(), field.getValue().deepCopy());
        }
        record.addProperty("id", id);
        record.addProperty(UPDATED_AT, System.currentTimeMillis());
        return record.deepCopy();
    }

    /**
     * Sets the fields of the first record whose fields equal the given values, creating it when
     * there is none, and returns it.
     */
    public synchronized JsonObject upsert(String path, Map<String, String> filter, JsonObject fields) {
        List<JsonObject> records = list(path, filter);
        return records.isEmpty() ? create(path, fields) : put(path, records.get(0).get("id").getAsInt(), fields);
    }

    /**
     * Removes the record with the id; false when there is none.
     */
    public synchronized boolean delete(String path, int id) {
        return collection(path).remove(id) != null;
    }

    /**
     * Opens an account: keeps the user record (without the password) in "users" with a new
     * authentication token. Null when the e-mail already has an account.
     */
    public synchronized JsonObject signUp(String email, String password, JsonObject user) {
        if (email == null || password == null || mPasswords.containsKey(email)) {
            return null;
        }
        mPasswords.put(email, password);
        JsonObject fields = user.deepCopy();
        fields.remove("password");
        fields.addProperty("email", email);
        fields.addProperty("authentication_token", UUID.randomUUID().toString());
        return create("users", fields);
    }

    /**
     * The user record of the account, with its token, when the password is right; else null.
     */
    public synchronized JsonObject signIn(String email, String password) {
        if (password == null || !password.equals(mPasswords.get(email))) {
            return null;
        }
        return list("users", Map.of("email", email)).get(0);
    }
}
