/*
 * Runs a loopback HTTP server that stands in for the SumUp API, keeping readers, transactions and
 * checkouts in insertion-ordered maps for the server's lifetime. Each request goes through handle.
 * It routes the request by its path segments under the server's monitor, logs it, and replies with
 * JSON, or with HTML for the pay page. Timed reader steps are scheduled by later on one daemon
 * timer thread and take the same monitor, so the public mutators and the HTTP handling never
 * interleave. Amounts are stored in minor units and divided by ten to the power of minor_unit when
 * they are written out.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for SumUp's REST API (the host of SumUpPaymentsClient), for runs and tests on this machine:
 * reader pairing by code, reader status, reader checkouts, transaction look-ups (id, client_transaction_id,
 * transaction_code, foreign_transaction_id), refunds with the remaining amount, and hosted checkouts (paid
 * by POST /pay/{id}, the page hosted_checkout_url points at). Simulated readers are the card-reader stand-in:
 * one waits unpaired from the start, its pairing code printed and written to pairing-code.txt in the folder
 * (POST /_control {"new_reader":true} makes another). A paired reader approves a checkout after a short delay
 * (default 500 ms) unless POST /_control {"outcome":"decline|signature|offline|approve"} queued another
 * outcome for the next payment: decline fails it, signature approves after a further delay, offline takes
 * the reader offline so the payment stays PENDING until it fails after expire_ms (default 60 s). A checkout
 * amount ending in 51 minor units declines, 52 signs, 53 goes offline when nothing is queued. POST /_control
 * also takes "delay_ms" and "expire_ms"; GET /_control shows the state. SumUp's payment servers that take the
 * SDK's payments are not rebuilt: sdkPayment(code, amount, currency, merchant) records a successful POS payment
 * of the SDK's reader under the transaction code the SDK returned, to be looked up and refunded. Requests are
 * logged to sumup-requests.log. Start: main(port=8702, folder=sumup-out) or start(port, dir).
 */
public final class SumUpServer implements AutoCloseable {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer http;
    private final File dir;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sumup-reader"); t.setDaemon(true); return t;
    });
    private final Map<String, Map<String, Object>> readers = new LinkedHashMap<>();
    private final Map<String, Tx> transactions = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> checkouts = new LinkedHashMap<>();
    private final Deque<String> outcomes = new ArrayDeque<>();
    private long delayMs = 500, expireMs = 60000;

    private static final class Tx {
        String id = UUID.randomUUID().toString(), clientId = UUID.randomUUID().toString(), foreignId = "", code = code(10);
        String merchant, currency, status = "PENDING", cardType = "", readerId = "", description = "", outcome;
        long amount, refunded;
        int minorUnit = 2;
        String created = Instant.now().toString();
    }

    private SumUpServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        newReader();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SumUpServer start(int port, File dir) throws IOException { return new SumUpServer(port, dir); }

    public int port() { return http.getAddress().getPort(); }

    @Override public void close() { http.stop(0); timer.shutdownNow(); }

    /** Queues the outcome of the next payment: approve, decline, signature or offline. */
    public synchronized void queue(String outcome) { outcomes.add(outcome); }

    public synchronized void timing(long stepMillis, long expireMillis) { delayMs = stepMillis; expireMs = expireMillis; }

    /** Records a successful POS payment that the SDK's reader took under the transaction code the SDK returned. */
    public synchronized void sdkPayment(String transactionCode, double amount, String currency, String merchant) {
        Tx t = new Tx();
        t.code = transactionCode; t.amount = Math.round(amount * 100); t.currency = currency; t.merchant = merchant;
        t.readerId = "sdk"; t.outcome = "approve";
        settle(t);
        transactions.put(t.id, t);
    }

    /** Powers on a new unpaired simulated reader and returns the pairing code it shows. */
    public synchronized String newReader() throws IOException {
        String pairing = code(8);
        readers.put("rdr_" + code(12), Json.obj("pairing_code", pairing, "serial", "SIM" + code(9), "merchant", "",
                "name", "", "online", true, "battery_level", 40 + RANDOM.nextInt(61)));
        Files.write(new File(dir, "pairing-code.txt").toPath(), (pairing + "\n").getBytes(StandardCharsets.UTF_8));
        return pairing;
    }

    private static String code(int length) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        return b.toString();
    }

    private void handle(HttpExchange x) throws IOException {
        String body = Json.body(x);
        int[] code = {500};
        Object reply;
        try {
            synchronized (this) { reply = route(x, body, code); }
        } catch (RuntimeException bad) {
            reply = error(code, 400, "INVALID", String.valueOf(bad.getMessage()));
        }
        Json.log(new File(dir, "sumup-requests.log"), x, code[0], body);
        if (reply instanceof String) {
            byte[] page = ((String) reply).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            x.sendResponseHeaders(code[0], page.length);
            try (OutputStream o = x.getResponseBody()) { o.write(page); }
        } else Json.send(x, code[0], reply);
    }

    private static Object error(int[] code, int status, String type, String message) {
        code[0] = status;
        return Json.obj("error_code", type, "message", message);
    }

    private Object route(HttpExchange x, String body, int[] code) throws IOException {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        Map<String, Object> in = body.trim().isEmpty() ? new LinkedHashMap<>() : Json.map(Json.parse(body));
        String base = "http://" + x.getRequestHeaders().getFirst("Host");
        code[0] = 200;
        if (p[0].equals("_control")) return control(method, in);
        if (p[0].equals("pay") && p.length == 2) return pay(method, p[1], code);
        String auth = x.getRequestHeaders().getFirst("Authorization");
        // This stub accepts any non-empty Bearer token. SumUp itself rejects API keys and tokens
        // that it did not issue.
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty())
            return error(code, 401, "NOT_AUTHORIZED", "Missing or invalid API key.");
        if (p.length >= 4 && p[0].equals("v0.1") && p[1].equals("merchants") && p[3].equals("readers")) {
            String merchant = p[2];
            if (p.length == 4 && method.equals("POST")) {
                for (Map.Entry<String, Map<String, Object>> r : readers.entrySet()) {
                    Map<String, Object> reader = r.getValue();
                    if (!Json.str(reader, "pairing_code").isEmpty() && reader.get("pairing_code").equals(Json.str(in, "pairing_code"))) {
                        reader.put("pairing_code", "");
                        reader.put("merchant", merchant);
                        reader.put("name", Json.str(in, "name"));
                        code[0] = 201;
                        return Json.obj("data", readerJson(r.getKey(), reader));
                    }
                }
                return error(code, 422, "INVALID_PAIRING_CODE", "The pairing code is not shown by any unpaired reader.");
            }
            Map<String, Object> reader = p.length >= 5 ? readers.get(p[4]) : null;
            if (reader == null || !merchant.equals(reader.get("merchant"))) return error(code, 404, "NOT_FOUND", "Reader not found.");
            if (p.length == 6 && p[5].equals("status") && method.equals("GET")) {
                boolean busy = transactions.values().stream().anyMatch(t -> t.readerId.equals(p[4]) && t.status.equals("PENDING"));
                boolean online = Boolean.TRUE.equals(reader.get("online"));
                return Json.obj("data", Json.obj("status", online ? "ONLINE" : "OFFLINE", "state", !online ? "" : busy ? "WAITING_FOR_CARD" : "IDLE",
                        "connection_type", "wifi", "firmware_version", "3.3.0-sim", "battery_level", reader.get("battery_level")));
            }
            if (p.length == 6 && p[5].equals("checkout") && method.equals("POST")) return readerCheckout(p[4], reader, merchant, in, code);
        }
        if (p.length == 4 && p[0].equals("v2.1") && p[1].equals("merchants") && p[3].equals("transactions") && method.equals("GET")) {
            String query = x.getRequestURI().getRawQuery() == null ? "" : x.getRequestURI().getRawQuery();
            String[] kv = query.split("=", 2);
            String value = kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            for (Tx t : transactions.values()) {
                String field = kv[0].equals("id") ? t.id : kv[0].equals("client_transaction_id") ? t.clientId
                        : kv[0].equals("transaction_code") ? t.code : kv[0].equals("foreign_transaction_id") ? t.foreignId : null;
                if (field != null && !value.isEmpty() && field.equals(value) && t.merchant.equals(p[2])) return txJson(t, base);
            }
            return error(code, 404, "NOT_FOUND", "Transaction not found.");
        }
        if (p.length == 4 && path.startsWith("/v0.1/me/refund/") && method.equals("POST")) {
            Tx t = transactions.get(p[3]);
            if (t == null) return error(code, 404, "NOT_FOUND", "Transaction not found.");
            long left = t.amount - t.refunded;
            long amount = in.containsKey("amount") ? Math.round(((Number) in.get("amount")).doubleValue() * Math.pow(10, t.minorUnit)) : left;
            if (!t.status.equals("SUCCESSFUL") || amount <= 0 || amount > left)
                return error(code, 409, "CONFLICT", "The transaction is not refundable for that amount.");
            t.refunded += amount;
            if (t.refunded == t.amount) t.status = "REFUNDED";
            code[0] = 204;
            return null;
        }
        if (p.length >= 2 && p[0].equals("v0.1") && p[1].equals("checkouts")) {
            if (p.length == 2 && method.equals("POST")) {
                String reference = Json.str(in, "checkout_reference");
                if (reference.isEmpty() || !(in.get("amount") instanceof Number)) throw new IllegalArgumentException("checkout_reference and amount are required.");
                for (Map<String, Object> c : checkouts.values())
                    if (reference.equals(c.get("checkout_reference"))) return error(code, 409, "DUPLICATED_CHECKOUT", "Checkout reference already exists.");
                String id = UUID.randomUUID().toString();
                checkouts.put(id, Json.obj("id", id, "checkout_reference", reference, "amount", in.get("amount"),
                        "currency", Json.str(in, "currency"), "merchant_code", Json.str(in, "merchant_code"),
                        "description", Json.str(in, "description"), "status", "PENDING", "tx", ""));
                code[0] = 201;
                return checkoutJson(checkouts.get(id), base);
            }
            Map<String, Object> c = p.length == 3 ? checkouts.get(p[2]) : null;
            if (c != null && method.equals("GET")) return checkoutJson(c, base);
            return error(code, 404, "NOT_FOUND", "Checkout not found.");
        }
        return error(code, 404, "NOT_FOUND", "No such resource: " + method + " " + path);
    }

    private Object readerCheckout(String readerId, Map<String, Object> reader, String merchant, Map<String, Object> in, int[] code) {
        if (!Boolean.TRUE.equals(reader.get("online"))) return error(code, 422, "READER_OFFLINE", "The reader is offline.");
        if (transactions.values().stream().anyMatch(t -> t.readerId.equals(readerId) && t.status.equals("PENDING")))
            return error(code, 422, "READER_BUSY", "The reader is busy with another payment.");
        Map<String, Object> total = Json.map(in.get("total_amount"));
        Tx t = new Tx();
        t.amount = Json.num(total, "value", -1); t.currency = Json.str(total, "currency");
        t.minorUnit = (int) Json.num(total, "minor_unit", 2);
        if (t.amount <= 0 || !t.currency.matches("[A-Z]{3}")) throw new IllegalArgumentException("total_amount is invalid.");
        t.merchant = merchant; t.readerId = readerId; t.description = Json.str(in, "description");
        t.foreignId = Json.str(Json.map(in.get("affiliate")), "foreign_transaction_id");
        long cents = t.amount % 100;
        t.outcome = !outcomes.isEmpty() ? outcomes.poll() : cents == 51 ? "decline" : cents == 52 ? "signature" : cents == 53 ? "offline" : "approve";
        transactions.put(t.id, t);
        if (t.outcome.equals("offline")) {
            reader.put("online", false);
            later(expireMs, () -> { if (t.status.equals("PENDING")) t.status = "FAILED"; reader.put("online", true); });
        } else later(t.outcome.equals("signature") ? 2 * delayMs : delayMs, () -> settle(t));
        code[0] = 201;
        return Json.obj("data", Json.obj("client_transaction_id", t.clientId));
    }

    private void settle(Tx t) {
        if (!t.status.equals("PENDING")) return;
        t.status = t.outcome.equals("decline") ? "FAILED" : "SUCCESSFUL";
        // This stub fixes the card type at VISA for every settled payment. SumUp reports the
        // scheme of the card that was actually used.
        t.cardType = "VISA";
    }

    private void later(long millis, Runnable step) {
        timer.schedule(() -> { synchronized (this) { step.run(); } }, millis, TimeUnit.MILLISECONDS);
    }

    private Object pay(String method, String id, int[] code) {
        Map<String, Object> c = checkouts.get(id);
        if (c == null) { code[0] = 404; return "<p>No such checkout.</p>"; }
        if (method.equals("POST") && c.get("status").equals("PENDING")) {
            Tx t = new Tx();
            t.amount = Math.round(((Number) c.get("amount")).doubleValue() * 100);
            t.currency = Json.str(c, "currency"); t.merchant = Json.str(c, "merchant_code"); t.description = Json.str(c, "description");
            t.outcome = !outcomes.isEmpty() ? outcomes.poll() : "approve";
            settle(t);
            transactions.put(t.id, t);
            c.put("tx", t.id);
            c.put("status", t.status.equals("SUCCESSFUL") ? "PAID" : "FAILED");
        }
        return "<html><body><p>" + c.get("description") + ": " + c.get("amount") + " " + c.get("currency") + " - " + c.get("status")
                + "</p><form method=\"post\"><button>Pay</button></form></body></html>";
    }

    private Object readerJson(String id, Map<String, Object> r) {
        // This stub stamps created_at with the time of each response. SumUp returns the time the
        // reader was created.
        return Json.obj("id", id, "name", r.get("name"), "status", "paired",
                "device", Json.obj("identifier", r.get("serial"), "model", "solo"), "created_at", Instant.now().toString());
    }

    private Object txJson(Tx t, String base) {
        double scale = Math.pow(10, t.minorUnit);
        String simple = t.status.equals("SUCCESSFUL") && t.refunded > 0 ? "PARTIALLY_REFUNDED" : t.status;
        List<Object> links = new ArrayList<>();
        if (t.status.equals("SUCCESSFUL")) links.add(Json.obj("rel", "refund", "href", base + "/v0.1/me/refund/" + t.id, "method", "POST",
                "min_amount", 1 / scale, "max_amount", (t.amount - t.refunded) / scale));
        return Json.obj("id", t.id, "transaction_code", t.code, "client_transaction_id", t.clientId, "foreign_transaction_id", t.foreignId,
                "merchant_code", t.merchant, "amount", t.amount / scale, "currency", t.currency, "status", t.status,
                "simple_status", simple, "refunded_amount", t.refunded / scale, "card_type", t.cardType,
                "payment_type", t.readerId.isEmpty() ? "ECOM" : "POS", "product_summary", t.description, "timestamp", t.created, "links", links);
    }

    private Object checkoutJson(Map<String, Object> c, String base) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        Tx t = transactions.get(Json.str(c, "tx"));
        out.remove("tx");
        out.put("hosted_checkout_url", base + "/pay/" + c.get("id"));
        List<Object> list = new ArrayList<>();
        if (t != null) { list.add(txJson(t, base)); out.put("transaction_code", t.code); }
        out.put("transactions", list);
        return out;
    }

    private Object control(String method, Map<String, Object> in) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        if (method.equals("POST")) {
            if (in.containsKey("outcome")) {
                String outcome = Json.str(in, "outcome");
                if (!outcome.matches("approve|decline|signature|offline")) throw new IllegalArgumentException("Unknown outcome " + outcome);
                outcomes.add(outcome);
            }
            if (in.containsKey("delay_ms")) delayMs = Json.num(in, "delay_ms", delayMs);
            if (in.containsKey("expire_ms")) expireMs = Json.num(in, "expire_ms", expireMs);
            if (Boolean.TRUE.equals(in.get("new_reader"))) out.put("pairing_code", newReader());
        }
        List<Object> txs = new ArrayList<>();
        for (Tx t : transactions.values()) txs.add(txJson(t, ""));
        out.put("delay_ms", delayMs); out.put("expire_ms", expireMs); out.put("queued_outcomes", new ArrayList<>(outcomes));
        out.put("readers", readers); out.put("transactions", txs); out.put("checkouts", checkouts);
        return out;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8702;
        File dir = new File(args.length > 1 ? args[1] : "sumup-out");
        SumUpServer server = start(port, dir);
        System.out.println("Replacement SumUp API on http://127.0.0.1:" + server.port() + ", reader pairing code "
                + new String(Files.readAllBytes(new File(dir, "pairing-code.txt").toPath()), StandardCharsets.UTF_8).trim());
        Thread.currentThread().join();
    }
}
