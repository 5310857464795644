/*
 * Applies a remote repair job to this till's local databases. The job either cancels a Dojo card
 * attempt that has not reached the terminal, or turns a cancelled zero-value bill into a cash-paid
 * bill copied from its matching sale. run checks that the job names this machine and collects
 * pending Dojo candidates from three stores. It then fingerprints local state with snapshot, tests
 * it with eligible and only then writes inside transactions; finish later clears matching pending
 * attempts and marks the sale for sync. Every exit that returns a result goes through save, which
 * keeps only the latest result in app_settings. The journal tables make a replayed token report
 * ALREADY_APPLIED or REVIEW instead of acting twice.
 */
package com.dratebex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratebex.DojoPreTerminalPolicy;
import com.dratebex.LanGroupReplicaPolicy;
import com.dratebex.LicenseManager;
import com.dratebex.model.Models;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class AuthorisedCashRepair {
    /**
     * app_settings key that save overwrites on each call, so only the most recent result is kept.
     */
    static final String RESULT_KEY = "authorised_cash_repair_result";

    private AuthorisedCashRepair() {
    }

    /**
     * Pairs a pending card payment with the store it came from: ACTIVE, DEFERRED or PARKED.
     * clearCandidate uses that location to pick which rows to delete.
     */
    private static final class Candidate {
        final String location;
        final Models.PendingCardPayment p;

        Candidate(String location, Models.PendingCardPayment p) {
            this.location = location;
            this.p = p;
        }

        // Fingerprint of where the pending payment is stored and all of its public fields.
        String hash() throws Exception {
            // Any change to a public field changes the fingerprint, so a job carrying a
            // fingerprint taken earlier stops matching.
            return LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(
                    new JSONObject().put("location", location).put("payment", paymentJson(p))));
        }

        /**
         * amount_pence rounds the stored amount, e.g. 12.34 becomes 1234. run overwrites
         * can_cancel with a stricter value.
         */
        JSONObject summary() throws Exception {
            return new JSONObject().put("location", location).put("bill_id", p.billId)
                    .put("bill_no", p.billNo).put("amount_pence", Math.round(p.amount * 100.0))
                    .put("currency", p.currency).put("phase", p.dojoPhase)
                    .put("state_sha256", hash())
                    .put("can_cancel", DojoPreTerminalPolicy.canRelease(p));
        }
    }

    /**
     * Returns the result JSON with status APPLIED, ALREADY_APPLIED, INSPECTED or REVIEW and a
     * reason. Bad identity throws IllegalArgumentException before anything is saved. Database or
     * JSON exceptions propagate without a saved result.
     */
    static JSONObject run(Context context, MegalDbManager db,
                          SQLiteDatabase core, SQLiteDatabase sales, JSONObject job) throws Exception {
        String token = job.getString("token");
        String action = job.getString("action");
        // The token must be 64 lower-case hex characters. The target hash must equal this
        // machine's code, ignoring case. A missing customer_id or license_id reads as 0 and fails
        // the check.
        if (!token.matches("[a-f0-9]{64}")
                || !job.getString("target_machine_hash").equalsIgnoreCase(LicenseManager.machineCode(context))
                || job.optInt("customer_id") <= 0 || job.optInt("license_id") <= 0)
            throw new IllegalArgumentException("Cash repair command does not identify this licensed till.");
        int saleId = job.optInt("sale_id"), billId = job.optInt("bill_id"), saleNo = job.optInt("sale_no");
        long amount = job.optLong("amount_pence");
        String currency = job.optString("currency");
        // Only the cash repair actions need a full sale identity: positive ids, sale number and
        // amount, and a three-letter upper-case currency such as GBP.
        if (!"cancel_pending".equals(action)
                && (saleId <= 0 || billId <= 0 || saleNo <= 0 || amount <= 0
                || !currency.matches("[A-Z]{3}")))
            throw new IllegalArgumentException("Incomplete cash repair identity.");
        JSONObject result = new JSONObject().put("token", token).put("action", action)
                .put("sale_id", saleId).put("bill_id", billId).put("sale_no", saleNo)
                .put("amount_pence", amount).put("currency", currency);
        // sale_id is UNIQUE, so at most one repair journal can exist per sale. A second token for
        // the same sale is refused by the checks below, and failing that by the insert at 199.
        sales.execSQL("CREATE TABLE IF NOT EXISTS authorised_cash_repairs(" +
                "token TEXT PRIMARY KEY,sale_id INTEGER NOT NULL UNIQUE,bill_id INTEGER NOT NULL," +
                "before_hash TEXT NOT NULL,before_json TEXT NOT NULL,state TEXT NOT NULL," +
                "created_at TEXT NOT NULL DEFAULT(datetime('now')));");
        List<Candidate> candidates = candidates(db, core);
        JSONArray publicPending = new JSONArray();
        // A candidate counts as cancellable only if the policy allows release and no successful
        // provider transaction exists for its bill or foreign transaction id.
        for (Candidate c : candidates) publicPending.put(c.summary()
                .put("can_cancel", DojoPreTerminalPolicy.canRelease(c.p)
                        && !successful(sales, c.p)));
        result.put("pending_candidates", publicPending);
        // Cancellation branch: it reads sales but writes only to the core database.
        if ("cancel_pending".equals(action)) {
            result.put("pending_bill_id", job.optInt("pending_bill_id"));
            // Without explicit confirmation nothing is cleared; the candidate list is still
            // returned for review.
            if (!job.optBoolean("cancellation_confirmed"))
                return save(core, result, "REVIEW", "Explicit cancellation confirmation is missing.");
            // The cancellation journal lives in core, so it can commit in the same transaction as
            // the clearing at 105.
            core.execSQL("CREATE TABLE IF NOT EXISTS authorised_pending_cancellations(" +
                    "token TEXT PRIMARY KEY,pending_hash TEXT NOT NULL,bill_id INTEGER NOT NULL," +
                    "created_at TEXT NOT NULL DEFAULT(datetime('now')));");
            JSONArray cancelled = rows(core, "SELECT * FROM authorised_pending_cancellations WHERE token=?", token);
            // A replayed token never clears again. It reports ALREADY_APPLIED only when both the
            // recorded fingerprint and bill id equal the job's, and REVIEW otherwise.
            if (cancelled.length() > 0) {
                JSONObject old = cancelled.getJSONObject(0);
                String status = old.optString("pending_hash").equals(job.optString("expected_pending_sha256"))
                        && old.optInt("bill_id") == job.optInt("pending_bill_id") ? "ALREADY_APPLIED" : "REVIEW";
                return save(core, result, status, "The recorded cancellation is preserved; no payment was taken or tender added.");
            }
            Candidate selected = null;
            // A candidate must match both the bill id and the exact fingerprint. Two deferred
            // entries with identical fields would hash alike, so a second match stops with REVIEW
            // instead of guessing.
            for (Candidate c : candidates)
                if (c.p.billId == job.optInt("pending_bill_id")
                        && c.hash().equals(job.optString("expected_pending_sha256"))) {
                    if (selected != null) return save(core, result, "REVIEW", "More than one pending candidate matched.");
                    selected = c;
                }
            if (selected == null)
                return save(core, result, "REVIEW", "The selected pending attempt changed or is no longer present.");
            // The release conditions are checked again here against the selected attempt, not just
            // the listing built above.
            if (!DojoPreTerminalPolicy.canRelease(selected.p) || successful(sales, selected.p))
                return save(core, result, "REVIEW",
                        "This attempt may have reached the terminal or has a successful result; it was preserved.");
            // Clearing and journalling commit together. If the journal insert fails,
            // endTransaction without success rolls the clearing back too.
            core.beginTransaction();
            try {
                clearCandidate(core, selected, "Authorised remote pre-terminal cancellation "
                        + token);
                core.execSQL("INSERT INTO authorised_pending_cancellations(token,pending_hash,bill_id) VALUES(?,?,?)",
                        new Object[]{token, selected.hash(), selected.p.billId});
                core.setTransactionSuccessful();
            } finally { core.endTransaction(); }
            return save(core, result, "APPLIED", "The exact pre-terminal marker was archived and cleared. No payment or financial record was changed.");
        }
        // Cash repair path: a journal row for this sale means a repair was already recorded.
        JSONArray prior = rows(sales, "SELECT * FROM authorised_cash_repairs WHERE sale_id=?", saleId);
        if (prior.length() > 0) {
            JSONObject journal = prior.getJSONObject(0);
            // Another token already repaired this sale; adding a second tender is refused.
            if (!token.equals(journal.getString("token")))
                return save(core, result, "REVIEW",
                        "This sale already has an authorised repair; no second cash tender was added.");
            JSONObject before = new JSONObject(journal.getString("before_json"));
            if ("inspect".equals(action))
                return save(core, result, "ALREADY_APPLIED",
                        "The existing repair journal was found. Inspection made no further financial changes.");
            // A replay is compared with the fingerprint recorded at the first apply. The current
            // state differs after the repair, so it cannot be re-fingerprinted.
            if (!"apply".equals(action) || !job.optBoolean("cash_confirmed")
                    || journal.getInt("bill_id") != billId
                    || !journal.getString("before_hash").equals(job.optString("expected_state_sha256")))
                return save(core, result, "REVIEW",
                        "The replay differs from the authorised repair identity or fingerprint.");
            // finish sets COMPLETE as its last step, so this state means every step has already
            // run.
            if ("COMPLETE".equals(journal.optString("state")))
                return save(core, result, "ALREADY_APPLIED",
                        "The completed cash repair is unchanged; no further payment or sync reset was made.");
            // Journal state ACCOUNTING_APPLIED: the bill was repaired but finish did not complete.
            // It is rerun with the stored pre-repair snapshot, so pending attempts are compared
            // with their original fingerprints.
            try {
                finish(core, sales, db, job, before);
            } catch (IllegalStateException e) {
                result.put("accounting_applied", true);
                return save(core, result, "REVIEW", e.getMessage());
            }
            return save(core, result, "ALREADY_APPLIED",
                    "The existing cash repair was retained and its sync/cleanup resumed without adding a payment.");
        }
        // First request for this token: build the reviewable state and its fingerprint.
        JSONObject state = snapshot(sales, candidates, saleId, billId);
        Models.PendingCardPayment active = db.loadPendingCardPayment();
        // A non-Dojo attempt on this bill also blocks the repair, whether it is active in settings
        // or parked. The self-join pairs each provider's bill-id row with that same provider's
        // active flag.
        boolean otherPending = active.active && active.billId == billId
                && !"DOJO".equalsIgnoreCase(active.provider);
        otherPending = otherPending || scalar(core,
                "SELECT COUNT(*) FROM parked_card_payments b JOIN parked_card_payments a ON " +
                        "a.provider=b.provider AND a.k='pending_card_active' AND a.v='1' " +
                        "WHERE b.provider<>'DOJO' AND b.k='pending_card_bill_id' AND b.v=?",
                billId) > 0;
        // Added before hashing, so a change in another provider's pending state also changes the
        // fingerprint.
        state.put("other_provider_pending", otherPending);
        // The reviewer must send back exactly this value as expected_state_sha256 for an apply to
        // proceed.
        String hash = LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(state));
        result.put("state_sha256", hash);
        // An empty string means every eligibility check passed; otherwise it holds the first
        // failure's message.
        String rejection = eligible(sales, state, job, candidates);
        result.put("financial_eligible", rejection.isEmpty());
        result.put("cash_period", state.getJSONArray("cash_period"))
                .put("closed_z_period", state.getJSONArray("closed_z_period"));
        JSONArray saleRows = state.getJSONArray("sales"), billRows = state.getJSONArray("bills"),
                lines = state.getJSONArray("sale_lines");
        // The sale and bill summaries are added only when exactly one row was found for each.
        if (saleRows.length() == 1) {
            JSONObject s = saleRows.getJSONObject(0);
            result.put("sale", new JSONObject().put("status", s.optString("status"))
                    .put("datetime", s.optString("sale_datetime"))
                    .put("total_pence", pence(s, "total"))
                    .put("tender_count", state.getJSONArray("tenders").length())
                    .put("line_count", lines.length()));
        }
        if (billRows.length() == 1) {
            JSONObject b = billRows.getJSONObject(0);
            result.put("bill", new JSONObject().put("status", b.optString("status"))
                    .put("closed_at", b.optString("closed_at"))
                    .put("total_pence", pence(b, "total"))
                    .put("payment_method", b.optString("payment_method"))
                    .put("line_count", state.getJSONArray("bill_lines").length()));
        }
        // Only the product, name, quantity and line total of each sale line are reported, not the
        // full row.
        JSONArray publicLines = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            publicLines.put(new JSONObject()
                    .put("product_code", l.optString("product_id"))
                    .put("name", l.optString("product_name"))
                    .put("qty", l.optDouble("qty"))
                    .put("line_total_pence", pence(l, "line_total")));
        }
        result.put("sale_lines", publicLines);
        // Inspection writes nothing apart from the saved result and the journal table created
        // above.
        if ("inspect".equals(action))
            return save(core, result, "INSPECTED", rejection.isEmpty()
                    ? "Local state is eligible for a separately reviewed, fingerprint-bound cash repair."
                    : rejection);
        // Any action other than apply, a missing cash confirmation, or a fingerprint that differs
        // from the reviewed one all end here without changes.
        if (!"apply".equals(action) || !job.optBoolean("cash_confirmed")
                || !hash.equals(job.optString("expected_state_sha256")))
            return save(core, result, "REVIEW",
                    "Cash confirmation or the reviewed local-state fingerprint is missing or changed.");
        if (!rejection.isEmpty()) return save(core, result, "REVIEW", rejection);
        // An empty rejection guarantees exactly one sale row and one bill row, so index 0 is
        // present.
        JSONObject sale = state.getJSONArray("sales").getJSONObject(0),
                bill = state.getJSONArray("bills").getJSONObject(0);
        // Journal, copied lines, tender, bill update and upload queue entry commit together or not
        // at all. The journal row starts as ACCOUNTING_APPLIED so a later replay knows finish is
        // still owed.
        sales.beginTransaction();
        try {
            sales.execSQL("INSERT INTO authorised_cash_repairs(token,sale_id,bill_id,before_hash,before_json,state)" +
                    " VALUES(?,?,?,?,?,'ACCOUNTING_APPLIED')",
                    new Object[]{token, saleId, billId, hash, state.toString()});
            // Lines are copied in sale line id order from the snapshot, each keeping its original
            // sale line id.
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                sales.execSQL("INSERT INTO bill_lines(bill_id,product_id,product_name,qty,unit_price," +
                                "stock_multiplier,tax_rate,discount_amount,discount_caption,line_total,original_sale_line_id)" +
                                " VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{billId, l.getInt("product_id"), l.getString("product_name"),
                                l.getDouble("qty"), l.getDouble("unit_price"),
                                l.optDouble("stock_multiplier", 1), l.optDouble("tax_rate", 0),
                                l.optDouble("discount_amount", 0), l.optString("discount_caption"),
                                l.getDouble("line_total"), l.optInt("original_sale_line_id")});
                // Copy the sale line's modifiers onto the bill line just inserted.
                sales.execSQL("INSERT INTO bill_line_modifiers(bill_line_id,modifier_id,modifier_code,modifier_name,qty,price_delta,line_total)" +
                                " SELECT ?,modifier_id,modifier_code,modifier_name,qty,price_delta,line_total FROM sale_line_modifiers WHERE sale_line_id=?",
                        new Object[]{scalar(sales, "SELECT last_insert_rowid()"), l.getInt("id")});
            }
            // One cash tender for the confirmed amount, converted back from pence, e.g. 1250
            // becomes 12.5.
            sales.execSQL("INSERT INTO bill_tenders(bill_id,tender_code,tender_caption,amount) VALUES(?,'TENDER_CASH','Cash',?)",
                    new Object[]{billId, amount / 100.0});
            // The bill takes the sale's time as closed_at and the sale's totals. The token is
            // appended to the existing notes so the repair can be traced.
            sales.execSQL("UPDATE bills SET status='PAID',closed_at=?,payment_method='CASH',subtotal=?,tax=?,total=?,discount_amount=?,notes=? WHERE id=?",
                    new Object[]{sale.getString("sale_datetime"), sale.getDouble("subtotal"),
                            sale.getDouble("tax"), sale.getDouble("total"), sale.optDouble("discount_amount", 0),
                            bill.optString("notes") + " [AUTHORISED_CASH_REPAIR:" + token
                                    + "] Cash received confirmed; original cancelled state retained in repair history.", billId});
            // INSERT OR IGNORE keeps a single queue entry if the sale was already waiting for
            // upload.
            sales.execSQL("INSERT OR IGNORE INTO backoffice_upload_queue(sale_id) VALUES(?)", new Object[]{saleId});
            sales.setTransactionSuccessful();
        } finally { sales.endTransaction(); }
        // finish runs after the accounting commit. If it fails, the journal stays
        // ACCOUNTING_APPLIED and a replay of the same token resumes at 133.
        try {
            finish(core, sales, db, job, state);
        } catch (IllegalStateException e) {
            result.put("accounting_applied", true);
            return save(core, result, "REVIEW", e.getMessage());
        }
        return save(core, result, "APPLIED",
                "Existing sale restored as cash with one tender; original cancelled evidence preserved. No new sale, stock movement or card payment was created.");
    }

    /**
     * Read-only capture of everything the repair depends on, as arrays of rows. cash_period is the
     * latest reconciliation session opened before the sale, at most one row. closed_z_period lists
     * every Z read whose sale range covers this sale. pending holds only candidates on this bill,
     * each with its fingerprint.
     */
    private static JSONObject snapshot(SQLiteDatabase sales, List<Candidate> candidates,
                                       int saleId, int billId) throws Exception {
        JSONObject state = new JSONObject()
                .put("sales", rows(sales, "SELECT * FROM sales WHERE id=?", saleId))
                .put("bills", rows(sales, "SELECT * FROM bills WHERE id=?", billId))
                .put("sale_lines", rows(sales, "SELECT * FROM sale_lines WHERE sale_id=? ORDER BY id", saleId))
                .put("sale_modifiers", rows(sales, "SELECT m.* FROM sale_line_modifiers m JOIN sale_lines l ON l.id=m.sale_line_id WHERE l.sale_id=? ORDER BY m.id", saleId))
                .put("bill_lines", rows(sales, "SELECT * FROM bill_lines WHERE bill_id=? ORDER BY id", billId))
                .put("tenders", rows(sales, "SELECT * FROM bill_tenders WHERE bill_id=? ORDER BY id", billId))
                .put("bill_audit", rows(sales, "SELECT * FROM bill_audit WHERE local_bill_id=?", billId))
                .put("provider_rows", rows(sales, "SELECT * FROM card_payment_transactions WHERE bill_id=? OR sale_id=? ORDER BY id", billId, saleId))
                .put("cash_period", rows(sales, "SELECT id,status,opened_at,opening_sale_id,closed_at,z_read_id,currency_code FROM cash_reconciliation_sessions WHERE opening_sale_id<? AND opened_at<=(SELECT sale_datetime FROM sales WHERE id=?) ORDER BY opening_sale_id DESC,id DESC LIMIT 1", saleId, saleId))
                .put("closed_z_period", rows(sales, "SELECT id,read_at,from_sale_id,to_sale_id FROM z_reads WHERE from_sale_id<=? AND to_sale_id>=? ORDER BY id", saleId, saleId));
        JSONArray pending = new JSONArray();
        for (Candidate c : candidates) if (c.p.billId == billId) pending.put(new JSONObject()
                .put("location", c.location).put("payment", paymentJson(c.p))
                .put("state_sha256", c.hash()));
        state.put("pending", pending);
        return state;
    }

    /**
     * Checks run in a fixed order, and the message of the first one that fails is returned. An
     * empty string means the repair may go ahead.
     */
    private static String eligible(SQLiteDatabase sales, JSONObject state, JSONObject job,
                                   List<Candidate> candidates) throws Exception {
        if (state.optBoolean("other_provider_pending"))
            return "This bill has a saved payment from another provider; cash repair is blocked pending review.";
        JSONArray cash = state.getJSONArray("cash_period");
        // Exactly one open session in the job's currency must cover the sale, and no Z read may
        // include it.
        if (cash.length() != 1 || !"OPEN".equals(cash.getJSONObject(0).optString("status"))
                || !job.getString("currency").equals(cash.getJSONObject(0).optString("currency_code"))
                || state.getJSONArray("closed_z_period").length() > 0)
            return "The affected cash/Z period is closed or unavailable; its frozen reconciliation requires a separate reviewed correction.";
        JSONArray sr = state.getJSONArray("sales"), br = state.getJSONArray("bills");
        if (sr.length() != 1 || br.length() != 1)
            return "The exact local sale or bill is missing.";
        JSONObject s = sr.getJSONObject(0), b = br.getJSONObject(0);
        int billId = job.getInt("bill_id");
        // The sale must still be PAID with the job's number, amount, currency and time. Its order
        // number must link one-to-one with the bill number: exactly one bill and one sale share
        // it.
        if (!"PAID".equals(s.optString("status")) || s.optInt("sale_no") != job.getInt("sale_no")
                || pence(s, "total") != job.getLong("amount_pence")
                || !job.getString("currency").equals(s.optString("currency_code"))
                || !job.getString("expected_sale_datetime").equals(s.optString("sale_datetime"))
                || s.optInt("order_no") != b.optInt("bill_no")
                || scalar(sales, "SELECT COUNT(*) FROM bills WHERE bill_no=?", b.optInt("bill_no")) != 1
                || scalar(sales, "SELECT COUNT(*) FROM sales WHERE order_no=?", s.optInt("order_no")) != 1)
            return "Local sale identity, amount, currency, time or unique bill link differs.";
        // The bill must be closed or cancelled at the reviewed time, with a zero total and no
        // payment method.
        if ((!"CLOSED".equals(b.optString("status")) && !"CANCELLED".equals(b.optString("status")))
                || pence(b, "total") != 0 || !b.optString("payment_method").isEmpty()
                || !job.getString("expected_bill_closed_at").equals(b.optString("closed_at"))
                || !job.getString("currency").equals(b.optString("currency_code")))
            return "The expected cancelled zero-value bill changed.";
        // Any existing tender or bill line, or a sale with no lines, means the bill is not the
        // plain empty cancelled case.
        if (state.getJSONArray("tenders").length() != 0
                || state.getJSONArray("bill_lines").length() != 0
                || state.getJSONArray("sale_lines").length() == 0)
            return "The bill already contains tender/item evidence, or the original sale has no lines; review is required.";
        if (pence(s, "discount_amount") != 0)
            return "A discounted sale requires a separately reviewed correction.";
        // Each line is rounded to pence and then summed, e.g. 4.50 + 7.99 gives 450 + 799 = 1249,
        // which must equal amount_pence.
        long lineTotal = 0;
        JSONArray lines = state.getJSONArray("sale_lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            // The quantity must be positive and the product id a positive integer without a
            // leading zero. Values such as 0, -3 or an empty id reject the sale.
            if (l.optDouble("qty") <= 0 || !l.optString("product_id").matches("[1-9][0-9]*"))
                return "The original sale contains refund or special financial lines.";
            lineTotal += pence(l, "line_total");
        }
        if (lineTotal != job.getLong("amount_pence"))
            return "Original sale lines do not match the confirmed amount.";
        // A successful card transaction, a sale that names this one as its original, or a refund
        // on the bill each block the repair.
        if (scalar(sales, "SELECT COUNT(*) FROM card_payment_transactions WHERE (bill_id=? OR sale_id=?) AND LOWER(status) IN ('successful','success','paid','captured','approved','test_successful')",
                billId, job.getInt("sale_id")) > 0 || scalar(sales, "SELECT COUNT(*) FROM sales WHERE original_sale_id=?", job.getInt("sale_id")) > 0
                || scalar(sales, "SELECT COUNT(*) FROM card_payment_refunds WHERE refund_bill_id=?", billId) > 0)
            return "Existing card/refund evidence requires review before adding cash.";
        // Every pending Dojo attempt on the bill must be releasable, have no successful result,
        // and carry the same amount and currency.
        for (Candidate c : candidates) if (c.p.billId == billId)
            if (!DojoPreTerminalPolicy.canRelease(c.p) || successful(sales, c.p)
                    || Math.round(c.p.amount * 100) != job.getLong("amount_pence")
                    || !c.p.currency.equals(job.getString("currency")))
                return "A saved payment on this bill is not proved safe for pre-terminal cancellation.";
        return "";
    }

    /**
     * Steps run in order: rewind the upload cursor, clear the matching pending attempts, flag open
     * sessions for sync, then mark the journal COMPLETE. before is the pre-repair snapshot, whose
     * pending fingerprints decide what may be cleared.
     */
    private static void finish(SQLiteDatabase core, SQLiteDatabase sales, MegalDbManager db,
                               JSONObject job, JSONObject before) throws Exception {
        JSONArray original = before.getJSONArray("pending");
        List<Candidate> current = candidates(db, core);
        // Rewind the back-office upload cursor so the repaired sale is sent again.
        long cursor = scalar(core, "SELECT COALESCE(CAST(v AS INTEGER),0) FROM app_settings WHERE k='backoffice_last_sale_id'");
        // The cursor moves back only when it is at or past the sale. For example, cursor 120 and
        // sale 118 becomes 117, while cursor 100 stays unchanged. This write is outside the
        // transaction below and is kept even if that transaction rolls back.
        if (cursor >= job.getInt("sale_id"))
            core.execSQL("INSERT OR REPLACE INTO app_settings(k,v) VALUES('backoffice_last_sale_id',?)",
                    new Object[]{String.valueOf(job.getInt("sale_id") - 1)});
        core.beginTransaction();
        try {
            // Each current attempt on the bill must match a fingerprint from the snapshot and
            // still be releasable. A new or changed attempt throws, which rolls back every clear
            // made in this transaction.
            for (Candidate c : current) if (c.p.billId == job.getInt("bill_id")) {
                boolean matched = false;
                for (int i = 0; i < original.length(); i++)
                    if (c.hash().equals(original.getJSONObject(i).getString("state_sha256"))) matched = true;
                if (!matched || !DojoPreTerminalPolicy.canRelease(c.p) || successful(sales, c.p))
                    throw new IllegalStateException("Cash repair is recorded and queued "
                            + "to sync, but a changed pending payment remains for review.");
                clearCandidate(core, c, "Authorised cash repair " + job.getString("token"));
            }
            core.setTransactionSuccessful();
        } finally { core.endTransaction(); }
        // Sessions opened before the sale are flagged so they sync again.
        sales.execSQL("UPDATE cash_reconciliation_sessions SET sync_pending=1,updated_at=datetime('now') WHERE status='OPEN' AND opening_sale_id<?",
                new Object[]{job.getInt("sale_id")});
        // Set last, so any earlier exception leaves ACCOUNTING_APPLIED and a replay repeats
        // finish.
        sales.execSQL("UPDATE authorised_cash_repairs SET state='COMPLETE' WHERE token=?",
                new Object[]{job.getString("token")});
    }

    /**
     * Lists candidates in ACTIVE, DEFERRED, PARKED order. The active settings payment counts only
     * when its provider is Dojo.
     */
    private static List<Candidate> candidates(MegalDbManager db, SQLiteDatabase core) throws Exception {
        List<Candidate> result = new ArrayList<Candidate>();
        Models.PendingCardPayment active = db.loadPendingCardPayment();
        if (active.active && "DOJO".equalsIgnoreCase(active.provider))
            result.add(new Candidate("ACTIVE", active));
        for (Models.PendingCardPayment p : db.loadDeferredDojoPayments())
            result.add(new Candidate("DEFERRED", p));
        // Parked Dojo data is stored as key/value rows and is collapsed into one object, so there
        // is at most one PARKED candidate. Missing integer keys read as 0.
        JSONArray parked = rows(core, "SELECT k,v FROM parked_card_payments WHERE provider='DOJO' ORDER BY k");
        JSONObject values = new JSONObject();
        for (int i = 0; i < parked.length(); i++)
            values.put(parked.getJSONObject(i).getString("k"), parked.getJSONObject(i).getString("v"));
        if ("1".equals(values.optString("pending_card_active"))) {
            Models.PendingCardPayment p = new Models.PendingCardPayment();
            p.active = true; p.provider = "DOJO";
            p.billId = values.optInt("pending_card_bill_id");
            p.billNo = values.optInt("pending_card_bill_no");
            p.amount = values.optDouble("pending_card_amount");
            p.currency = values.optString("pending_card_currency");
            p.foreignTransactionId = values.optString("pending_card_foreign_transaction_id");
            p.checkoutId = values.optString("pending_card_checkout_id");
            p.clientTransactionId = values.optString("pending_card_client_transaction_id");
            p.createdAt = values.optString("pending_card_created_at");
            p.dojoPhase = values.optString("pending_dojo_phase");
            p.dojoAccount = values.optString("pending_dojo_account");
            p.dojoTerminal = values.optString("pending_dojo_terminal");
            p.dojoPreviousSessions = values.optString("pending_dojo_previous_sessions");
            p.dojoEnvironment = values.optString("pending_dojo_environment");
            p.dojoCloseTestBill = "1".equals(values.optString("pending_dojo_close_test_bill"));
            result.add(new Candidate("PARKED", p));
        }
        return result;
    }

    /**
     * Copies every public field by reflection. org.json drops a key whose value is null, so null
     * fields are absent from the result.
     */
    private static JSONObject paymentJson(Models.PendingCardPayment p) throws Exception {
        JSONObject o = new JSONObject();
        for (Field f : Models.PendingCardPayment.class.getFields()) o.put(f.getName(), f.get(p));
        return o;
    }

    /**
     * Matches by bill id or foreign transaction id, comparing status to the listed success values
     * regardless of case.
     */
    private static boolean successful(SQLiteDatabase sales, Models.PendingCardPayment p) {
        return scalar(sales, "SELECT COUNT(*) FROM card_payment_transactions WHERE (bill_id=? OR foreign_transaction_id=?) AND LOWER(status) IN ('successful','success','paid','captured','approved','test_successful')",
                p.billId, p.foreignTransactionId) > 0;
    }

    /**
     * Saves three history rows under one random event id before deleting, so the original payment
     * and the reason can still be read. ACTIVE removes all pending card and Dojo settings, PARKED
     * removes every parked Dojo row, and DEFERRED removes only the row keyed by the foreign
     * transaction id.
     */
    private static void clearCandidate(SQLiteDatabase core, Candidate c, String reason) throws Exception {
        String event = "authorised-clear-" + UUID.randomUUID();
        core.execSQL("CREATE TABLE IF NOT EXISTS card_payment_recovery_history(event_id TEXT NOT NULL," +
                "setting_key TEXT NOT NULL,setting_value TEXT,saved_at TEXT NOT NULL,PRIMARY KEY(event_id,setting_key));");
        core.execSQL("INSERT INTO card_payment_recovery_history VALUES(?,?,?,datetime('now'))",
                new Object[]{event, "original_payment_json", paymentJson(c.p).toString()});
        core.execSQL("INSERT INTO card_payment_recovery_history VALUES(?,?,?,datetime('now'))",
                new Object[]{event, "release_reason", reason});
        core.execSQL("INSERT INTO card_payment_recovery_history VALUES(?,?,?,datetime('now'))",
                new Object[]{event, "release_action", "LOCAL_UNSUBMITTED_DOJO_CANCEL_NO_PAYMENT"});
        if ("ACTIVE".equals(c.location))
            core.execSQL("DELETE FROM app_settings WHERE k LIKE 'pending_card_%' OR k LIKE 'pending_dojo_%'");
        else if ("PARKED".equals(c.location))
            core.execSQL("DELETE FROM parked_card_payments WHERE provider='DOJO'");
        else
            core.execSQL("DELETE FROM deferred_dojo_payments WHERE attempt_key=?",
                    new Object[]{c.p.foreignTransactionId});
    }

    /**
     * Adds the status and reason to result, stores it under RESULT_KEY replacing any earlier
     * result, and returns the same object.
     */
    private static JSONObject save(SQLiteDatabase core, JSONObject result, String status, String reason)
            throws Exception {
        result.put("status", status).put("reason", reason);
        core.execSQL("INSERT OR REPLACE INTO app_settings(k,v) VALUES(?,?)",
                new Object[]{RESULT_KEY, result.toString()});
        return result;
    }

    /**
     * A missing or non-numeric value counts as 0; 12.5 becomes 1250.
     */
    private static long pence(JSONObject o, String key) {
        return Math.round(o.optDouble(key, 0) * 100);
    }

    /**
     * Returns the first column of the first row, or 0 when the query returns no rows.
     */
    private static long scalar(SQLiteDatabase db, String sql, Object... args) {
        try (Cursor c = db.rawQuery(sql, strings(args))) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    /**
     * Turns each row into a JSON object keyed by column name. NULL becomes JSONObject.NULL,
     * integers become long, floats become double, and anything else becomes a string.
     */
    private static JSONArray rows(SQLiteDatabase db, String sql, Object... args) throws Exception {
        JSONArray result = new JSONArray();
        try (Cursor c = db.rawQuery(sql, strings(args))) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++)
                    row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL
                            : c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i)
                            : c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? c.getDouble(i) : c.getString(i));
                result.put(row);
            }
        }
        return result;
    }

    /**
     * Each argument is bound as its String.valueOf form, because rawQuery accepts only string
     * arguments.
     */
    private static String[] strings(Object[] args) {
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) out[i] = String.valueOf(args[i]);
        return out;
    }
}
