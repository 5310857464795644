/*
 * Stands in for the update host on the loopback address only. The constructor has keytool generate
 * a throwaway EC key pair in a temporary PKCS12 file, loads it into the TLS context and deletes
 * the file in a finally block, then writes out only the certificate for clients before one handler
 * takes every path under /downloads/. Each request rescans the folder, so replacing or touching an
 * APK changes what is offered without a restart. The manifest is built in layers: the empty notes
 * default, then the versions read from the APK, then the computed hash and URL, then the folder's
 * JSON file, so a later layer overrides an earlier one. An exception while handling a request
 * becomes a 500 reply carrying its message, and the request is then logged with its status.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement for the app update server (AppUpdateManager's /downloads/ address), for runs and tests on this
 * machine. HTTPS with a self-signed certificate made at start by the JDK's keytool (for localhost, 127.0.0.1
 * and www.pos-vendor.example); the certificate is written to the folder as update-server.pem and as the trust
 * store update-trust.p12 (password "changeit", for -Djavax.net.ssl.trustStore), and clientContext() gives
 * an SSLContext that trusts it. The operator places one APK in the folder (the newest *.apk is offered):
 * GET /downloads/android-update.json answers version_code and version_name read from the APK's binary
 * AndroidManifest.xml, sha256 computed from the file, apk_url https://HOST/downloads/FILE.apk (HOST as the
 * request named it) and notes; an optional android-update.json in the folder supplies or overrides any of
 * these fields (e.g. a version for a file that is no real APK, or a deliberately wrong sha256 to see the till
 * refuse it). GET /downloads/FILE.apk serves the file. Requests are logged to update-requests.log.
 * Start: main(port=8704, folder=update-out) or start(port, dir).
 */
public final class UpdateServer implements AutoCloseable {
    private final HttpsServer https;
    private final File dir;
    private final Certificate certificate;

    private UpdateServer(int port, File dir) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        File store = File.createTempFile("update-server", ".p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "update", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,dns:www.pos-vendor.example",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { keys.load(in, "changeit".toCharArray()); }
            certificate = keys.getCertificate("update");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } finally {
            store.delete();
        }
        Files.write(new File(dir, "update-server.pem").toPath(), ("-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
        try (OutputStream out = Files.newOutputStream(new File(dir, "update-trust.p12").toPath())) {
            trustStore().store(out, "changeit".toCharArray());
        }
        https.createContext("/downloads/", this::handle);
        https.start();
    }

    public static UpdateServer start(int port, File dir) throws Exception { return new UpdateServer(port, dir); }

    public int port() { return https.getAddress().getPort(); }

    @Override public void close() { https.stop(0); }

    /** An SSLContext that trusts this server's certificate, e.g. for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private KeyStore trustStore() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("update-server", certificate);
        return trust;
    }

    private void handle(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/downloads/".length());
        int code = 200;
        try {
            File apk = newestApk();
            if (!x.getRequestMethod().equals("GET")) code = 405;
            else if (name.equals("android-update.json")) {
                if (apk == null) code = 404;
                else Json.send(x, code, manifest(apk, x.getRequestHeaders().getFirst("Host")));
            } else if (apk != null && name.equals(apk.getName())) {
                x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                x.sendResponseHeaders(code, apk.length());
                try (OutputStream out = x.getResponseBody()) { Files.copy(apk.toPath(), out); }
            } else code = 404;
            if (code != 200) Json.send(x, code, Json.obj("message", code == 404 ? "No such update file." : "Only GET is served."));
        } catch (Exception failure) {
            code = 500;
            Json.send(x, code, Json.obj("message", String.valueOf(failure.getMessage())));
        }
        Json.log(new File(dir, "update-requests.log"), x, code, null);
    }

    private File newestApk() {
        File newest = null;
        File[] files = dir.listFiles((d, n) -> n.toLowerCase().endsWith(".apk"));
        if (files != null) for (File f : files) if (newest == null || f.lastModified() > newest.lastModified()) newest = f;
        return newest;
    }

    private Map<String, Object> manifest(File apk, String host) throws Exception {
        Map<String, Object> m = Json.obj("notes", "");
        m.putAll(apkVersion(apk));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        StringBuilder hex = new StringBuilder();
        for (byte b : sha.digest(Files.readAllBytes(apk.toPath()))) hex.append(String.format("%02x", b & 0xff));
        m.put("sha256", hex.toString());
        m.put("apk_url", "https://" + host + "/downloads/" + URLEncoder.encode(apk.getName(), "UTF-8").replace("+", "%20"));
        File extra = new File(dir, "android-update.json");
        if (extra.isFile()) m.putAll(Json.map(Json.parse(new String(Files.readAllBytes(extra.toPath()), StandardCharsets.UTF_8))));
        if (!m.containsKey("version_code")) throw new IOException(apk.getName() + " has no readable versionCode; give it in android-update.json.");
        return m;
    }

    /** versionCode and versionName of the manifest element in the APK's binary AndroidManifest.xml. */
    static Map<String, Object> apkVersion(File apk) {
        Map<String, Object> out = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) return out;
            ByteBuffer b = ByteBuffer.wrap(zip.getInputStream(entry).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            List<String> strings = new ArrayList<>();
            for (int pos = 8; pos + 8 <= b.limit(); pos += b.getInt(pos + 4)) {
                int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff;
                if (type == 0x0001) {
                    boolean utf8 = (b.getInt(pos + 16) & 0x100) != 0;
                    for (int k = 0; k < b.getInt(pos + 8); k++) {
                        int at = pos + b.getInt(pos + 20) + b.getInt(pos + header + 4 * k);
                        if (utf8) {
                            at += (b.get(at) & 0x80) != 0 ? 2 : 1;
                            int len = b.get(at) & 0xff;
                            if ((len & 0x80) != 0) { len = (len & 0x7f) << 8 | b.get(at + 1) & 0xff; at += 2; } else at++;
                            byte[] s = new byte[len];
                            for (int j = 0; j < len; j++) s[j] = b.get(at + j);
                            strings.add(new String(s, StandardCharsets.UTF_8));
                        } else {
                            int len = b.getShort(at) & 0xffff;
                            if ((len & 0x8000) != 0) { len = (len & 0x7fff) << 16 | b.getShort(at + 2) & 0xffff; at += 4; } else at += 2;
                            char[] c = new char[len];
                            for (int j = 0; j < len; j++) c[j] = b.getChar(at + 2 * j);
                            strings.add(new String(c));
                        }
                    }
                } else if (type == 0x0102 && "manifest".equals(strings.get(b.getInt(pos + 20)))) {
                    int start = b.getShort(pos + 24) & 0xffff, size = b.getShort(pos + 26) & 0xffff, count = b.getShort(pos + 28) & 0xffff;
                    for (int k = 0; k < count; k++) {
                        int a = pos + 16 + start + k * size, raw = b.getInt(a + 8), data = b.getInt(a + 16);
                        String attribute = strings.get(b.getInt(a + 4));
                        if (attribute.equals("versionCode")) out.put("version_code", (long) data);
                        if (attribute.equals("versionName")) out.put("version_name", raw >= 0 ? strings.get(raw) : String.valueOf(data));
                    }
                    return out;
                }
            }
        } catch (Exception unreadable) {
            // Not a readable APK: the operator's android-update.json has to give the version.
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8704;
        File dir = new File(args.length > 1 ? args[1] : "update-out");
        UpdateServer server = start(port, dir);
        System.out.println("Replacement update server on https://localhost:" + server.port()
                + "/downloads/android-update.json, APK folder and certificate in " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
