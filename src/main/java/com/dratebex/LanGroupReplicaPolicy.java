package com.dratebex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/** Rules shared by the location/group replicas: canonical text, hashes, revision order and kinds. */
public final class LanGroupReplicaPolicy {
    private static final Set<String> KINDS = new HashSet<>(Arrays.asList(
            "ORDER", "BOOKING", "DEPOSIT", "FLOORPLAN", "CATALOG", "COMMAND", "TENDER"));
    private static final Set<String> TERMINAL = new HashSet<>(Arrays.asList(
            "PAID", "REFUND", "CLOSED", "CANCELLED"));

    private LanGroupReplicaPolicy() {}

    /** SHA-256 of the UTF-8 text as 64 lowercase hex characters. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte value : digest) out.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            return out.toString();
        } catch (Exception error) { throw new IllegalStateException(error); }
    }

    /** JSON text with the keys of every object in sorted order, so equal content gives equal text. */
    public static String canonical(JSONObject value) throws JSONException {
        JSONStringer out = new JSONStringer();
        write(out, value);
        return out.toString();
    }

    private static void write(JSONStringer out, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = source.keys(); it.hasNext(); ) keys.add(it.next());
            Collections.sort(keys);
            out.object();
            for (String key : keys) { out.key(key); write(out, source.get(key)); }
            out.endObject();
        } else if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            out.array();
            for (int i = 0; i < source.length(); i++) write(out, source.get(i));
            out.endArray();
        } else out.value(value);
    }

    /** Orders two revisions: the higher revision wins, then the greater writer id. */
    public static int compare(long revision, String writer, long otherRevision, String otherWriter) {
        if (revision != otherRevision) return revision < otherRevision ? -1 : 1;
        return Integer.signum(writer.compareTo(otherWriter));
    }

    /** States that finish an order. */
    public static boolean terminal(String state) {
        return TERMINAL.contains(state);
    }

    public static boolean validKind(String kind) {
        return KINDS.contains(kind);
    }
}
