/*
 * Uploads a backup archive through a caller-supplied transport as a begin request carrying the
 * manifest, one request per chunk with its SHA-256 and Base64 data, then a finish request. Each
 * request must get a reply with ok true before the next is sent, and any failure throws and stops
 * the upload. The file is hashed again as it is read and checked against the manifest's byte count
 * and digest before finish is sent.
 */
package com.dratebex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONObject;

/** Sends a full-till backup archive in checksummed 512 KiB chunks. */
final class TillFullBackupTransfer {
    interface Transport {
        JSONObject send(JSONObject request) throws Exception;
    }

    static void upload(TillFullBackup.Archive archive, String token, Transport transport) throws Exception {
        upload(archive.file, archive.manifest, token, transport);
    }

    static void upload(File file, JSONObject manifest, String token, Transport transport) throws Exception {
        int size = manifest.getInt("chunk_size");
        int count = manifest.getInt("chunk_count");
        // The buffer is sized from chunk_size, so the manifest must use TillFullBackup.CHUNK_SIZE
        // and declare at least one chunk.
        if (size != TillFullBackup.CHUNK_SIZE || count < 1) {
            throw new IOException("Unsupported backup chunk layout.");
        }
        acknowledged(transport, new JSONObject()
                .put("action", "till_backup_full_begin")
                .put("token", token).put("manifest", manifest));
        MessageDigest whole = MessageDigest.getInstance("SHA-256");
        long sent = 0;
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[size];
            for (int index = 0; index < count; index++) {
                int used = 0;
                // A single read may return fewer bytes, so this loops until the buffer is full or
                // the file ends.
                while (used < buffer.length) {
                    int read = input.read(buffer, used, buffer.length - used);
                    if (read == -1) {
                        break;
                    }
                    used += read;
                }
                // Only the last chunk may be short; an empty chunk at any index means the file
                // holds fewer chunks than the manifest claims.
                if (used == 0 || (index < count - 1 && used != size)) {
                    throw new IOException("Backup archive is incomplete.");
                }
                // A full chunk reuses the buffer directly; it is hashed and encoded before the
                // next read overwrites it.
                byte[] chunk = used == buffer.length ? buffer : Arrays.copyOf(buffer, used);
                whole.update(chunk);
                sent += used;
                acknowledged(transport, new JSONObject()
                        .put("action", "till_backup_full_chunk")
                        .put("token", token).put("index", index)
                        .put("sha256", hex(MessageDigest.getInstance("SHA-256").digest(chunk)))
                        .put("data", Base64.getEncoder().encodeToString(chunk)));
            }
            // Extra bytes after the last chunk, a byte count mismatch or a whole-file digest
            // mismatch mean the file no longer matches the manifest, and finish is then never
            // sent.
            if (input.read() != -1 || sent != manifest.getLong("archive_bytes")
                    || !hex(whole.digest()).equals(manifest.getString("archive_sha256"))) {
                throw new IOException("Backup archive changed during upload.");
            }
        }
        acknowledged(transport, new JSONObject()
                .put("action", "till_backup_full_finish").put("token", token));
    }

    private static void acknowledged(Transport transport, JSONObject request) throws Exception {
        JSONObject reply = transport.send(request);
        if (reply == null || !reply.optBoolean("ok", false)) {
            throw new IOException("The backup server did not acknowledge "
                    + request.getString("action") + ".");
        }
    }

    /**
     * Lowercase hex with two digits per byte; masking maps a signed byte to 0–255, so -1 becomes
     * "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return text.toString();
    }
}
