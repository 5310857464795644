package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the Dojo REST API (the base address of DojoPaymentsClient), for runs and tests on this
 * machine. It keeps payment intents, terminal sessions (Sale and MatchedRefund), API refunds and a terminal
 * list, and a simulated terminal (the device stand-in) moves each session InitiateRequested -> Initiated ->
 * outcome, one step every delay (default 500 ms). The outcome is "approve" (Captured) unless told otherwise:
 * POST /_control {"outcome":"decline|signature|offline|approve","tip":0,"terminal_id":"..."} queues the
 * outcome of the next session; without one, a sale amount ending in 51 minor units declines, 52 asks for a
 * signature, 53 goes offline (the session then stays InitiateRequested until it Expires, default 60 s).
 * POST /_control also takes "delay_ms", "expire_ms" and "terminal":{"id":"tm_...","tid":"..."} (adds a
 * terminal; "tm_replacement01" exists from the start); GET /_control shows the state. Every request is
 * logged to dojo-requests.log in the folder. Start: main(port=8701, folder=dojo-out) or start(port, dir).
 */
public final class DojoServer implements AutoCloseable {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer http;
    private final File dir;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dojo-terminal"); t.setDaemon(true); return t;
    });
    private final Map<String, Intent> intents = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String> terminals = new LinkedHashMap<>();
    private final Map<String, Object> idempotent = new HashMap<>();
    private final Deque<Object[]> outcomes = new ArrayDeque<>();
    private long delayMs = 500, expireMs = 60000;

    private static final class Intent {
        String id, status = "Created", reference, description, currency;
        long amount, tip, refunded;
        Instant created = Instant.now();
        final List<String> sessions = new ArrayList<>();
        final List<Object> refunds = new ArrayList<>();
    }

    private static final class Session {
        String id, status = "InitiateRequested", terminalId, type, intentId, currency, outcome;
        long amount, tip;
        final List<Object> events = new ArrayList<>();
        boolean active() { return status.equals("InitiateRequested") || status.equals("Initiated")
                || status.equals("CancelRequested") || status.equals("SignatureVerificationRequired"); }
    }

    private DojoServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        terminals.put("tm_replacement01", "RT000001");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static DojoServer start(int port, File dir) throws IOException { return new DojoServer(port, dir); }

    public int port() { return http.getAddress().getPort(); }

    @Override public void close() { http.stop(0); timer.shutdownNow(); }

    /** Queues the outcome of the next terminal session (approve, decline, signature, offline), with a tip for approve. */
    public synchronized void queue(String outcome, long tipMinor) { outcomes.add(new Object[]{"", outcome, tipMinor}); }

    public synchronized void timing(long stepMillis, long expireMillis) { delayMs = stepMillis; expireMs = expireMillis; }

    private static String id(String prefix) {
        StringBuilder b = new StringBuilder(prefix);
        for (int k = 0; k < 20; k++) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
        return b.toString();
    }

    private void handle(HttpExchange x) throws IOException {
        String body = Json.body(x);
        int[] code = {500};
        Object reply;
        try {
            synchronized (this) { reply = route(x, body, code); }
        } catch (RuntimeException bad) {
            code[0] = 400; reply = Json.obj("title", "Bad Request", "detail", String.valueOf(bad.getMessage()));
        }
        Json.log(new File(dir, "dojo-requests.log"), x, code[0], body);
        Json.send(x, code[0], reply);
    }

    private Object error(int[] code, int status, String detail) {
        code[0] = status;
        return Json.obj("title", status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : status == 409 ? "Conflict" : "Unprocessable Entity", "detail", detail);
    }

    private Object route(HttpExchange x, String body, int[] code) {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery();
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        Map<String, Object> in = body.trim().isEmpty() ? new LinkedHashMap<>() : Json.map(Json.parse(body));
        if (p[0].equals("_control")) return control(method, in, code);
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || auth.substring(6).trim().isEmpty())
            return error(code, 401, "Missing or invalid API key.");
        if (x.getRequestHeaders().getFirst("Version") == null) throw new IllegalArgumentException("The Version header is required.");
        String key = x.getRequestHeaders().getFirst("IdempotencyKey");
        String once = key == null || key.isEmpty() ? null : method + " " + path + " " + key;
        code[0] = 200;
        if (p[0].equals("terminals") && p.length == 1 && method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            terminals.forEach((id, tid) -> list.add(Json.obj("id", id, "status", terminalStatus(id), "properties", Json.obj("tid", tid))));
            return list;
        }
        if (p[0].equals("payment-intents")) {
            if (p.length == 1 && method.equals("POST")) {
                if (once != null && idempotent.containsKey(once)) return intentJson(intents.get((String) idempotent.get(once)));
                Map<String, Object> amount = Json.map(in.get("amount"));
                Intent i = new Intent();
                i.id = id("pi_"); i.reference = Json.str(in, "reference"); i.description = Json.str(in, "description");
                i.amount = Json.num(amount, "value", -1); i.currency = Json.str(amount, "currencyCode");
                if (i.amount <= 0 || !i.currency.matches("[A-Za-z]{3}")) throw new IllegalArgumentException("amount.value and amount.currencyCode are required.");
                intents.put(i.id, i);
                if (once != null) idempotent.put(once, i.id);
                return intentJson(i);
            }
            if (p.length == 2 && p[1].equals("search") && method.equals("POST")) return search(in);
            Intent i = p.length >= 2 ? intents.get(p[1]) : null;
            if (i == null || (p.length == 2 && method.equals("GET") && i.status.equals("Canceled")
                    && (query == null || !query.contains("returnCanceled=true")))) return error(code, 404, "Payment intent not found.");
            if (p.length == 2 && method.equals("GET")) return intentJson(i);
            if (p.length == 2 && method.equals("DELETE")) {
                if (i.sessions.stream().anyMatch(s -> sessions.get(s).active())) return error(code, 409, "A terminal session is in progress.");
                if (!i.status.equals("Created") && !i.status.equals("Canceled")) return error(code, 422, "Only an unpaid intent can be canceled.");
                i.status = "Canceled";
                return intentJson(i);
            }
            if (p.length == 3 && p[2].equals("refunds") && method.equals("POST")) {
                if (once != null && idempotent.containsKey(once)) return idempotent.get(once);
                long amount = Json.num(in, "amount", -1);
                if (!i.status.equals("Captured") || amount <= 0 || amount > remaining(i))
                    return error(code, 422, "Refund amount exceeds the refundable balance or the payment is not captured.");
                refund(i, amount);
                Map<String, Object> r = Json.obj("refundId", id("rfnd_"), "amount", amount, "refundReason", Json.str(in, "refundReason"), "notes", Json.str(in, "notes"));
                i.refunds.add(r);
                if (once != null) idempotent.put(once, r);
                return r;
            }
        }
        if (p[0].equals("terminal-sessions")) {
            if (p.length == 1 && method.equals("POST")) {
                if (once != null && idempotent.containsKey(once)) return sessionJson(sessions.get((String) idempotent.get(once)));
                Object created = createSession(in, code);
                if (once != null && code[0] == 200) idempotent.put(once, Json.map(created).get("id"));
                return created;
            }
            Session s = p.length >= 2 ? sessions.get(p[1]) : null;
            if (s == null) return error(code, 404, "Terminal session not found.");
            if (p.length == 2 && method.equals("GET")) return sessionJson(s);
            if (p.length == 3 && p[2].equals("cancel") && method.equals("PUT")) {
                if (!s.active() || s.status.equals("CancelRequested")) return error(code, 422, "The session cannot be canceled at this stage.");
                s.status = "CancelRequested";
                if (!"offline".equals(s.outcome)) later(s, "CancelRequested", () -> finish(s, "Canceled", "TransactionCanceled"));
                return sessionJson(s);
            }
            if (p.length == 3 && p[2].equals("signature") && method.equals("PUT")) {
                if (!s.status.equals("SignatureVerificationRequired")) return error(code, 422, "No signature is awaited.");
                if (Boolean.TRUE.equals(in.get("accepted"))) capture(s); else finish(s, "Declined", "SignatureRejected");
                return sessionJson(s);
            }
        }
        return error(code, 404, "No such resource: " + method + " " + path);
    }

    private Object createSession(Map<String, Object> in, int[] code) {
        String terminal = Json.str(in, "terminalId");
        Map<String, Object> details = Json.map(in.get("details"));
        String type = Json.str(details, "sessionType");
        if (!terminals.containsKey(terminal)) return error(code, 404, "Terminal not found.");
        if (sessions.values().stream().anyMatch(s -> s.active() && s.terminalId.equals(terminal)))
            return error(code, 409, "The terminal is busy or unavailable.");
        Session s = new Session();
        s.id = id("ts_"); s.terminalId = terminal; s.type = type;
        Map<String, Object> part = Json.map(details.get(type.equals("Sale") ? "sale" : "matchedRefund"));
        Intent i = intents.get(Json.str(part, "paymentIntentId"));
        if (i == null) return error(code, 404, "Payment intent not found.");
        if (type.equals("Sale")) {
            if (!i.status.equals("Created")) return error(code, 422, "The payment intent is not awaiting payment.");
            s.amount = i.amount; s.currency = i.currency;
        } else if (type.equals("MatchedRefund")) {
            Map<String, Object> amount = Json.map(part.get("amount"));
            s.amount = Json.num(amount, "value", -1); s.currency = Json.str(amount, "currencyCode");
            if (!i.status.equals("Captured") || s.amount <= 0 || s.amount > remaining(i) || !s.currency.equalsIgnoreCase(i.currency))
                return error(code, 422, "Refund amount exceeds the refundable balance or the payment is not captured.");
        } else throw new IllegalArgumentException("details.sessionType must be Sale or MatchedRefund.");
        if (i.sessions.stream().anyMatch(id -> sessions.get(id).active())) return error(code, 409, "Another session is in progress for this payment.");
        s.intentId = i.id;
        Object[] told = null;
        for (Object[] o : outcomes) if (((String) o[0]).isEmpty() || o[0].equals(terminal)) { told = o; break; }
        if (told != null) { outcomes.remove(told); s.outcome = (String) told[1]; s.tip = (Long) told[2]; }
        else {
            long cents = s.amount % 100;
            s.outcome = cents == 51 ? "decline" : cents == 52 ? "signature" : cents == 53 ? "offline" : "approve";
        }
        sessions.put(s.id, s);
        i.sessions.add(s.id);
        event(s, "SessionCreated");
        timer.schedule(() -> { synchronized (this) { if (s.active()) finish(s, "Expired", "SessionExpired"); } }, expireMs, TimeUnit.MILLISECONDS);
        if (!s.outcome.equals("offline")) later(s, "InitiateRequested", () -> {
            s.status = "Initiated"; event(s, "WaitingForCard");
            later(s, "Initiated", () -> {
                if (s.outcome.equals("decline")) finish(s, "Declined", "PaymentDeclined");
                else if (s.outcome.equals("signature")) { s.status = "SignatureVerificationRequired"; event(s, "SignatureVerificationRequired"); }
                else capture(s);
            });
        });
        return sessionJson(s);
    }

    /** Runs {@code step} after one delay if the session is still in {@code expected}. */
    private void later(Session s, String expected, Runnable step) {
        timer.schedule(() -> { synchronized (this) { if (s.status.equals(expected)) step.run(); } }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void capture(Session s) {
        Intent i = intents.get(s.intentId);
        if (s.type.equals("Sale")) { i.tip = Math.max(0, s.tip); i.status = "Captured"; finish(s, "Captured", "PaymentAccepted"); }
        else { refund(i, s.amount); finish(s, "Captured", "RefundAccepted"); }
    }

    private void refund(Intent i, long amount) {
        i.refunded += amount;
        if (i.refunded >= i.amount + i.tip) i.status = "Refunded";
    }

    private long remaining(Intent i) {
        long pending = 0;
        for (String id : i.sessions) { Session s = sessions.get(id); if (s.active() && s.type.equals("MatchedRefund")) pending += s.amount; }
        return i.amount + i.tip - i.refunded - pending;
    }

    private void finish(Session s, String status, String event) { s.status = status; event(s, event); }

    private static void event(Session s, String type) { s.events.add(Json.obj("notificationType", type, "createdAt", Instant.now().toString())); }

    private String terminalStatus(String terminal) {
        for (Session s : sessions.values())
            if (s.active() && s.terminalId.equals(terminal)) return "offline".equals(s.outcome) ? "Offline" : "Busy";
        return "Available";
    }

    private Object search(Map<String, Object> in) {
        Instant from = in.containsKey("startDate") ? Instant.parse(Json.str(in, "startDate")) : Instant.EPOCH;
        Map<String, Object> cursor = Json.map(in.get("cursor"));
        long limit = Math.max(1, Json.num(cursor, "limit", 100));
        String after = Json.str(cursor, "after");
        List<Object> data = new ArrayList<>();
        boolean skipping = !after.isEmpty(), more = false;
        String last = "";
        for (Intent i : intents.values()) {
            if (skipping) { skipping = !i.id.equals(after); continue; }
            if (i.created.isBefore(from)) continue;
            if (data.size() == limit) { more = true; break; }
            data.add(intentJson(i)); last = i.id;
        }
        return Json.obj("data", data, "after", more ? last : null);
    }

    private Object intentJson(Intent i) {
        List<Object> history = new ArrayList<>();
        for (String id : i.sessions) history.add(Json.obj("terminalSession", sessionJson(sessions.get(id))));
        return Json.obj("id", i.id, "status", i.status, "captureMode", "Auto", "reference", i.reference,
                "description", i.description, "createdAt", i.created.toString(),
                "amount", Json.obj("value", i.amount, "currencyCode", i.currency),
                "tipsAmount", Json.obj("value", i.tip, "currencyCode", i.currency),
                "totalAmount", Json.obj("value", i.amount + i.tip, "currencyCode", i.currency),
                "refundedAmount", i.refunded, "refunds", i.refunds, "terminalSessionHistory", history);
    }

    private Object sessionJson(Session s) {
        Map<String, Object> details = Json.obj("sessionType", s.type);
        if (s.type.equals("Sale")) details.put("sale", Json.obj("paymentIntentId", s.intentId));
        else details.put("matchedRefund", Json.obj("paymentIntentId", s.intentId, "amount", Json.obj("value", s.amount, "currencyCode", s.currency)));
        return Json.obj("id", s.id, "status", s.status, "terminalId", s.terminalId, "details", details, "notificationEvents", s.events);
    }

    private Object control(String method, Map<String, Object> in, int[] code) {
        code[0] = 200;
        if (method.equals("POST")) {
            if (in.containsKey("outcome")) {
                String outcome = Json.str(in, "outcome");
                if (!outcome.matches("approve|decline|signature|offline")) throw new IllegalArgumentException("Unknown outcome " + outcome);
                outcomes.add(new Object[]{Json.str(in, "terminal_id"), outcome, Json.num(in, "tip", 0)});
            }
            if (in.containsKey("delay_ms")) delayMs = Json.num(in, "delay_ms", delayMs);
            if (in.containsKey("expire_ms")) expireMs = Json.num(in, "expire_ms", expireMs);
            Map<String, Object> t = Json.map(in.get("terminal"));
            if (!Json.str(t, "id").isEmpty()) {
                if (!Json.str(t, "id").matches("tm_[A-Za-z0-9_-]{8,188}")) throw new IllegalArgumentException("Terminal ids are tm_ plus 8-188 characters.");
                terminals.put(Json.str(t, "id"), Json.str(t, "tid"));
            }
        }
        List<Object> intentList = new ArrayList<>(), queued = new ArrayList<>();
        for (Intent i : intents.values()) intentList.add(intentJson(i));
        for (Object[] o : outcomes) queued.add(Json.obj("terminal_id", o[0], "outcome", o[1], "tip", o[2]));
        return Json.obj("delay_ms", delayMs, "expire_ms", expireMs, "terminals", new LinkedHashMap<>(terminals),
                "queued_outcomes", queued, "intents", intentList);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8701;
        File dir = new File(args.length > 1 ? args[1] : "dojo-out");
        DojoServer server = start(port, dir);
        System.out.println("Replacement Dojo API on http://127.0.0.1:" + server.port() + " (terminal tm_replacement01), log in " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
