/*
 * Serves one loopback HTTP context. handle reads the body first and then runs route under the
 * server's lock, so actions and the public put, received and uploads calls touch the in-memory
 * maps one at a time. Any RuntimeException, such as a malformed body or a missing machine_hash,
 * becomes a 400 reply with the exception's message. Sync requests are written to received/ before
 * machine_hash is checked, and intake() then runs before the action is dispatched. Orders,
 * bookings, vouchers, notes, backup manifests and export progress live only in these maps and are
 * gone once the process ends; only the files in the folder stay.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the back office's backoffice-sync.php (BackOfficeSyncManager's address), for runs and tests
 * on this machine. It judges no licence. Each request is kept as received/NNNNNN-action.json in the folder;
 * uploads (sales, bills, provider payments, attendance, age checks, stock movements, reconciliation) are
 * stored per till (machine_hash) and answered with the accepted ids and cursors; settings acks, online
 * order acks, backup results (settings and chunked full backups, checked by SHA-256, in backups/), LAN join
 * source uploads (lan-join/) and remote_update_result are recorded.
 * An operator puts items in the store as JSON files outbox/KIND-anything.json (or POST /admin/KIND with the
 * JSON as body). Commands are handed out once each, then moved to delivered/: settings {"values":{..}
 * [,"deployment_id"]}, online_order (the order envelope, with "order_key"; "prepaid":true makes a cancel
 * report a refund; kept while the till's sync says it does not accept orders),
 * backup_job {"action":"CAPTURE|RESTORE|CAPTURE_FULL"[,"token","payload"]},
 * remote_update_job, cash_repair (authorised_cash_repair), lan_approval, lan_join_export_request {"token"}
 * (asked for again from the received offset until the upload is whole). Records are taken into the store:
 * booking {"id",..} (sent as the booking snapshot of site 1 on each sync, checked in by booking_check_in),
 * voucher {"id","code","balance_pence",..} (redeemed/refunded/released by the voucher actions, listed by
 * voucher_list), dojo_terminal_note {"environment","terminal_id","note","revision","edit_id"} (merged with
 * the tills' notes, newer revision wins). A "machine_hash" field in an item limits it to that till.
 * Start: main(port=8703, folder=backoffice-out) or start(port, dir); the address is
 * http://127.0.0.1:PORT/api/backoffice-sync.php.
 */
public final class BackOfficeServer implements AutoCloseable {
    private static final List<String> COMMANDS = Arrays.asList("settings", "online_order", "backup_job",
            "remote_update_job", "cash_repair", "lan_approval", "lan_join_export_request");
    private static final String[][] UPLOADS = {{"sales", "local_sale_id"}, {"bills", "local_bill_id"},
            {"provider_payments", "local_payment_id"}, {"attendance", "local_entry_id"}, {"age_checks", "local_age_check_id"},
            {"stock_movements", "local_line_id"}, {"reconciliation_sessions", "local_session_id"},
            {"reconciliation_movements", "local_movement_id"}};
    private final HttpServer http;
    private final File dir;
    private final Map<String, Map<String, Object>> stored = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(), bookings = new LinkedHashMap<>(),
            vouchers = new LinkedHashMap<>(), notes = new LinkedHashMap<>(), fullBackups = new LinkedHashMap<>(),
            exports = new LinkedHashMap<>(), voucherReplies = new LinkedHashMap<>();
    private int sequence;
    private long deployments = System.currentTimeMillis() / 1000;

    private BackOfficeServer(int port, File dir) throws IOException {
        this.dir = dir;
        for (String sub : new String[]{"outbox", "delivered", "received", "backups", "lan-join"}) new File(dir, sub).mkdirs();
        for (String[] u : UPLOADS) stored.put(u[0], new LinkedHashMap<>());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackOfficeServer start(int port, File dir) throws IOException { return new BackOfficeServer(port, dir); }

    public int port() { return http.getAddress().getPort(); }

    @Override public void close() { http.stop(0); }

    /** Puts an operator item of {@code kind} into the outbox, as a file an operator would write. */
    public synchronized File put(String kind, String json) throws IOException {
        Json.parse(json);
        File file = new File(dir, "outbox/" + kind + "-" + System.nanoTime() + ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The requests received with {@code action}, oldest first. */
    public synchronized List<Map<String, Object>> received(String action) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        File[] files = new File(dir, "received").listFiles((d, n) -> n.endsWith("-" + action + ".json"));
        if (files != null) { Arrays.sort(files); for (File f : files) out.add(Json.map(Json.parse(read(f)))); }
        return out;
    }

    /** The stored upload records of one kind (sales, bills, ...) keyed by machine_hash:local id. */
    public synchronized Map<String, Object> uploads(String kind) { return new LinkedHashMap<>(stored.get(kind)); }

    private static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    private void handle(HttpExchange x) throws IOException {
        String body = Json.body(x);
        int[] code = {200};
        Object reply;
        try {
            synchronized (this) { reply = route(x, body, code); }
        } catch (RuntimeException bad) {
            code[0] = 400;
            reply = Json.obj("ok", false, "message", "Bad request: " + bad.getMessage());
        }
        Json.send(x, code[0], reply);
    }

    private Object route(HttpExchange x, String body, int[] code) throws IOException {
        String path = x.getRequestURI().getPath();
        if (path.startsWith("/admin/") && x.getRequestMethod().equals("POST"))
            return Json.obj("ok", true, "file", put(path.substring(7), body).getName());
        if (!path.endsWith("/backoffice-sync.php") || !x.getRequestMethod().equals("POST")) {
            code[0] = 404;
            return Json.obj("ok", false, "message", "Not found.");
        }
        Map<String, Object> in = Json.map(Json.parse(body));
        String action = Json.str(in, "action").replaceAll("[^A-Za-z0-9_]", ""), till = Json.str(in, "machine_hash");
        Files.write(new File(dir, String.format("received/%06d-%s.json", ++sequence, action)).toPath(), body.getBytes(StandardCharsets.UTF_8));
        if (till.isEmpty()) throw new IllegalArgumentException("machine_hash is required.");
        intake();
        switch (action) {
            case "sync": return sync(in, till);
            case "cancel_online_order": {
                Map<String, Object> order = orders.get(Json.str(in, "order_key"));
                if (order == null || !till.equals(order.get("till")))
                    return Json.obj("ok", false, "status", "UNKNOWN", "message", "This online order is not known to the back office.");
                order.put("status", "CANCELLED");
                boolean refunded = Boolean.TRUE.equals(Json.map(order.get("order")).get("prepaid"));
                return Json.obj("ok", true, "status", "CANCELLED", "refunded", refunded,
                        "message", refunded ? "Order cancelled and the customer refunded." : "Order cancelled.");
            }
            case "refund_online_adjustment": {
                Map<String, Object> reply = new LinkedHashMap<>(in);
                for (String k : new String[]{"action", "email", "license_code", "machine_hash", "client_capabilities"}) reply.remove(k);
                boolean known = !in.containsKey("order_key") || orders.containsKey(Json.str(in, "order_key"));
                reply.put("ok", known); reply.put("status", known ? "CONFIRMED" : "REJECTED");
                reply.put("message", known ? "Adjustment refunded." : "This online order is not known to the back office.");
                return reply;
            }
            case "dojo_terminal_notes": mergeNotes(in); return Json.obj("ok", true, "dojo_terminal_notes", new ArrayList<>(notes.values()));
            case "till_backup_poll": {
                Map<String, Object> job = take("backup_job", till);
                if (job == null) return Json.obj("ok", true);
                job.putIfAbsent("token", UUID.randomUUID().toString().replace("-", ""));
                return Json.obj("ok", true, "job", job);
            }
            // These results are answered with ok and are not checked. The request body written to
            // received/ is their only record.
            case "till_backup_result": case "remote_update_result":
                return Json.obj("ok", true);
            case "till_backup_full_begin": case "till_backup_full_chunk": case "till_backup_full_finish":
                return fullBackup(action, in);
            case "lan_join_source_upload": return lanJoinUpload(in);
            case "booking_calendar": {
                String date = Json.str(in, "date");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> b : bookings.values())
                    if (date.isEmpty() || Json.str(b, "date").equals(date) || Json.str(b, "starts_at").startsWith(date)) list.add(b);
                return Json.obj("ok", true, "message", "", "site_customer_id", 1, "bookings", list, "date", date,
                        "timezone", in.containsKey("timezone") ? Json.str(in, "timezone") : "Europe/London");
            }
            case "booking_check_in": {
                Map<String, Object> booking = bookings.get(Json.str(in, "booking_id"));
                Map<String, Object> arrival = booking == null ? null : Json.map(booking.get("arrival"));
                if (booking == null || (booking.containsKey("arrival") && !Json.str(arrival, "arrival_key").equals(Json.str(in, "arrival_key"))))
                    return Json.obj("ok", false, "code", "BOOKING_ARRIVAL_REJECTED", "safe_to_release_empty_bill", true,
                            "message", booking == null ? "Booking not found." : "This booking has already arrived.");
                booking.put("status", "ARRIVED");
                booking.put("arrival", Json.obj("arrival_key", Json.str(in, "arrival_key"), "local_bill_id", Json.num(in, "local_bill_id", 0),
                        "table_id", Json.num(in, "table_id", 0), "state", "ARRIVED"));
                return Json.obj("ok", true, "message", "Guest checked in.", "booking", booking, "arrival", booking.get("arrival"));
            }
            case "voucher_list": return Json.obj("ok", true, "vouchers", new ArrayList<>(vouchers.values()));
            case "voucher_redeem": case "voucher_refund": case "voucher_release": return voucher(action, in);
            default: return Json.obj("ok", false, "message", "Action " + action + " is not served by the replacement back office.");
        }
    }

    /** Takes booking, voucher and note files into the store; command files stay in the outbox until handed out. */
    private void intake() throws IOException {
        File[] files = new File(dir, "outbox").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String kind = f.getName().split("-")[0];
            if (COMMANDS.contains(kind)) continue;
            Map<String, Object> item = Json.map(Json.parse(read(f)));
            if (kind.equals("booking")) { item.putIfAbsent("customer_id", 1L); bookings.put(Json.str(item, "id"), item); }
            else if (kind.equals("voucher")) { item.putIfAbsent("revision", 1L); item.putIfAbsent("status", "ACTIVE"); vouchers.put(Json.str(item, "code"), item); }
            else if (kind.equals("dojo_terminal_note")) mergeNotes(Json.obj("dojo_terminal_notes", Arrays.asList(item)));
            Files.move(f.toPath(), new File(dir, "delivered/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Hands out the oldest outbox command of {@code kind} meant for {@code till}, moving its file to delivered/. */
    private Map<String, Object> take(String kind, String till) throws IOException {
        File[] files = new File(dir, "outbox").listFiles((d, n) -> n.startsWith(kind + "-") && n.endsWith(".json"));
        if (files == null) return null;
        Arrays.sort(files);
        for (File f : files) {
            Map<String, Object> item = Json.map(Json.parse(read(f)));
            if (item.containsKey("machine_hash") && !till.equals(item.remove("machine_hash"))) continue;
            Files.move(f.toPath(), new File(dir, "delivered/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return item;
        }
        return null;
    }

    private Object sync(Map<String, Object> in, String till) throws IOException {
        Map<String, Object> reply = Json.obj("ok", true);
        Map<String, List<Object>> ids = new LinkedHashMap<>();
        long[] stock = {0, 0, 0};
        Map<String, Object> cursors = Json.map(in.get("stock_cursors"));
        String[] types = {"STOCK_IN", "WASTE", "TRANSFER"}, cursorNames = {"stock_in", "waste", "transfer"};
        for (int k = 0; k < 3; k++) stock[k] = Json.num(cursors, cursorNames[k], 0);
        for (String[] u : UPLOADS) {
            List<Object> accepted = new ArrayList<>();
            for (Object o : Json.list(in.get(u[0]))) {
                Map<String, Object> record = Json.map(o);
                long id = Json.num(record, u[1], 0);
                if (id <= 0) continue;
                String type = Json.str(record, "movement_type");
                stored.get(u[0]).put(till + ":" + (type.isEmpty() ? "" : type + ":") + id, record);
                accepted.add(id);
                int t = Arrays.asList(types).indexOf(type);
                if (t >= 0) stock[t] = Math.max(stock[t], id);
            }
            ids.put(u[0], accepted);
        }
        long lastSale = Math.max(Json.num(in, "last_sale_id", 0), max(ids.get("sales")));
        reply.put("accepted_last_sale_id", lastSale);
        reply.put("accepted_bill_ids", ids.get("bills"));
        reply.put("accepted_last_provider_payment_id", Math.max(Json.num(in, "last_provider_payment_id", 0), max(ids.get("provider_payments"))));
        reply.put("accepted_last_attendance_id", max(ids.get("attendance")));
        reply.put("accepted_age_check_ids", ids.get("age_checks"));
        reply.put("accepted_stock_cursors", Json.obj("stock_in", stock[0], "waste", stock[1], "transfer", stock[2]));
        reply.put("accepted_reconciliation_session_ids", ids.get("reconciliation_sessions"));
        reply.put("accepted_reconciliation_movement_ids", ids.get("reconciliation_movements"));
        List<Object> acked = new ArrayList<>();
        for (Object o : Json.list(in.get("online_order_acknowledgements"))) {
            Map<String, Object> ack = Json.map(o), order = orders.get(Json.str(ack, "order_key"));
            if (order != null && !"CANCELLED".equals(order.get("status"))) order.put("status", Json.str(ack, "status"));
            if (order != null) order.put("local_bill_id", ack.get("local_bill_id"));
            acked.add(Json.str(ack, "order_key"));
        }
        reply.put("accepted_online_order_keys", acked);
        Map<String, Object> ack = Json.map(in.get("settings_ack"));
        if (Json.num(ack, "deployment_id", 0) > 0) reply.put("acknowledged_deployment_id", Json.num(ack, "deployment_id", 0));
        Map<String, Object> archive = Json.map(in.get("archive_poll"));
        long through = Json.num(archive, "through_sale_id", 0);
        if (Boolean.TRUE.equals(archive.get("requested")) && through <= lastSale) {
            reply.put("archive_poll_completed", true);
            reply.put("archive_through_sale_id", through);
        }
        Map<String, Object> tillNotes = new LinkedHashMap<>();
        for (Object o : Json.list(in.get("dojo_terminal_notes"))) tillNotes.put(noteKey(Json.map(o)), o);
        mergeNotes(in);
        List<Object> newerNotes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> n : notes.entrySet())
            if (!tillNotes.containsKey(n.getKey()) || newer(n.getValue(), Json.map(tillNotes.get(n.getKey())))) newerNotes.add(n.getValue());
        reply.put("dojo_terminal_notes", newerNotes);
        reply.put("booking_site_customer_id", 1);
        reply.put("booking_sync_available", true);
        reply.put("bookings", new ArrayList<>(bookings.values()));
        List<Object> delivered = new ArrayList<>();
        boolean accepting = Boolean.TRUE.equals(in.get("online_ordering_accepting"))
                && (!Boolean.TRUE.equals(in.get("reconciliation_enabled")) || Boolean.TRUE.equals(in.get("reconciliation_open")));
        // Every pending online order for this till goes out in the same reply. When the till is
        // not accepting, take() is never called, so the files stay in the outbox for a later sync.
        for (Map<String, Object> order; accepting && (order = take("online_order", till)) != null; ) {
            orders.put(Json.str(order, "order_key"), Json.obj("order", order, "till", till, "status", "DELIVERED"));
            delivered.add(order);
        }
        reply.put("online_orders", delivered);
        Map<String, Object> settings = take("settings", till);
        if (settings != null) {
            reply.put("settings", Json.obj("deployment_id", settings.containsKey("deployment_id") ? Json.num(settings, "deployment_id", 0) : ++deployments,
                    "values", settings.containsKey("values") ? settings.get("values") : settings));
        }
        Map<String, Object> approval = take("lan_approval", till), repair = take("cash_repair", till);
        if (approval != null) reply.put("lan_approval", approval);
        if (repair != null) reply.put("authorised_cash_repair", repair);
        // A remote update job is handed out only on a sync whose reply carries no settings, so the
        // two never arrive together.
        if (settings == null) {
            Map<String, Object> job = take("remote_update_job", till);
            if (job != null) reply.put("remote_update_job", job);
        }
        for (Map<String, Object> request; (request = take("lan_join_export_request", till)) != null; )
            exports.put(Json.str(request, "token"), Json.obj("till", till, "received", 0L));
        List<Object> wanted = new ArrayList<>();
        exports.forEach((token, e) -> { if (till.equals(e.get("till")) && !Boolean.TRUE.equals(e.get("complete")))
            wanted.add(Json.obj("token", token, "offset", e.get("received"))); });
        if (!wanted.isEmpty()) reply.put("lan_join_export_requests", wanted);
        return reply;
    }

    private static long max(List<Object> ids) { long m = 0; for (Object o : ids) m = Math.max(m, (Long) o); return m; }

    private static String noteKey(Map<String, Object> n) { return Json.str(n, "environment") + ":" + Json.str(n, "terminal_id"); }

    private static boolean newer(Map<String, Object> a, Map<String, Object> b) {
        long ra = Json.num(a, "revision", -1), rb = Json.num(b, "revision", -1);
        return ra > rb || ra == rb && Json.str(a, "edit_id").compareTo(Json.str(b, "edit_id")) > 0;
    }

    private void mergeNotes(Map<String, Object> in) {
        for (Object o : Json.list(in.get("dojo_terminal_notes"))) {
            Map<String, Object> n = Json.map(o);
            if (!Json.str(n, "terminal_id").matches("tm_[A-Za-z0-9_-]{8,188}") || Json.num(n, "revision", -1) < 0) continue;
            Map<String, Object> old = notes.get(noteKey(n));
            if (old == null || newer(n, old)) notes.put(noteKey(n), n);
        }
    }

    private Object voucher(String action, Map<String, Object> in) {
        String key = Json.str(in, "request_key");
        // A request_key seen before gets its stored reply back unchanged, so a retried call cannot
        // move the balance twice. This holds for rejected replies too.
        if (voucherReplies.containsKey(key)) return voucherReplies.get(key);
        Map<String, Object> v = vouchers.get(Json.str(in, "code"));
        long amount = Json.num(in, "amount_pence", 0), balance = v == null ? 0 : Json.num(v, "balance_pence", 0);
        String problem = v == null ? "Voucher not found." : amount <= 0 ? "Invalid amount."
                : action.equals("voucher_redeem") && amount > balance ? "The voucher balance is too low." : null;
        if (action.equals("voucher_redeem") || problem != null) {
            if (problem == null) balance -= amount;
        } else {
            // A refund or release is checked against the stored reply of its parent redemption.
            // For example, if the parent took 500 and earlier successful returns under that
            // parent_key total 300, a request for 250 is refused because 300 + 250 > 500, while
            // 200 is allowed.
            Map<String, Object> parent = Json.map(voucherReplies.get(Json.str(in, "parent_key")));
            long returned = 0;
            for (Map<String, Object> r : voucherReplies.values())
                if (Json.str(in, "parent_key").equals(r.get("parent_key")) && Boolean.TRUE.equals(r.get("ok"))) returned += Json.num(r, "amount_pence", 0);
            if (!Boolean.TRUE.equals(parent.get("ok")) || returned + amount > Json.num(parent, "amount_pence", 0)) problem = "Nothing of that redemption is left to return.";
            else balance += amount;
        }
        if (problem == null) { v.put("balance_pence", balance); v.put("revision", Json.num(v, "revision", 0) + 1); }
        Map<String, Object> reply = Json.obj("ok", problem == null, "request_key", key, "amount_pence", amount,
                "parent_key", Json.str(in, "parent_key"), "message", problem == null ? "Voucher updated." : problem);
        if (problem != null) reply.put("voucher_request_rejected", true);
        if (v != null) reply.put("voucher", new LinkedHashMap<>(v));
        voucherReplies.put(key, reply);
        return reply;
    }

    private Object fullBackup(String action, Map<String, Object> in) throws IOException {
        String token = Json.str(in, "token").replaceAll("[^A-Za-z0-9_-]", "");
        File file = new File(dir, "backups/" + token + ".bin");
        Object rejected = Json.obj("ok", false, "code", "FULL_BACKUP_REJECTED", "message", "The backup archive does not match its manifest.");
        if (action.endsWith("begin")) {
            Map<String, Object> m = Json.map(in.get("manifest"));
            if (token.isEmpty() || Json.num(m, "chunk_size", 0) <= 0 || Json.num(m, "chunk_count", 0) < 1) return rejected;
            fullBackups.put(token, m);
            Files.deleteIfExists(file.toPath());
            return Json.obj("ok", true);
        }
        Map<String, Object> m = fullBackups.get(token);
        if (m == null) return rejected;
        if (action.endsWith("chunk")) {
            byte[] data = Base64.getDecoder().decode(Json.str(in, "data"));
            long index = Json.num(in, "index", -1);
            if (index < 0 || index >= Json.num(m, "chunk_count", 0) || !sha256(data).equals(Json.str(in, "sha256"))) return rejected;
            // Each chunk is written at index × chunk_size, so chunks may arrive in any order. The
            // whole file is checked only at finish, against archive_bytes and archive_sha256.
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { out.seek(index * Json.num(m, "chunk_size", 0)); out.write(data); }
            return Json.obj("ok", true);
        }
        byte[] whole = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (whole.length != Json.num(m, "archive_bytes", -1) || !sha256(whole).equals(Json.str(m, "archive_sha256"))) return rejected;
        Files.write(new File(dir, "backups/" + token + ".manifest.json").toPath(), Json.write(m).getBytes(StandardCharsets.UTF_8));
        return Json.obj("ok", true);
    }

    private Object lanJoinUpload(Map<String, Object> in) throws IOException {
        Map<String, Object> e = exports.get(Json.str(in, "token"));
        long offset = Json.num(in, "offset", -1), total = Json.num(in, "total", -1);
        if (e == null || offset != Json.num(e, "received", 0)) return Json.obj("ok", false, "message", "Unexpected upload.");
        byte[] data = Base64.getDecoder().decode(Json.str(in, "data"));
        File file = new File(dir, "lan-join/" + Json.str(in, "token").replaceAll("[^A-Za-z0-9_-]", "") + ".bin");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { out.seek(offset); out.write(data); }
        e.put("received", offset + data.length);
        if (offset + data.length >= total) {
            e.put("complete", true);
            e.put("verified", sha256(Files.readAllBytes(file.toPath())).equals(Json.str(in, "sha256")));
        }
        return Json.obj("ok", true, "received", e.get("received"));
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8703;
        File dir = new File(args.length > 1 ? args[1] : "backoffice-out");
        BackOfficeServer server = start(port, dir);
        System.out.println("Replacement back office on http://127.0.0.1:" + server.port() + "/api/backoffice-sync.php, store in " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
