/*
 * Serves a group export to a joining device in chunks of at most 256 KiB, building it once into a
 * file and reusing it while the same token, group and device keep asking. The binding string and
 * the export's SHA-256 hash live in preferences, so a resumed request after a restart reads from
 * the same file instead of rebuilding it.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratebex.data.MegalDbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/** Crash-safe, resumable export of a group source in bounded chunks. */
public final class LanJoinExport {
    private final SharedPreferences prefs;
    private final File file;

    public LanJoinExport(Context context) {
        file = new File(context.getFilesDir(), "lan-join-source.tmp");
        prefs = context.getSharedPreferences("lan_join_source", Context.MODE_PRIVATE);
    }

    public JSONObject chunk(JSONObject request, MegalDbManager db, int group, String device)
            throws Exception {
        String token = request.getString("token"), binding = token + ":" + group + ":" + device;
        if (!token.matches("[a-f0-9]{64}")) throw new IOException("Invalid source request.");
        // Rebuilds when the request names a different token, group or device, or the file is gone.
        if (!binding.equals(prefs.getString("binding", "")) || !file.exists()) {
            byte[] bytes = db.buildLanJoinExport(group, device).toString()
                    .getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 67108864)
                throw new IOException("Group source is too large.");
            if (!prefs.edit().remove("binding").commit())
                throw new IOException("Cannot save source progress.");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                out.getFD().sync();
            }
            // The binding is saved only after the file is synced. It is cleared before the write, so
            // a crash mid-write leaves no binding and the next request rebuilds.
            if (!prefs.edit().putString("binding", binding)
                    .putString("sha256", LanGroupReplicaPolicy.hash(
                            new String(bytes, StandardCharsets.UTF_8))).commit())
                throw new IOException("Cannot save source progress.");
        }
        long offset = request.optLong("offset", 0), total = file.length();
        // An offset equal to total is allowed and yields an empty chunk.
        if (offset < 0 || offset > total) throw new IOException("Invalid source offset.");
        // The length is at most 262144, so it fits an int; e.g. total 600000 and offset 524288
        // give a 75712-byte chunk.
        byte[] data = new byte[(int) Math.min(262144L, total - offset)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) { in.seek(offset); in.readFully(data); }
        // sha256 covers the whole export and is sent with every chunk so the receiver can check
        // the assembled file.
        return new JSONObject().put("token", token).put("offset", offset).put("total", total)
                .put("sha256", prefs.getString("sha256", ""))
                .put("data", Base64.getEncoder().encodeToString(data));
    }
}
