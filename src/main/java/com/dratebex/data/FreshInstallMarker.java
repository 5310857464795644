/*
 * Manages a marker file that flags a database directory as a fresh install still awaiting its
 * first-launch setup. prepare decides from the managed files' presence whether to write it.
 * isValid checks that the file holds exactly the signature bytes, and clear deletes it once setup
 * is done. A run interrupted before clear therefore still sees the marker on its next prepare.
 */
package com.dratebex.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Fresh-installation marker file in the database directory.
 * The marker is written atomically, and only when all managed
 * database files were absent.
 */
final class FreshInstallMarker {
    static final String FILE_NAME = ".megal-fresh-install.pending";
    static final String SIGNATURE = "MEGAL_EPOS_FRESH_INSTALL_V1";

    private static final String TEMP_SUFFIX = ".tmp";
    private static final byte[] SIGNATURE_BYTES = SIGNATURE.getBytes(StandardCharsets.US_ASCII);

    private FreshInstallMarker() {
    }

    /**
     * Returns true when setup should run. Either no managed file exists, and a valid marker is
     * written if absent, or files exist but a valid marker survives from an earlier unfinished
     * run. FreshInstallPolicy throws when no presence flags are passed.
     */
    static boolean prepare(File databaseDirectory, boolean... managedFileExistence)
            throws IOException {
        if (databaseDirectory == null) {
            throw new IllegalArgumentException("Database directory is required");
        }
        boolean freshInstall =
                FreshInstallPolicy.isBrandNewInstallation(managedFileExistence);
        if (freshInstall) {
            if (!isValid(databaseDirectory)) {
                writeAtomically(databaseDirectory);
            }
            return true;
        }
        return isValid(databaseDirectory);
    }

    static boolean isValid(File databaseDirectory) throws IOException {
        File marker = markerFile(databaseDirectory);
        // The length check rejects a wrong-sized file before any read, so a large or truncated
        // file is never loaded.
        if (!marker.isFile() || marker.length() != SIGNATURE_BYTES.length) {
            return false;
        }
        try (FileInputStream input = new FileInputStream(marker);
             ByteArrayOutputStream bytes =
                     new ByteArrayOutputStream(SIGNATURE_BYTES.length)) {
            byte[] buffer = new byte[64];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return Arrays.equals(SIGNATURE_BYTES, bytes.toByteArray());
        }
    }

    /**
     * Refuses to delete a marker whose content no longer matches, and throws if deletion does not
     * happen, so a failed completion is never silent.
     */
    static void clear(File databaseDirectory) throws IOException {
        File marker = markerFile(databaseDirectory);
        if (!isValid(databaseDirectory)) {
            throw new IOException(
                    "Fresh-install marker changed before initialization completed");
        }
        if (!marker.delete()) {
            throw new IOException("Unable to clear completed fresh-install marker");
        }
    }

    static File markerFile(File databaseDirectory) {
        return new File(databaseDirectory, FILE_NAME);
    }

    private static void writeAtomically(File databaseDirectory) throws IOException {
        // The second isDirectory covers mkdirs failing because the directory appeared in between.
        if (!databaseDirectory.isDirectory() && !databaseDirectory.mkdirs()
                && !databaseDirectory.isDirectory()) {
            throw new IOException("Unable to create database directory");
        }
        File marker = markerFile(databaseDirectory);
        File temporary = new File(databaseDirectory, FILE_NAME + TEMP_SUFFIX);
        // Content goes to a temporary file and is synced to disk first, so the marker name is only
        // given to a file whose bytes are already written.
        try (FileOutputStream output = new FileOutputStream(temporary, false)) {
            output.write(SIGNATURE_BYTES);
            output.flush();
            output.getFD().sync();
        }
        // Any marker existing at this point failed isValid. It is removed first because
        // File.renameTo onto an existing file is platform dependent.
        if (marker.exists() && !marker.delete()) {
            throw new IOException("Unable to replace invalid fresh-install marker");
        }
        if (!temporary.renameTo(marker)) {
            throw new IOException("Unable to create fresh-install marker");
        }
    }
}
