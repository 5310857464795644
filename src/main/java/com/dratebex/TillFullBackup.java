/*
 * Builds and keeps a whole-till backup for upload under a caller-given token. create streams each
 * existing file into a temporary zip while hashing it, renames the zip into place, then writes a
 * JSON manifest with per-file and whole-archive SHA-256 and the chunk layout for the upload.
 * loadArchive re-reads that pair and rejects an archive whose size or hash no longer matches the
 * manifest; discardArchive removes the pair and any leftover temp file. Every path goes through
 * file, which checks the token and keeps all three files in one folder.
 */
package com.dratebex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A full-till backup archive: one zip of the till's database files, kept under its job token with a
 * manifest (size, SHA-256, 512 KiB chunk layout) until the upload is acknowledged.
 */
public final class TillFullBackup {
    /**
     * Written into every manifest as its "format" field.
     */
    public static final String FORMAT = "MEGAL_TILL_FULL_BACKUP_V1";
    /**
     * 512 KiB; the chunk_count in the manifest is based on this size.
     */
    static final int CHUNK_SIZE = 524288;

    private TillFullBackup() {}

    public static final class Archive {
        public final File file;
        public final JSONObject manifest;

        Archive(File file, JSONObject manifest) { this.file = file; this.manifest = manifest; }
    }

    /** Zips the files under the token, replacing any earlier archive of it, and writes its manifest. */
    public static Archive create(Context context, String token, List<File> files) throws Exception {
        // The zip is written under .zip.tmp and only renamed once complete, so a crash never
        // leaves a half-written archive under the final name.
        File zip = file(context, token, ".zip"), partial = file(context, token, ".zip.tmp");
        JSONArray entries = new JSONArray();
        byte[] buffer = new byte[65536];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(partial))) {
            for (File source : files) {
                if (!source.isFile()) continue;
                // A fresh digest per file hashes exactly the bytes streamed into the zip entry,
                // not a second read of the file.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Entries are named by file name alone, so two sources with the same name make
                // putNextEntry throw; items that are not regular files are skipped and left out of
                // the manifest.
                out.putNextEntry(new ZipEntry(source.getName()));
                try (FileInputStream in = new FileInputStream(source)) {
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                    }
                }
                out.closeEntry();
                entries.put(new JSONObject().put("name", source.getName()).put("bytes", source.length())
                        .put("sha256", hex(digest.digest())));
            }
        }
        // The manifest is written only after the rename, so it always describes a finished
        // archive.
        if (!partial.renameTo(zip)) throw new IOException("The backup archive could not be saved.");
        long bytes = zip.length();
        // chunk_count is a ceiling division with a minimum of 1: 1,200,000 bytes gives 3 chunks,
        // and even an empty archive gives 1.
        JSONObject manifest = new JSONObject().put("format", FORMAT).put("token", token)
                .put("created_at", java.time.Instant.now().toString()).put("files", entries)
                .put("chunk_size", CHUNK_SIZE).put("chunk_count", Math.max(1, (bytes + CHUNK_SIZE - 1) / CHUNK_SIZE))
                .put("archive_bytes", bytes).put("archive_sha256", sha256(zip));
        Files.write(file(context, token, ".json").toPath(), manifest.toString().getBytes(StandardCharsets.UTF_8));
        return new Archive(zip, manifest);
    }

    /** The archive saved earlier under the token, null when there is none; throws when it no longer matches its manifest. */
    public static Archive loadArchive(Context context, String token) throws Exception {
        File zip = file(context, token, ".zip"), manifestFile = file(context, token, ".json");
        // Only when both files are missing is there no archive. A zip without a manifest makes the
        // read below throw; a manifest without a zip fails the check below.
        if (!zip.exists() && !manifestFile.exists()) return null;
        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(manifestFile.toPath()), StandardCharsets.UTF_8));
        // The size is compared first, so a truncated archive is rejected without hashing it.
        if (!zip.isFile() || zip.length() != manifest.getLong("archive_bytes")
                || !sha256(zip).equals(manifest.getString("archive_sha256"))) {
            throw new IOException("The saved backup archive does not match its manifest.");
        }
        return new Archive(zip, manifest);
    }

    public static void discardArchive(Context context, String token) {
        try {
            // Also removes a leftover .zip.tmp from an interrupted create. An invalid token or a
            // failed delete ends the loop silently.
            for (String suffix : new String[]{".zip", ".zip.tmp", ".json"}) Files.deleteIfExists(file(context, token, suffix).toPath());
        } catch (IOException ignored) {
        }
    }

    /** A short code naming the kind of failure only; messages, which may carry till data, are left out. */
    public static String safeFailureReason(Throwable error) {
        if (error == null) return "UNKNOWN";
        // An underscore goes between each lower-case and upper-case letter pair:
        // NoSuchFileException gives NO_SUCH_FILE_EXCEPTION, while IOException has no such pair and
        // gives IOEXCEPTION.
        return error.getClass().getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
    }

    private static File file(Context context, String token, String suffix) throws IOException {
        // Only letters, digits, "_" and "-", 1 to 128 characters, so a token holds no slash or dot
        // and every file stays directly inside full-backups.
        if (token == null || !token.matches("[A-Za-z0-9_-]{1,128}")) throw new IOException("Invalid backup token.");
        File directory = new File(context.getFilesDir(), "full-backups");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create the backup folder.");
        return new File(directory, token + suffix);
    }

    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        try (FileInputStream in = new FileInputStream(file)) {
            for (int read; (read = in.read(buffer)) != -1; ) digest.update(buffer, 0, read);
        }
        return hex(digest.digest());
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        // Masking with 0xFF stops negative bytes from sign-extending, so each byte is exactly two
        // lower-case hex digits.
        for (byte b : bytes) text.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        return text.toString();
    }
}
