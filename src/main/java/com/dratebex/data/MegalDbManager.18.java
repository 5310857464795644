package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Printer settings live in the printers database and LAN attendance sync state in the attendance
 * database; the sync methods are synchronized on this instance.
 */
public final class MegalDbManager {
    private SQLiteDatabase printers;
    private SQLiteDatabase attendance;

    public Models.ReceiptSettings loadReceiptSettings() {
        Models.ReceiptSettings s = new Models.ReceiptSettings();
        int printerId = ensureDefaultReceiptPrinterId();
        // Without a receipt printer row the model's defaults are returned and no lines are loaded.
        if (printerId == 0) return s;
        s.printerId = printerId;
        try (Cursor c = printers.rawQuery(
                "SELECT printer_name, port_name, baud_rate, data_bits, parity, stop_bits, printer_type, cash_drawer_enabled, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, header_logo_path, footer_logo_path FROM receipt_printers WHERE id=? LIMIT 1",
                args(printerId))) {
            if (c.moveToFirst()) {
                s.printerName = text(c, "printer_name");
                s.portName = text(c, "port_name");
                s.baudRate = c.getInt(col(c, "baud_rate"));
                s.dataBits = c.getInt(col(c, "data_bits"));
                s.parity = text(c, "parity");
                s.stopBits = c.getInt(col(c, "stop_bits"));
                s.printerType = upper(text(c, "printer_type"));
                // NETWORK is read as IP; any other value but IP or MAC falls back to USB.
                if ("NETWORK".equals(s.printerType)) s.printerType = "IP";
                if (!"IP".equals(s.printerType) && !"MAC".equals(s.printerType)) s.printerType = "USB";
                s.cashDrawerEnabled = c.getInt(col(c, "cash_drawer_enabled")) != 0;
                s.networkMac = text(c, "network_mac");
                s.networkHost = text(c, "network_host");
                s.networkPort = c.getInt(col(c, "network_port"));
                if (s.networkPort <= 0) s.networkPort = 9100;
                s.usbVendorId = c.getInt(col(c, "usb_vendor_id"));
                s.usbProductId = c.getInt(col(c, "usb_product_id"));
                s.usbDeviceName = text(c, "usb_device_name");
                s.headerLogoPath = text(c, "header_logo_path");
                s.footerLogoPath = text(c, "footer_logo_path");
            }
        }
        loadReceiptLines(s.headerLines, printerId, "HEADER");
        loadReceiptLines(s.footerLines, printerId, "FOOTER");
        return s;
    }

    private void loadReceiptLines(String[] target, int printerId, String type) {
        try (Cursor c = printers.rawQuery(
                "SELECT line_order, line_text FROM receipt_printer_lines WHERE printer_id=? AND line_type=? ORDER BY line_order",
                args(printerId, type))) {
            while (c.moveToNext()) {
                // line_order is 1-based; rows outside the array are ignored and slots without a
                // row keep their prior value.
                int i = c.getInt(col(c, "line_order")) - 1;
                if (i >= 0 && i < target.length) target[i] = text(c, "line_text");
            }
        }
    }

    public void saveReceiptSettings(Models.ReceiptSettings s) {
        int printerId = ensureDefaultReceiptPrinterId();
        if (printerId == 0) return;
        String type = upper(s.printerType);
        if ("NETWORK".equals(type)) type = "IP";
        if (!"IP".equals(type) && !"MAC".equals(type)) type = "USB";
        exec(printers,
                "UPDATE receipt_printers SET printer_name=?, port_name=?, baud_rate=?, data_bits=?, parity=?, stop_bits=?, printer_type=?, cash_drawer_enabled=?, network_mac=?, network_host=?, network_port=?, usb_vendor_id=?, usb_product_id=?, usb_device_name=?, header_logo_path=?, footer_logo_path=? WHERE id=?",
                trim(s.printerName).isEmpty() ? "Main Receipt Printer" : trim(s.printerName),
                trim(s.portName).isEmpty() ? "COM1" : trim(s.portName),
                s.baudRate <= 0 ? 9600 : s.baudRate,
                s.dataBits <= 0 ? 8 : s.dataBits,
                trim(s.parity).isEmpty() ? "N" : trim(s.parity).substring(0, 1).toUpperCase(Locale.UK),
                s.stopBits > 0 ? s.stopBits : 1,
                type,
                s.cashDrawerEnabled ? 1 : 0,
                trim(s.networkMac), trim(s.networkHost),
                s.networkPort <= 0 ? 9100 : s.networkPort,
                Math.max(0, s.usbVendorId), Math.max(0, s.usbProductId), trim(s.usbDeviceName),
                trim(s.headerLogoPath), trim(s.footerLogoPath), printerId);
        saveReceiptLines(s.headerLines, printerId, "HEADER");
        saveReceiptLines(s.footerLines, printerId, "FOOTER");
    }

    private void saveReceiptLines(String[] lines, int printerId, String type) {
        // Upserts one row per slot; stored rows with line_order beyond the array length stay
        // untouched.
        for (int i = 0; i < lines.length; i++) {
            int line = i + 1;
            int id = firstInt(printers,
                    "SELECT id FROM receipt_printer_lines WHERE printer_id=? AND line_type=? AND line_order=? LIMIT 1",
                    args(printerId, type, line), 0);
            if (id == 0) exec(printers,
                    "INSERT INTO receipt_printer_lines (printer_id, line_type, line_order, line_text) VALUES (?,?,?,?)",
                    printerId, type, line, trim(lines[i]));
            else exec(printers, "UPDATE receipt_printer_lines SET line_text=? WHERE id=?", trim(lines[i]), id);
        }
    }

    public List<Models.KitchenPrinter> loadKitchenPrinters() {
        List<Models.KitchenPrinter> rows = new ArrayList<>();
        try (Cursor c = printers.rawQuery(
                "SELECT id, printer_code, printer_name, printer_type, location, use_receipt_printer, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, is_active FROM kitchen_printers ORDER BY sort_order, printer_code",
                null)) {
            while (c.moveToNext()) {
                Models.KitchenPrinter p = new Models.KitchenPrinter();
                p.id = c.getInt(col(c, "id"));
                p.printerCode = text(c, "printer_code");
                p.printerName = text(c, "printer_name");
                p.printerType = upper(text(c, "printer_type"));
                p.location = text(c, "location");
                p.useReceiptPrinter = bool(c, "use_receipt_printer");
                p.networkMac = text(c, "network_mac");
                p.networkHost = text(c, "network_host");
                p.networkPort = c.getInt(col(c, "network_port"));
                p.usbVendorId = c.getInt(col(c, "usb_vendor_id"));
                p.usbProductId = c.getInt(col(c, "usb_product_id"));
                p.usbDeviceName = text(c, "usb_device_name");
                p.isActive = bool(c, "is_active");
                // Only NETWORK is rewritten here; any other unknown type is returned as stored.
                if ("NETWORK".equals(p.printerType)) {
                    p.printerType = "IP";
                    if (trim(p.networkHost).isEmpty()) {
                        String legacy = trim(p.location);
                        int colon = legacy.lastIndexOf(':');
                        if (colon > 0) {
                            p.networkHost = legacy.substring(0, colon);
                            p.networkPort = parseInteger(legacy.substring(colon + 1), 9100);
                        } else {
                            p.networkHost = legacy;
                        }
                    }
                }
                if (p.networkPort <= 0) p.networkPort = 9100;
                rows.add(p);
            }
        }
        return rows;
    }

    public int saveKitchenPrinter(Models.KitchenPrinter p) {
        String type = upper(p.printerType);
        // Anything other than IP, MAC or USB, NETWORK included, is stored as USB.
        if (!"IP".equals(type) && !"MAC".equals(type) && !"USB".equals(type)) type = "USB";
        String code = upper(trim(p.printerCode));
        int port = p.networkPort > 0 ? p.networkPort : 9100;
        if (p.id == 0) {
            // New printers go after the current highest sort_order; updates never move them.
            int sort = firstInt(printers, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM kitchen_printers", null, 1);
            exec(printers,
                    "INSERT INTO kitchen_printers (printer_code, printer_name, printer_type, location, use_receipt_printer, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    code, trim(p.printerName), type, trim(p.location), p.useReceiptPrinter ? 1 : 0,
                    trim(p.networkMac), trim(p.networkHost), port, p.usbVendorId, p.usbProductId,
                    trim(p.usbDeviceName), sort, p.isActive ? 1 : 0);
            // The new id is found by code, so it relies on codes being unique; the first match
            // wins and 0 means no row was found.
            return firstInt(printers, "SELECT id FROM kitchen_printers WHERE printer_code=? LIMIT 1", args(code), 0);
        }
        exec(printers,
                "UPDATE kitchen_printers SET printer_code=?, printer_name=?, printer_type=?, location=?, use_receipt_printer=?, network_mac=?, network_host=?, network_port=?, usb_vendor_id=?, usb_product_id=?, usb_device_name=?, is_active=? WHERE id=?",
                code, trim(p.printerName), type, trim(p.location), p.useReceiptPrinter ? 1 : 0,
                trim(p.networkMac), trim(p.networkHost), port, p.usbVendorId, p.usbProductId,
                trim(p.usbDeviceName), p.isActive ? 1 : 0, p.id);
        return p.id;
    }

    public String nextKitchenPrinterCode() {
        int n = 1;
        // Returns the first free code from KP001 upward; past 999 the format widens, e.g. KP1000.
        while (firstInt(printers, "SELECT COUNT(*) FROM kitchen_printers WHERE UPPER(printer_code)=?",
                args(String.format(Locale.UK, "KP%03d", n)), 0) != 0) n++;
        return String.format(Locale.UK, "KP%03d", n);
    }

    /**
     * Compares case-insensitively. exceptId excludes the printer being edited; 0 excludes none.
     */
    public boolean kitchenPrinterCodeExists(String code, int exceptId) {
        return firstInt(printers,
                "SELECT COUNT(*) FROM kitchen_printers WHERE UPPER(printer_code)=? AND id<>?",
                args(upper(trim(code)), exceptId), 0) != 0;
    }

    public void deleteKitchenPrinter(int id) {
        // Ids of 0 or below are ignored.
        if (id > 0) exec(printers, "DELETE FROM kitchen_printers WHERE id=?", id);
    }

    // -------------------- LAN attendance sync --------------------

    public synchronized String lanInstallationId() {
        // Returns an empty string when the key is absent.
        ensureLanSyncMeta();
        return firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("installation_id"), "");
    }

    public synchronized String lanEventGeneration() {
        ensureLanSyncMeta();
        return firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("event_generation"), "");
    }

    public synchronized boolean bindLanAttendanceStreamIdentity(String siteId, int tillGroupNumber) {
        ensureLanSyncMeta();
        String nextSite = trim(siteId);
        String boundSite = firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_site_id"), "");
        int boundGroup = parseInt(firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_till_group_number"), "0"), 0);
        // True only when the queue holds nothing but a contiguous local run for this group and generation
        // and no peer, apply or replay state exists yet.
        boolean queueIsOnlyUnbrandedCurrentBoot = firstInt(attendance,
                "SELECT CASE WHEN " +
                        "EXISTS(SELECT 1 FROM lan_attendance_events e " +
                        "WHERE e.is_local<>1 OR e.till_group_number<>? OR " +
                        "e.event_generation<>COALESCE((SELECT v FROM lan_sync_meta WHERE k='event_generation' LIMIT 1),'')) " +
                        "OR EXISTS(SELECT 1 FROM (" +
                        "SELECT MIN(event_seq) AS min_seq, COUNT(*) AS event_count, MAX(event_seq) AS max_seq " +
                        "FROM lan_attendance_events WHERE is_local=1) queue " +
                        "WHERE queue.event_count>0 AND (queue.min_seq<>1 OR queue.event_count<>queue.max_seq)) " +
                        "OR EXISTS(SELECT 1 FROM lan_sync_peer_state) " +
                        "OR EXISTS(SELECT 1 FROM lan_sync_apply_state) " +
                        "OR EXISTS(SELECT 1 FROM lan_sync_replay) THEN 1 ELSE 0 END",
                args(tillGroupNumber), 1) == 0;
        LanStreamIdentityPolicy.Decision decision = LanStreamIdentityPolicy.decide(
                boundSite, boundGroup, nextSite, tillGroupNumber,
                queueIsOnlyUnbrandedCurrentBoot);
        if (decision == LanStreamIdentityPolicy.Decision.UNCHANGED) return false;
        // Site, group and sequence metadata change together or not at all.
        attendance.beginTransaction();
        try {
            // ROTATE discards every event and all sync state, then starts a new generation with
            // the local sequence reset to 0, so a peer never mixes events from two stream
            // identities under one generation.
            if (decision == LanStreamIdentityPolicy.Decision.ROTATE) {
                exec(attendance, "DELETE FROM lan_attendance_events");
                exec(attendance, "DELETE FROM lan_sync_peer_state");
                exec(attendance, "DELETE FROM lan_sync_apply_state");
                exec(attendance, "DELETE FROM lan_sync_replay");
                exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                        "event_generation", "gen_" + UUID.randomUUID());
                exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                        "next_event_seq", "0");
            }
            exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                    "stream_site_id", nextSite);
            exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                    "stream_till_group_number", String.valueOf(tillGroupNumber));
            // INITIAL_BIND keeps the existing queue and resumes numbering after its highest local
            // sequence in the current generation, e.g. local seqs 1..4 store next_event_seq "4".
            if (decision == LanStreamIdentityPolicy.Decision.INITIAL_BIND) {
                exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                        "next_event_seq", String.valueOf(firstLong(attendance,
                                "SELECT COALESCE(MAX(event_seq),0) FROM lan_attendance_events " +
                                        "WHERE is_local=1 AND event_generation=?",
                                args(lanEventGeneration()), 0L)));
            }
            // Runs after the new generation, site and group are written and inside this
            // transaction, so open shifts are re-queued under the new identity and roll back with
            // the rotation if anything fails.
            if (decision == LanStreamIdentityPolicy.Decision.ROTATE) {
                eventizeOpenAttendanceForGroupLocked(lanOriginDeviceId(), tillGroupNumber);
            }
            attendance.setTransactionSuccessful();
        } finally {
            attendance.endTransaction();
        }
        return true;
    }

    public synchronized boolean lanAttendanceStreamMatches(String siteId, int tillGroupNumber) {
        // Passes an empty generation, so only site and group are compared.
        return lanAttendanceStreamMatches(siteId, tillGroupNumber, "");
    }

    public synchronized boolean lanAttendanceStreamMatches(String siteId,
                                                           int tillGroupNumber,
                                                           String eventGeneration) {
        String site = firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_site_id"), "");
        int group = parseInt(firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_till_group_number"), "0"), 0);
        String generation = trim(eventGeneration);
        // An unbound (empty) site never matches; an empty generation argument skips the generation
        // check.
        return !site.isEmpty() && site.equals(trim(siteId)) && group == tillGroupNumber
                && (generation.isEmpty() || generation.equals(firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("event_generation"), "")));
    }

    public synchronized void bindLanOriginDeviceId(String originDeviceId) {
        String trimmed = trim(originDeviceId);
        if (trimmed.isEmpty() || trimmed.length() > 160) return;
        String existing = firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("origin_device_id"), "");
        // The origin binds once: a different existing value makes this a no-op, while the same
        // value reruns the rewrite and queueing below, which add nothing new.
        if (!existing.isEmpty() && !existing.equals(trimmed)) return;
        exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                "origin_device_id", trimmed);
        // Local events queued before binding carry the installation id as origin and are moved to
        // the bound origin.
        exec(attendance, "UPDATE lan_attendance_events SET origin_device_id=? WHERE is_local=1 AND origin_device_id=?",
                trimmed, lanInstallationId());
        eventizeLegacyOpenAttendanceLocked(trimmed);
    }

    public synchronized String lanOriginDeviceId() {
        String origin = firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("origin_device_id"), "");
        // Falls back to the installation id until an origin is bound.
        return origin.isEmpty() ? lanInstallationId() : origin;
    }

    private void eventizeLegacyOpenAttendanceLocked(String originDeviceId) {
        int mappedGroup = parseInt(firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_till_group_number"), "0"), 0);
        // Once a group is bound only that group's open shifts are queued; before that every open
        // shift is queued with its own group number.
        if (mappedGroup > 0) {
            eventizeOpenAttendanceForGroupLocked(originDeviceId, mappedGroup);
            return;
        }
        attendance.beginTransaction();
        try (Cursor c = attendance.rawQuery(
                "SELECT a.shift_id,a.user_id,a.user_number,a.user_name,a.clock_in_at,a.till_group_number " +
                        "FROM attendance_entries a WHERE TRIM(COALESCE(a.clock_out_at,''))='' " +
                        "AND NOT EXISTS (SELECT 1 FROM lan_attendance_events e WHERE e.entity_id=a.shift_id) " +
                        "ORDER BY a.id",
                null)) {
            while (c.moveToNext()) {
                String shiftId = c.getString(0);
                String clockIn = c.getString(4);
                appendLocalAttendanceEventLocked(originDeviceId, c.getInt(5), shiftId,
                        c.getInt(1), c.getInt(2), c.getString(3), clockIn, "", clockIn);
            }
            attendance.setTransactionSuccessful();
        } finally {
            attendance.endTransaction();
        }
    }

    private void eventizeOpenAttendanceForGroupLocked(String originDeviceId, int tillGroupNumber) {
        // When called inside the caller's transaction this neither commits nor ends it, leaving
        // the outcome to the caller.
        boolean ownsTransaction = !attendance.inTransaction();
        if (ownsTransaction) attendance.beginTransaction();
        try (Cursor c = attendance.rawQuery(
                "SELECT a.shift_id,a.user_id,a.user_number,a.user_name,a.clock_in_at,a.till_group_number " +
                        "FROM attendance_entries a WHERE TRIM(COALESCE(a.clock_out_at,''))='' " +
                        "AND a.till_group_number=? " +
                        "AND NOT EXISTS (SELECT 1 FROM lan_attendance_events e WHERE e.entity_id=a.shift_id) " +
                        "ORDER BY a.id", args(tillGroupNumber))) {
            while (c.moveToNext()) {
                String shiftId = c.getString(0);
                String clockIn = c.getString(4);
                appendLocalAttendanceEventLocked(originDeviceId, c.getInt(5), shiftId,
                        c.getInt(1), c.getInt(2), c.getString(3), clockIn, "", clockIn);
            }
            if (ownsTransaction) attendance.setTransactionSuccessful();
        } finally {
            if (ownsTransaction) attendance.endTransaction();
        }
    }

    /**
     * Counts only the current generation; 0 when it has no local events.
     */
    public synchronized long lanLatestLocalEventSequence() {
        return firstLong(attendance,
                "SELECT COALESCE(MAX(event_seq),0) FROM lan_attendance_events " +
                        "WHERE is_local=1 AND event_generation=?",
                args(lanEventGeneration()), 0L);
    }

}
