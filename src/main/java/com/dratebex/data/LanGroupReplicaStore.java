/*
 * Keeps replicated documents for each scope in a private SQLite database and moves them between
 * peers one record at a time as base64 chunks. Every write goes through merge, which validates the
 * record, compares its revision and writer against the stored row through LanGroupReplicaPolicy,
 * and stamps it with a new global change_seq taken from replica_meta. The sending side reads that
 * change feed through packet. The receiving side feeds each chunk to receive, which reassembles
 * partial data in replica_chunks, tracks progress per peer in replica_cursors, and merges the
 * finished record. The generation value in replica_meta is renewed by bootstrap, which makes
 * packet restart any cursor that carries an older generation.
 */
package com.dratebex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratebex.LanGroupReplicaPolicy;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LanGroupReplicaStore {
    /**
     * Single handle opened by the constructor and shared by every method; after close, any further
     * call on this store uses a closed database.
     */
    private final SQLiteDatabase db;

    public LanGroupReplicaStore(Context context) {
        db = context.openOrCreateDatabase("lan_group_replicas.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS replica_meta(k TEXT PRIMARY KEY,v TEXT NOT NULL)");
        // The primary key allows one row per scope, kind and entity, so merge's INSERT OR REPLACE
        // overwrites an entity in place. change_seq comes from one counter shared by all scopes.
        db.execSQL("CREATE TABLE IF NOT EXISTS replica_docs(scope TEXT NOT NULL,kind TEXT NOT NULL,entity_key TEXT NOT NULL,revision INTEGER NOT NULL,writer TEXT NOT NULL,owner TEXT NOT NULL,state TEXT NOT NULL,hash TEXT NOT NULL,payload TEXT NOT NULL,change_seq INTEGER NOT NULL,PRIMARY KEY(scope,kind,entity_key))");
        db.execSQL("CREATE INDEX IF NOT EXISTS replica_changes ON replica_docs(scope,change_seq)");
        db.execSQL("CREATE INDEX IF NOT EXISTS replica_active_orders ON replica_docs(scope,kind,state,change_seq)");
        // One resume position per scope and peer; a row that does not exist reads as generation
        // '', seq 0 and offset 0 through cursor.
        db.execSQL("CREATE TABLE IF NOT EXISTS replica_cursors(scope TEXT NOT NULL,peer TEXT NOT NULL,generation TEXT NOT NULL DEFAULT '',seq INTEGER NOT NULL DEFAULT 0,offset INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(scope,peer))");
        // Keyed only by scope and peer, so each peer can have at most one partially received
        // record in a scope.
        db.execSQL("CREATE TABLE IF NOT EXISTS replica_chunks(scope TEXT NOT NULL,peer TEXT NOT NULL,seq INTEGER NOT NULL,hash TEXT NOT NULL,header TEXT NOT NULL,data TEXT NOT NULL,PRIMARY KEY(scope,peer))");
        // INSERT OR IGNORE keeps the stored generation when the database is reopened; a new UUID
        // is written only when the row is first created.
        db.execSQL("INSERT OR IGNORE INTO replica_meta(k,v) VALUES('generation',?)", new Object[]{UUID.randomUUID().toString()});
        db.execSQL("INSERT OR IGNORE INTO replica_meta(k,v) VALUES('sequence','0')");
    }

    /**
     * Increments the stored counter and then reads it back, so a value of '5' returns 6. merge
     * calls this inside its transaction, so the increment commits or rolls back together with the
     * insert.
     */
    private long nextSequence() {
        db.execSQL("UPDATE replica_meta SET v=CAST(v AS INTEGER)+1 WHERE k='sequence'");
        try (Cursor c = db.rawQuery("SELECT v FROM replica_meta WHERE k='sequence'", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    public synchronized void close() { db.close(); }
    /**
     * Package-private and returns the live handle rather than a copy.
     */
    synchronized SQLiteDatabase backupDatabase() { return db; }

    public synchronized void bootstrap(String scope, JSONArray records) throws JSONException {
        // All records are validated before anything is deleted, so one invalid record throws while
        // the scope is still untouched.
        for (int i = 0; i < records.length(); i++) validate(scope, records.getJSONObject(i));
        db.beginTransaction();
        try {
            db.delete("replica_docs", "scope=?", new String[]{scope});
            db.delete("replica_cursors", "scope=?", new String[]{scope});
            db.delete("replica_chunks", "scope=?", new String[]{scope});
            // The scope is empty at this point, so each record is inserted unless an earlier
            // record in the array has the same key. A conflicting equal revision throws and rolls
            // back the deletes as well.
            for (int i = 0; i < records.length(); i++) merge(scope, records.getJSONObject(i));
            // The generation is global rather than per scope, so bootstrapping any one scope makes
            // packet reset every peer cursor in every scope.
            db.execSQL("UPDATE replica_meta SET v=? WHERE k='generation'", new Object[]{UUID.randomUUID().toString()});
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }

    /**
     * Only the seven listed kinds are copied. Rows from list arrive newest first, so the newest
     * row in the old scope receives the lowest new change_seq.
     */
    public synchronized void copyScope(String oldScope, String newScope) throws JSONException {
        db.beginTransaction();
        try {
            String[] kinds = {"ORDER","BOOKING","DEPOSIT","FLOORPLAN","CATALOG","COMMAND","TENDER"};
            for (String kind : kinds) {
                JSONArray rows = list(oldScope, kind);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    // validate rejects a record whose scope field differs from the target scope.
                    // Other kinds keep their hash because their payload is unchanged.
                    row.put("scope", newScope);
                    if ("TENDER".equals(kind)) {
                        // Tender payloads carry the scope themselves, so their hash must be recomputed.
                        row.getJSONObject("payload").put("scope", newScope);
                        row.put("hash", LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(row.getJSONObject("payload"))));
                    }
                    // If newScope already holds a newer revision of the same entity, merge returns
                    // false and that row is skipped.
                    merge(newScope, row);
                }
            }
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }

    /**
     * Collects up to 8 newest rows of each kind in the order COMMAND, ORDER, then stock CATALOG
     * rows, within a budget of 49152 serialized UTF-8 bytes. A row that would exceed the budget is
     * skipped, but smaller rows after it can still be added.
     */
    public synchronized JSONArray priorityRecords(String scope) throws JSONException {
        JSONArray result = new JSONArray();
        int bytes = 0;
        for (String kind : new String[]{"COMMAND", "ORDER", "CATALOG"}) {
            JSONArray rows = new JSONArray();
            // SQLite LIKE ignores ASCII case, so this filter can also return keys such as
            // 'STOCK-1'.
            try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND kind=?" + (kind.equals("CATALOG") ? " AND entity_key LIKE 'stock-%'" : "") + " ORDER BY change_seq DESC LIMIT 8", new String[]{scope,kind})) {
                while (c.moveToNext()) rows.put(row(c));
            }
            for (int i = 0, selected = 0; i < rows.length() && selected < 8; i++) {
                // The case-sensitive startsWith check drops the rows that LIKE let through only
                // because case was ignored.
                if (kind.equals("CATALOG") && !rows.getJSONObject(i).getString("entity_key").startsWith("stock-")) continue;
                // selected counts rows even when the size check rejects them, so no more than 8
                // rows per kind are ever considered.
                selected++;
                JSONObject row = rows.getJSONObject(i);
                int size = row.toString().getBytes(StandardCharsets.UTF_8).length;
                if (bytes + size <= 49152) { result.put(row); bytes += size; }
            }
        }
        return result;
    }

    public synchronized void receivePriority(String scope, JSONArray records) throws JSONException {
        if (records == null) return;
        // The 24-record cap equals 3 kinds times 8 rows. The 53248-byte cap is 4096 bytes above
        // the sender's 49152-byte budget, leaving room for array syntax.
        if (records.length() > 24 ||
                records.toString().getBytes(StandardCharsets.UTF_8).length > 53248)
            throw new JSONException("Priority replica batch too large.");
        // There is no surrounding transaction, so if a later record throws, the records before it
        // stay merged.
        for (int i = 0; i < records.length(); i++) merge(scope, records.getJSONObject(i));
    }

    public synchronized JSONObject get(String scope, String kind, String key) throws JSONException {
        try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND kind=? AND entity_key=?", new String[]{scope,kind,key})) {
            return c.moveToFirst() ? row(c) : null;
        }
    }

    /**
     * Reads the same row as get but leaves out the payload, so no JSON is parsed.
     */
    public synchronized JSONObject metadata(String scope, String kind, String key) throws JSONException {
        try (Cursor c = db.rawQuery("SELECT revision,writer,owner,state,hash FROM replica_docs WHERE scope=? AND kind=? AND entity_key=?", new String[]{scope,kind,key})) {
            if (!c.moveToFirst()) return null;
            return new JSONObject().put("revision",c.getLong(0)).put("writer",c.getString(1))
                    .put("owner",c.getString(2)).put("state",c.getString(3)).put("hash",c.getString(4));
        }
    }

    public synchronized JSONArray voucherRecords(String scope) throws JSONException {
        JSONArray rows = new JSONArray();
        // The key match is case-insensitive because it uses LIKE, while the writer must match
        // exactly.
        try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND kind='CATALOG' AND entity_key LIKE 'voucher:%' AND writer='voucher-authority' ORDER BY change_seq DESC",
                new String[]{scope})) {
            while (c.moveToNext()) rows.put(row(c));
        }
        return rows;
    }

    public synchronized String generation() {
        try (Cursor c = db.rawQuery("SELECT v FROM replica_meta WHERE k='generation'", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Returns 0 when there are no stock rows. Every merge takes a larger sequence number, so this
     * value rises whenever a stock row is stored.
     */
    public synchronized long stockSequence(String scope) {
        try (Cursor c = db.rawQuery("SELECT COALESCE(MAX(change_seq),0) FROM replica_docs WHERE scope=? AND kind='CATALOG' AND entity_key LIKE 'stock-%'", new String[]{scope})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    public synchronized JSONArray stockRecords(String scope) throws JSONException {
        JSONArray rows = new JSONArray();
        // Sorted oldest first, unlike list and activeOrders.
        try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND kind='CATALOG' AND entity_key LIKE 'stock-%' ORDER BY change_seq", new String[]{scope})) {
            while (c.moveToNext()) rows.put(row(c));
        }
        return rows;
    }

    public synchronized JSONArray activeOrders(String scope) throws JSONException {
        JSONArray rows = new JSONArray();
        try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND kind='ORDER' AND state IN ('OPEN','STORED') ORDER BY change_seq DESC", new String[]{scope})) { while (c.moveToNext()) rows.put(row(c)); }
        return rows;
    }

    public synchronized JSONArray list(String scope, String kind) throws JSONException {
        JSONArray rows = new JSONArray();
        try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND kind=? ORDER BY change_seq DESC", new String[]{scope,kind})) {
            while (c.moveToNext()) rows.put(row(c));
        }
        return rows;
    }

    /**
     * change_seq is left out, so a row read here can be passed back to merge, where it receives a
     * fresh sequence number.
     */
    private JSONObject row(Cursor c) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : new String[]{"scope","kind","entity_key","writer","owner","state","hash"}) {
            result.put(key,c.getString(c.getColumnIndexOrThrow(key)));
        }
        return result.put("revision",c.getLong(c.getColumnIndexOrThrow("revision")))
                .put("payload",new JSONObject(c.getString(c.getColumnIndexOrThrow("payload"))));
    }

    public synchronized JSONObject putLocal(String scope, String kind, String key, String writer, String owner,
                                            String state, JSONObject payload) throws JSONException {
        JSONObject existing = get(scope, kind, key);
        String hash = LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(payload));
        // When the hash, owner and state all match, the existing row is returned unchanged, even
        // if the writer differs.
        if (existing != null && hash.equals(existing.getString("hash")) && owner.equals(existing.getString("owner")) &&
                state.equals(existing.getString("state"))) return existing;
        // A new order may be written by anyone, but once it exists, only a writer equal to its
        // current owner may change it.
        if ("ORDER".equals(kind) && existing != null &&
                !writer.equals(existing.getString("owner")))
            throw new IllegalStateException("This order belongs to another till. Request its handover before changing it.");
        long revision = existing == null ? 1L : existing.getLong("revision") + 1L;
        JSONObject result = new JSONObject().put("scope",scope).put("kind",kind).put("entity_key",key)
                .put("revision",revision).put("writer",writer).put("owner",owner).put("state",state)
                .put("hash",hash).put("payload",payload);
        // merge can still refuse the write, for example when an order in a terminal state would be
        // moved to a non-terminal one. In that case the caller receives the stored row rather than
        // the new one.
        if (!merge(scope, result)) return existing;
        return result;
    }

    public synchronized boolean merge(String scope, JSONObject record) throws JSONException {
        validate(scope, record);
        JSONObject existing = get(scope, record.getString("kind"), record.getString("entity_key"));
        if (existing != null) {
            int order = LanGroupReplicaPolicy.compare(record.getLong("revision"), record.getString("writer"),
                    existing.getLong("revision"), existing.getString("writer"));
            // A record that compares lower than the stored row is ignored without an error.
            if (order < 0) return false;
            // When the two revisions compare equal, the content must also match; a silent
            // duplicate returns false, and a record with different content throws.
            if (order == 0) {
                if (!record.getString("hash").equals(existing.getString("hash")) ||
                        !record.getString("owner").equals(existing.getString("owner")) ||
                        !record.getString("state").equals(existing.getString("state"))) throw new JSONException("Conflicting replica revision; original retained.");
                return false;
            }
            // A finished order is never reopened by a newer non-terminal revision.
            if ("ORDER".equals(record.getString("kind")) &&
                    LanGroupReplicaPolicy.terminal(existing.getString("state")) &&
                    !LanGroupReplicaPolicy.terminal(record.getString("state"))) return false;
        }
        // The transaction ties the sequence increment to the insert.
        db.beginTransaction();
        try {
            // Replacing the row gives the entity a new, larger change_seq, which moves it to the
            // end of the change feed that packet walks.
            db.execSQL("INSERT OR REPLACE INTO replica_docs(scope,kind,entity_key,revision,writer,owner,state,hash,payload,change_seq) VALUES(?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{scope,record.getString("kind"),record.getString("entity_key"),record.getLong("revision"),
                            record.getString("writer"),record.getString("owner"),record.getString("state"),record.getString("hash"),
                            record.getJSONObject("payload").toString(),nextSequence()});
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
        return true;
    }

    public static void validate(String scope, JSONObject record) throws JSONException {
        // The revision ceiling 9007199254740991 is 2^53−1, the largest integer that a JavaScript
        // number holds exactly.
        if (!scope.equals(record.getString("scope")) || !LanGroupReplicaPolicy.validKind(record.getString("kind")) ||
                !record.getString("entity_key").matches("[A-Za-z0-9_:.\\-]{1,180}") ||
                record.getLong("revision") < 1 || record.getLong("revision") > 9007199254740991L ||
                !record.getString("writer").matches("[A-Za-z0-9_-]{1,100}") ||
                !record.getString("owner").matches("[A-Za-z0-9_-]{1,100}") ||
                !record.getString("state").matches("[A-Z_]{1,40}")) throw new JSONException("Invalid location/group replica.");
        // Both the size cap of 8388608 bytes and the hash check apply to the canonical form of the
        // payload, not to the text that is stored.
        String payload = LanGroupReplicaPolicy.canonical(record.getJSONObject("payload"));
        if (payload.getBytes(StandardCharsets.UTF_8).length > 8388608 ||
                !LanGroupReplicaPolicy.hash(payload).equals(record.getString("hash"))) throw new JSONException("Replica integrity check failed.");
    }

    public synchronized JSONObject cursor(String scope, String peer) throws JSONException {
        try (Cursor c = db.rawQuery("SELECT generation,seq,offset FROM replica_cursors WHERE scope=? AND peer=?", new String[]{scope,peer})) {
            if (c.moveToFirst()) return new JSONObject().put("generation",c.getString(0)).put("seq",c.getLong(1)).put("offset",c.getInt(2));
        }
        // A peer with no stored cursor starts from the beginning.
        return new JSONObject().put("generation","").put("seq",0).put("offset",0);
    }

    /** Returns the next changed record after the given cursor as one base64 chunk of at most 24576 characters. */
    public synchronized JSONObject packet(String scope, JSONObject after) throws JSONException {
        try (Cursor m = db.rawQuery("SELECT v FROM replica_meta WHERE k='generation'", null)) {
            m.moveToFirst();
            String generation = m.getString(0);
            // A cursor from another generation, including the empty default, restarts at seq 0 and
            // offset 0.
            long seq = generation.equals(after.optString("generation")) ? Math.max(0,after.optLong("seq")) : 0;
            int offset = generation.equals(after.optString("generation")) ? Math.max(0, after.optInt("offset")) : 0;
            // When offset is greater than 0, >= fetches the same record again to continue it;
            // otherwise the query moves on to the next record.
            try (Cursor c = db.rawQuery("SELECT * FROM replica_docs WHERE scope=? AND change_seq " + (offset > 0 ? ">=" : ">") + "? ORDER BY change_seq LIMIT 1", new String[]{scope,String.valueOf(seq)})) {
                // A reply without data means nothing is pending, and receive returns false for it.
                if (!c.moveToFirst()) return new JSONObject().put("generation",generation);
                long actual = c.getLong(c.getColumnIndexOrThrow("change_seq"));
                // If the row at the cursor's seq has since been replaced and has moved to a larger
                // change_seq, the transfer of that record starts over.
                if (actual != seq) offset = 0;
                JSONObject record = row(c);
                String data = Base64.getEncoder().encodeToString(record.toString().getBytes(StandardCharsets.UTF_8));
                // Restarts the transfer when the re-encoded record is now shorter than the stored
                // offset.
                if (offset >= data.length()) offset = 0;
                // For 60000 characters, successive offsets 0, 24576 and 49152 give chunks of
                // 24576, 24576 and 10848 characters. The hash covers the whole string, not only
                // the chunk.
                int end = Math.min(data.length(), offset + 24576);
                return new JSONObject().put("generation",generation).put("seq",actual).put("offset",offset)
                        .put("length",data.length()).put("hash",LanGroupReplicaPolicy.hash(data))
                        .put("data",data.substring(offset,end));
            }
        }
    }

    /**
     * Reads the stored partial string in slices of 1,000,000 characters, using SQLite's 1-based
     * substr. A length of 2,500,000 reads from positions 1, 1000001 and 2000001.
     */
    private String readChunkData(String scope, String peer, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i += 1000000) {
            try (Cursor c = db.rawQuery("SELECT substr(data,?,1000000) FROM replica_chunks WHERE scope=? AND peer=?", new String[]{String.valueOf(i + 1),scope,peer})) {
                if (!c.moveToFirst()) break;
                sb.append(c.getString(0));
            }
        }
        return sb.toString();
    }

    public synchronized boolean receive(String scope, String peer, JSONObject packet) throws JSONException {
        if (packet == null || !packet.has("data")) return false;
        String generation=packet.getString("generation"), hash=packet.getString("hash"), data=packet.getString("data");
        long seq=packet.getLong("seq"); int offset=packet.getInt("offset"), length=packet.getInt("length");
        // The 24576-character limit matches the chunk size used by packet. The 12582912 limit
        // bounds the total size of a reassembled record.
        if (!generation.matches("[A-Za-z0-9_-]{1,100}") || seq<1 || offset<0 || length<1 ||
                length>12582912 || offset>=length || !hash.matches("[a-f0-9]{64}") ||
                data.isEmpty() || data.length()>24576 || offset+data.length()>length ||
                !data.matches("[A-Za-z0-9+/=]+")) throw new JSONException("Invalid replica chunk.");
        db.beginTransaction();
        try {
            JSONObject current = cursor(scope, peer);
            if (generation.equals(current.optString("generation"))) {
                // An older record is ignored, and the cursor is left unchanged.
                if (seq < current.optLong("seq")) { db.setTransactionSuccessful(); return false; }
                // For the same seq, a stored offset of 0 means the record has already been
                // completed; a chunk behind the stored offset is a duplicate.
                if (seq == current.optLong("seq") && (current.optInt("offset") == 0 || offset < current.optInt("offset"))) {
                    db.setTransactionSuccessful(); return false;
                }
            }
            String joined = "";
            if (offset > 0) {
                // Partial data is only reused if it belongs to the same seq and hash and its
                // header holds the same generation.
                try (Cursor c = db.rawQuery("SELECT length(data),header FROM replica_chunks WHERE scope=? AND peer=? AND seq=? AND hash=?", new String[]{scope,peer,String.valueOf(seq),hash})) {
                    if (c.moveToFirst() && generation.equals(c.getString(1))) joined = readChunkData(scope, peer, c.getInt(0));
                }
                if (joined.length() != offset) {
                    // Stored partial data does not line up with this chunk; restart the transfer.
                    db.execSQL("INSERT OR REPLACE INTO replica_cursors(scope,peer,generation,seq,offset) VALUES(?,?,?,0,0)", new Object[]{scope,peer,generation});
                    db.setTransactionSuccessful(); return false;
                }
            }
            joined += data;
            boolean complete = joined.length() == length, changed = false;
            // Replaces any earlier partial data for this peer with the longer joined string.
            if (!complete) db.execSQL("INSERT OR REPLACE INTO replica_chunks(scope,peer,seq,hash,header,data) VALUES(?,?,?,?,?,?)", new Object[]{scope,peer,seq,hash,generation,joined});
            else {
                // Throwing here rolls back the transaction, so the cursor and the partial data
                // from the previous chunk remain.
                if (!hash.equals(LanGroupReplicaPolicy.hash(joined))) throw new JSONException("Incomplete or corrupt replica.");
                JSONObject record = new JSONObject(new String(Base64.getDecoder().decode(joined),StandardCharsets.UTF_8));
                // merge validates the decoded record again, including its scope field.
                changed = merge(scope, record);
                db.execSQL("DELETE FROM replica_chunks WHERE scope=? AND peer=?", new Object[]{scope,peer});
            }
            // Stores the joined length as the next offset. After the last chunk the offset returns
            // to 0 with the same seq, so the check above rejects a replay of that record.
            db.execSQL("INSERT OR REPLACE INTO replica_cursors(scope,peer,generation,seq,offset) VALUES(?,?,?,?,?)",
                    new Object[]{scope,peer,generation,seq,complete ? 0 : joined.length()});
            db.setTransactionSuccessful();
            return changed;
        } finally { db.endTransaction(); }
    }
}
