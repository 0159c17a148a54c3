// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(String json) {
        JsonElement parsed = json == null || json.trim().isEmpty() ? null : JsonParser.parseString(json);
        value = parsed == null || parsed.isJsonNull() ? null : parsed;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps by field names here; Firebase uses its own mapper over public fields and
        // getters.
        return value == null ? null : new Gson().fromJson(value, valueType);
    }
}
