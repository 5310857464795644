/*
 * Validates per-terminal note objects, picks bounded windows of them for sending, and applies
 * incoming edits onto an existing list. Entries are keyed by environment and terminal id. The edit
 * with the higher revision, or on a tie the larger edit_id, wins.
 */
package com.dratebex;

import org.json.JSONArray;
import org.json.JSONObject;

/** Strictly validates, batches and merges Dojo terminal notes. */
public final class DojoTerminalNotes {
    public static final String CAPABILITY = "DOJO_TERMINAL_NOTES_V1";

    private DojoTerminalNotes() {}

    /**
     * Requires terminal_id "tm_" plus 8 to 188 allowed characters and environment exactly SANDBOX
     * or LIVE. The note may be at most 160 characters with no control characters. revision must be
     * 0 to 32503680000000, and a missing revision reads as -1 and fails. edit_id may be empty.
     */
    public static boolean valid(JSONObject note) {
        return note != null && note.optString("terminal_id").matches("tm_[A-Za-z0-9_-]{8,188}")
                && ("SANDBOX".equals(note.optString("environment")) || "LIVE".equals(note.optString("environment")))
                && note.optString("note").length() <= 160 && !note.optString("note").matches("(?s).*[\\p{Cntrl}].*")
                && note.optLong("revision", -1L) >= 0L
                && note.optLong("revision") <= 32503680000000L && note.optString("edit_id").matches("[a-zA-Z0-9-]{0,64}");
    }

    public static String key(JSONObject note) {
        return note.optString("environment") + ":" + note.optString("terminal_id");
    }

    /**
     * Example: revision 5 with edit "b" beats revision 5 with edit "a". An identical revision and
     * edit_id is not newer, so reapplying an edit changes nothing.
     */
    public static boolean newer(JSONObject incoming, JSONObject existing) {
        long incomingRevision = incoming.optLong("revision");
        long existingRevision = existing.optLong("revision");
        return incomingRevision > existingRevision || incomingRevision == existingRevision && incoming.optString("edit_id").compareTo(existing.optString("edit_id")) > 0;
    }

    /**
     * Visits at most 32 positions from offset, wrapping with floorMod, so negative or large
     * offsets still work. Invalid entries are skipped, not replaced, so fewer than 32 may return.
     * An empty array never reaches floorMod, since the bound is 0.
     */
    public static JSONArray batch(JSONArray notes, int offset) throws Exception {
        JSONArray out = new JSONArray();
        for (int visited = 0; visited < Math.min(32, notes.length()); visited++) {
            JSONObject source = notes.optJSONObject(Math.floorMod(offset + visited, notes.length()));
            if (!valid(source)) continue;
            JSONObject item = new JSONObject();
            for (String field : new String[]{"environment", "terminal_id", "note", "revision", "edit_id"}) {
                item.put(field, source.opt(field));
            }
            out.put(item);
        }
        return out;
    }

    public static JSONArray merge(JSONArray existingJson, JSONArray incomingJson) throws Exception {
        // Works on a parsed copy, so existingJson is not changed.
        JSONArray result = new JSONArray(existingJson.toString());
        // A null or oversized incoming array returns the unchanged copy.
        if (incomingJson == null || incomingJson.length() > 500) return result;
        for (int i = 0; i < incomingJson.length(); i++) {
            JSONObject incoming = incomingJson.optJSONObject(i);
            if (!valid(incoming)) continue;
            // Only entries already present are updated; incoming notes with new keys are not
            // added, and existing entries are not validated.
            for (int j = 0; j < result.length(); j++) {
                JSONObject existing = result.getJSONObject(j);
                if (key(existing).equals(key(incoming)) && newer(incoming, existing)) {
                    existing.put("note", incoming.optString("note"))
                            .put("revision", incoming.getLong("revision"))
                            .put("edit_id", incoming.optString("edit_id"));
                }
            }
        }
        return result;
    }
}
