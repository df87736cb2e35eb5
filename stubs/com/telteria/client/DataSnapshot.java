// Stand-in for the realtime database client's snapshot (see Telteria): a node's path and a copy
// of its value as plain Java objects (HashMap, ArrayList, Long, Double, String, Boolean).
package com.telteria.client;

import com.google.gson.Gson;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        Gson gson = new Gson();
        return value == null ? null : gson.fromJson(gson.toJsonTree(value), valueType);
    }

    public Telteria getRef() {
        return new Telteria(path);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + path.substring(path.lastIndexOf('/') + 1) + ", value = " + value + " }";
    }
}
