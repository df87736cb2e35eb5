// Stand-in for the realtime database client: one in-process tree per process, nothing over the
// network. A Telteria names the node at the path of its URL ("https://host/device/AB/status" ->
// "device/AB/status"); every instance with that path sees the same node. Listeners are called on
// the main thread. clearAll() empties the tree and drops every listener (test and run support).
package com.telteria.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Telteria {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    // Keys that are whole numbers sort first, by number; the others by text.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = index(a), y = index(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };
    private static final Object LOCK = new Object();
    // Inner nodes are TreeMaps of child key to node; leaves are Long, Double, String or Boolean.
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushTime;
    private static long pushCount;

    private final String path;

    public Telteria(String url) {
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            int slash = url.indexOf('/', scheme + 3);
            url = slash < 0 ? "" : url.substring(slash);
        }
        path = String.join("/", segments(url));
    }

    public static void setAndroidContext(Context context) {
        // The in-process tree keeps nothing on the device.
    }

    /** Test and run support: empties the tree and drops every listener. */
    public static void clearAll() {
        synchronized (LOCK) {
            root = null;
            registrations.clear();
        }
    }

    public Telteria push() {
        long now = System.currentTimeMillis();
        long count;
        synchronized (LOCK) {
            now = Math.max(now, lastPushTime);
            count = pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 19; i >= 8; i--, count /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (count % 64));
        }
        return new Telteria(path + "/" + new String(key));
    }

    public void setValue(Object value) {
        write(value == null ? null : toNode(new Gson().toJsonTree(value), System.currentTimeMillis()));
    }

    public void removeValue() {
        write(null);
    }

    public void addValueEventListener(ValueEventListener listener) {
        add(listener);
    }

    public void addChildEventListener(ChildEventListener listener) {
        add(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void add(Object listener) {
        synchronized (LOCK) {
            Registration r = new Registration(path, listener);
            registrations.add(r);
            // The current state, compared with an empty node, gives the first events.
            r.fire(listener instanceof ValueEventListener ? new Object() : new TreeMap<String, Object>(), r.view());
        }
    }

    private void remove(Object listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
        }
    }

    private void write(Object node) {
        synchronized (LOCK) {
            List<Registration> hit = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) {
                if (related(r.path, path)) {
                    hit.add(r);
                    before.add(r.view());
                }
            }
            root = put(root, segments(path), 0, node);
            for (int i = 0; i < hit.size(); i++) {
                hit.get(i).fire(before.get(i), hit.get(i).view());
            }
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String[] segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) {
            map.remove(segs[i]);
        } else {
            map.put(segs[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object get(String path) {
        Object node = root;
        for (String s : segments(path)) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(s) : null;
        }
        return node;
    }

    private static Object toNode(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.size() == 1 && o.has(".sv") && "timestamp".equals(o.get(".sv").getAsString())) {
                return now;
            }
            Object map = null;
            for (Map.Entry<String, JsonElement> c : o.entrySet()) {
                map = put(map, new String[]{c.getKey()}, 0, toNode(c.getValue(), now));
            }
            return map;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            Object map = null;
            for (int i = 0; i < a.size(); i++) {
                map = put(map, new String[]{String.valueOf(i)}, 0, toNode(a.get(i), now));
            }
            return map;
        }
        if (!e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        BigDecimal d = p.getAsBigDecimal();
        try {
            return d.longValueExact();
        } catch (ArithmeticException notWhole) {
            return d.doubleValue();
        }
    }

    // A copy of a node as plain objects; a node whose keys are mostly the indexes 0..n-1 is a list.
    private static Object toValue(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<?, ?> map = (TreeMap<?, ?>) node;
        Integer last = index((String) map.lastKey());
        if (index((String) map.firstKey()) != null && last != null && last < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= last; i++) {
                list.add(toValue(map.get(String.valueOf(i))));
            }
            return list;
        }
        HashMap<String, Object> values = new HashMap<>();
        for (Map.Entry<?, ?> c : map.entrySet()) {
            values.put((String) c.getKey(), toValue(c.getValue()));
        }
        return values;
    }

    private static Integer index(String key) {
        try {
            int i = Integer.parseInt(key);
            return i >= 0 && String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Registration {
        final String path;
        final Object listener;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        // What the listener compares: the value, or each child's value by key.
        Object view() {
            Object node = get(path);
            if (listener instanceof ValueEventListener) {
                return toValue(node);
            }
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            if (node instanceof TreeMap) {
                for (Map.Entry<?, ?> c : ((TreeMap<?, ?>) node).entrySet()) {
                    children.put((String) c.getKey(), toValue(c.getValue()));
                }
            }
            return children;
        }

        @SuppressWarnings("unchecked")
        void fire(Object before, Object after) {
            if (listener instanceof ValueEventListener) {
                if (!Objects.equals(before, after)) {
                    post(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(path, after)));
                }
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            TreeMap<String, Object> b = (TreeMap<String, Object>) before, a = (TreeMap<String, Object>) after;
            for (Map.Entry<String, Object> c : b.entrySet()) {
                if (!a.containsKey(c.getKey())) {
                    post(() -> l.onChildRemoved(new DataSnapshot(path + "/" + c.getKey(), c.getValue())));
                }
            }
            for (Map.Entry<String, Object> c : a.entrySet()) {
                DataSnapshot s = new DataSnapshot(path + "/" + c.getKey(), c.getValue());
                String previous = a.lowerKey(c.getKey());
                if (!b.containsKey(c.getKey())) {
                    post(() -> l.onChildAdded(s, previous));
                } else if (!Objects.equals(b.get(c.getKey()), c.getValue())) {
                    post(() -> l.onChildChanged(s, previous));
                }
            }
        }

        // Runs on the main thread, unless the listener was removed before then.
        private void post(Runnable event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (LOCK) {
                    if (!registrations.contains(this)) {
                        return;
                    }
                }
                event.run();
            });
        }
    }
}
