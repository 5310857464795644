/*
 * Reduces a raw thread dump to the main thread and threads showing app frames, keeping only frame
 * and lock lines, with per-block and total size caps.
 */
package com.dratebex;

/** Keeps only the main thread and app-related stack blocks from a thread dump. */
final class AnrTraceFilter {
    static String filter(String raw) {
        StringBuilder out = new StringBuilder();
        StringBuilder block = new StringBuilder();
        boolean main = false;
        boolean relevant = false;
        int workerCount = 0;
        // The appended quoted sentinel line acts as one more thread header, so the last real block
        // is flushed by the same branch as the others.
        for (String line : (raw + "\n\"END\"").split("\n")) {
            if (line.startsWith("\"")) {
                if ((main || relevant) && block.length() > 0) {
                    // At most seven blocks are written, main included; with main plus ten app
                    // threads, main and the first six app threads appear.
                    if (workerCount < 7) {
                        out.append(main ? "main\n" : "worker\n").append(block).append('\n');
                    }
                    workerCount++;
                }
                block.setLength(0);
                main = line.startsWith("\"main\"");
                relevant = false;
            } else if (line.matches("\\s+at [A-Za-z_$][A-Za-z0-9_.$]*\\([^\\r\\n]*\\)")) {
                if (line.contains("com.dratebex.")) relevant = true;
                // The 5000-character check runs before appending, so a block may end slightly over
                // that size.
                if (block.length() < 5000) block.append(line).append('\n');
            } else if (line.matches("\\s+- (waiting|locked|sleeping).*<(0x)?[0-9a-fA-F]+>.*") && block.length() < 5000) {
                block.append(line).append('\n');
            }
        }
        // The whole result is cut at 16,000 characters, possibly mid-line.
        return out.substring(0, Math.min(out.length(), 16_000));
    }
}
