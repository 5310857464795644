package replacement;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for a network (raw TCP, port 9100) ESC/POS receipt printer, for runs and tests on this
 * machine. Every byte of each connection is stored as job-N.bin in the folder; when the connection
 * closes, job-N.txt beside it holds the text as printed: one line per line feed, "[CUT]"/"[PARTIAL CUT]"
 * for cuts, "[DRAWER PULSE pin N]" for drawer kicks, "[IMAGE]"/"[LOGO]" for pictures; other commands
 * are dropped. Status requests (DLE EOT n, GS r n) are answered as an online printer with paper.
 * Start: main(port=9100, folder=printer-out) or PrinterServer.start(port, dir) (port 0 = any free port).
 */
public final class PrinterServer implements AutoCloseable {
    private final ServerSocket socket;
    private final File dir;
    private final List<String> texts = new ArrayList<>();
    private int jobs;

    private PrinterServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    int job; synchronized (this) { job = ++jobs; }
                    new Thread(() -> receive(client, job), "printer-job-" + job).start();
                } catch (IOException closed) { return; }
            }
        }, "printer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static PrinterServer start(int port, File dir) throws IOException { return new PrinterServer(port, dir); }

    public int port() { return socket.getLocalPort(); }

    @Override public void close() throws IOException { socket.close(); }

    /** Waits until at least {@code count} jobs are rendered (or the timeout passes) and returns their texts. */
    public synchronized List<String> awaitTexts(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (texts.size() < count && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        return new ArrayList<>(texts);
    }

    private void receive(Socket client, int job) {
        File bin = new File(dir, "job-" + job + ".bin");
        String text;
        long[] received = {0};
        try (Socket c = client; OutputStream raw = new FileOutputStream(bin)) {
            InputStream tee = new FilterInputStream(c.getInputStream()) {
                @Override public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) { raw.write(b, off, n); raw.flush(); received[0] += n; }
                    return n;
                }
            };
            text = new Renderer(new BufferedInputStream(tee), c.getOutputStream()).render();
        } catch (IOException e) {
            text = "[CONNECTION ERROR " + e.getMessage() + "]\n";
        }
        // A connection that sent nothing (a reachability probe) leaves no job behind.
        if (received[0] == 0) { bin.delete(); return; }
        try { Files.write(new File(dir, "job-" + job + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8)); }
        catch (IOException ignored) { }
        synchronized (this) { texts.add(text); notifyAll(); }
    }

    /** Reads ESC/POS from the stream and renders what a printer would put on paper. */
    private static final class Renderer {
        private final InputStream in;
        private final OutputStream reply;
        private final StringBuilder out = new StringBuilder();
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private final StringBuilder decoded = new StringBuilder();
        private Charset charset = Charset.forName("IBM437");

        Renderer(InputStream in, OutputStream reply) { this.in = in; this.reply = reply; }

        private int next() throws IOException {
            int b = in.read();
            if (b < 0) throw new EndOfJob();
            return b;
        }

        private void skip(long n) throws IOException { for (long k = 0; k < n; k++) next(); }

        private void flushRun() { decoded.append(new String(line.toByteArray(), charset)); line.reset(); }

        private void endLine() { flushRun(); out.append(decoded).append('\n'); decoded.setLength(0); }

        private void mark(String what) {
            flushRun();
            if (decoded.length() > 0) endLine();
            out.append('[').append(what).append("]\n");
        }

        String render() throws IOException {
            try {
                while (true) command(next());
            } catch (EndOfJob end) {
                flushRun();
                if (decoded.length() > 0) out.append(decoded).append('\n');
            }
            return out.toString();
        }

        private void command(int b) throws IOException {
            if (b == 0x0A) { endLine(); return; }
            if (b == 0x09) { line.write(' '); return; }
            if (b == 0x1B) { esc(next()); return; }
            if (b == 0x1D) { gs(next()); return; }
            if (b == 0x10) { // DLE
                int c = next();
                if (c == 0x04) { next(); reply.write(0x12); reply.flush(); }
                else if (c == 0x14) skip(3);
                return;
            }
            if (b == 0x1C) { // FS
                int c = next();
                if (c == 'p') { skip(2); mark("LOGO"); }
                return;
            }
            if (b >= 0x20) line.write(b);
        }

        private void esc(int c) throws IOException {
            switch (c) {
                case '@': case '2': case '<': return;
                case 'i': mark("CUT"); return;
                case 'm': mark("PARTIAL CUT"); return;
                case 'p': { int pin = next(); skip(2); mark("DRAWER PULSE pin " + ((pin & 1) == 0 ? 2 : 5)); return; }
                case 't': { int n = next(); flushRun(); charset = codePage(n); return; }
                case 'd': { int n = next(); endLine(); for (int k = 1; k < n; k++) out.append('\n'); return; }
                case 'J': { next(); endLine(); return; }
                case '$': case '\\': skip(2); return;
                case 'c': skip(2); return;
                case '*': { int m = next(); int n = next() | next() << 8; skip(m >= 32 ? 3L * n : n); mark("IMAGE"); return; }
                default: skip(1); // ESC ! E - G M a R { 3 SP V r U and the rest take one parameter
            }
        }

        private void gs(int c) throws IOException {
            switch (c) {
                case 'V': { int m = next(); if (m == 65 || m == 66) next(); mark(m == 1 || m == 49 || m == 66 ? "PARTIAL CUT" : "CUT"); return; }
                case 'v': { next(); next(); long w = next() | next() << 8; long h = next() | next() << 8; skip(w * h); mark("IMAGE"); return; }
                case '(': { long n = next() | next() << 8; skip(n); return; }
                case 'k': { int m = next(); if (m <= 6) { while (next() != 0) { } } else skip(next()); return; }
                case 'r': { next(); reply.write(0x00); reply.flush(); return; }
                case 'L': case 'W': case 'P': skip(2); return;
                case '/': next(); mark("IMAGE"); return;
                default: skip(1); // GS ! B H h w f a I and the rest take one parameter
            }
        }

        private static Charset codePage(int n) {
            String name = n == 2 ? "IBM850" : n == 16 ? "windows-1252" : n == 19 ? "IBM00858" : "IBM437";
            try { return Charset.forName(name); } catch (Exception e) { return StandardCharsets.ISO_8859_1; }
        }
    }

    private static final class EndOfJob extends IOException { }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        File dir = new File(args.length > 1 ? args[1] : "printer-out");
        PrinterServer server = start(port, dir);
        System.out.println("Replacement printer on 127.0.0.1:" + server.port() + ", jobs in " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
