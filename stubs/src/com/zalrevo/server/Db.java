/* Part of the stand-in for the app's back-end server (see StubServer): the in-memory store. Every table is
 * a JSONArray of JSONObject rows under its name in one JSONObject, seeded from the data file; ids are
 * max+1 of the table's id field. Also the small list helpers the handlers share (paging, cursors, sorts). */
package com.zalrevo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class Db {
    JSONObject data = new JSONObject();

    JSONArray t(String table) {
        JSONArray a = data.getJSONArray(table);
        if (a == null) { a = new JSONArray(); data.put(table, a); }
        return a;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : t(table)) if (o instanceof JSONObject && p.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    List<JSONObject> all(String table) { return where(table, o -> true); }

    JSONObject first(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = where(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject get(String table, String idKey, int id) { return first(table, o -> o.getIntValue(idKey) == id); }

    JSONObject need(String table, String idKey, int id, String what) {
        JSONObject o = get(table, idKey, id);
        if (o == null) throw new ApiError(1008, what + "不存在");
        return o;
    }

    int count(String table, Predicate<JSONObject> p) { return where(table, p).size(); }

    JSONObject add(String table, String idKey, JSONObject row) {
        int max = 0;
        for (JSONObject o : all(table)) max = Math.max(max, o.getIntValue(idKey));
        row.put(idKey, max + 1);
        t(table).add(row);
        return row;
    }

    int remove(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = where(table, p);
        t(table).removeAll(l);
        return l.size();
    }

    // ---- list helpers

    static <T> List<T> page(List<T> l, int pageNo, int pageSize) {
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + pageSize)));
    }

    /** Rows after the one whose idKey == pageId (all from the start when pageId is null), pageSize of them. */
    static List<JSONObject> after(List<JSONObject> l, String idKey, Integer pageId, int pageSize) {
        int from = 0;
        if (pageId != null) {
            from = l.size();
            for (int i = 0; i < l.size(); i++) if (l.get(i).getIntValue(idKey) == pageId) { from = i + 1; break; }
        }
        return new ArrayList<JSONObject>(l.subList(from, Math.min(l.size(), from + pageSize)));
    }

    /** By a field: numbers as numbers, anything else (e.g. "2024-05-02 10:00:00") as text; missing first. */
    static Comparator<JSONObject> asc(String key) {
        return (a, b) -> {
            Object x = a.get(key), y = b.get(key);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            return String.valueOf(x).compareTo(String.valueOf(y));
        };
    }

    static Comparator<JSONObject> desc(String key) { return Collections.reverseOrder(asc(key)); }

    static List<JSONObject> sorted(List<JSONObject> l, Comparator<JSONObject> c) {
        List<JSONObject> out = new ArrayList<JSONObject>(l);
        out.sort(c);
        return out;
    }

    static boolean has(String s) { return s != null && !s.isEmpty() && !"null".equals(s); }

    static boolean contains(JSONObject o, String text, String... keys) {
        if (!has(text)) return true;
        for (String k : keys) { String v = o.getString(k); if (v != null && v.contains(text)) return true; }
        return false;
    }
}
