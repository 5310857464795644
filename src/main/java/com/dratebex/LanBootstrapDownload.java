/*
 * Receives a group snapshot as base64 chunks into a file in app storage, remembering the transfer
 * token in preferences so that after a restart request() resumes at the file's current length.
 * receive() checks each chunk, appends and syncs it, and once the file reaches the announced total
 * compares its SHA-256 hash before returning the response with the text added as snapshot_json.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;

/** Crash-safe bounded download of one complete group source. */
public final class LanBootstrapDownload {
    private final SharedPreferences prefs;
    private final File file;
    public LanBootstrapDownload(Context context) {
        file = new File(context.getFilesDir(), "lan-join-download.tmp");
        prefs = context.getSharedPreferences("lan_join_download", Context.MODE_PRIVATE);
    }
    public JSONObject request() throws Exception {
        return new JSONObject().put("token", prefs.getString("token", ""))
                .put("offset", file.exists() ? file.length() : 0L);
    }
    public JSONObject receive(JSONObject response) throws Exception {
        String token = response.getString("token");
        if (!token.matches("[a-f0-9]{64}")) throw new IOException("Invalid joining download identifier.");
        long offset = response.getLong("offset"), total = response.getLong("total");
        byte[] data = Base64.getDecoder().decode(response.getString("data"));
        // Caps the whole snapshot at 64 MiB and each chunk at 256 KiB, and rejects a chunk that
        // would run past total.
        if (offset < 0 || total < 1 || total > 67108864L ||
                data.length > 262144 || (long) data.length + offset > total)
            throw new IOException("Invalid joining download size.");
        // A new token starts a fresh transfer at offset 0: the file is truncated and synced before
        // the token is committed, so a crash cannot pair the new token with old bytes.
        if (!token.equals(prefs.getString("token", ""))) {
            if (offset != 0) throw new IOException("Restart the group download.");
            try (FileOutputStream out = new FileOutputStream(file)) { out.getFD().sync(); }
            if (!prefs.edit().putString("token", token).commit()) throw new IOException("Cannot save group download progress.");
        }
        // Only an exact continuation is accepted; e.g. a 262144-byte file takes only offset
        // 262144, so duplicate or skipped chunks fail.
        if (offset != file.length()) throw new IOException("Group download offset changed; retry required.");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
            out.getFD().sync();
        }
        // null means more chunks are needed and the caller should send request() again.
        if (file.length() != total) return null;
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (!LanGroupReplicaPolicy.hash(json).equals(response.getString("sha256"))) {
            // Truncates but keeps the token, so the next request() asks for offset 0 of the same
            // transfer.
            try (FileOutputStream out = new FileOutputStream(file)) { out.getFD().sync(); }
            throw new IOException("Incomplete group download; restarting.");
        }
        return new JSONObject(response.toString()).put("snapshot_json", json);
    }
}
