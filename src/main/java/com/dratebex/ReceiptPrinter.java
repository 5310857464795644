/*
 * Builds every printout as bytes in the nested Ticket builder, which starts with a printer reset
 * and code-page select. It then hands the bytes to send, which chooses a raw TCP socket or a
 * claimed USB bulk endpoint from the printer type. send and probeConnection both end in record,
 * which stores status, message and timestamps in one private preferences file under a key made
 * from connection type and endpoint; loadPrinterHealth reads those back. The same preferences file
 * also holds the id of the last closed bill printed, which printBillReceipt uses to mark a repeat
 * print.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import com.dratebex.model.Models;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats receipts, kitchen tickets and reports as ESC/POS and sends them to the configured
 * printer: network printers (IP, MAC, NETWORK) over raw TCP, port 9100 by default; any other type
 * through Android's USB host API, USB-serial adapters set to the configured line settings. Every
 * outcome is recorded per printer as its health, which the back-office sync reports.
 */
final class ReceiptPrinter {
    /**
     * Characters per printed line; pair pads to it and RULE spans it, so it must match the
     * printer's font and paper width.
     */
    private static final int WIDTH = 42;
    private static final int CONNECT_TIMEOUT_MS = 4000;
    private static final long WRITE_TIMEOUT_MS = 15000;
    /**
     * Must stay the same code page that the Ticket constructor selects on the printer; characters
     * outside it are encoded as the charset's replacement byte.
     */
    private static final Charset TEXT = Charset.forName("windows-1252");
    private static final String RULE = repeat('-', WIDTH);

    private ReceiptPrinter() { }

    /**
     * Plain holder filled by describe and loadPrinterHealth; status is ONLINE, NOT_CONNECTED,
     * ERROR, or UNKNOWN when nothing was ever recorded for the key.
     */
    static final class PrinterHealth {
        String status = "UNKNOWN";
        String printerName = "";
        String connectionType = "";
        String endpoint = "";
        String message = "";
        long checkedAtMillis;
        long lastSuccessAtMillis;
    }

    /** A printer that cannot be reached: nothing was sent. */
    static final class NotConnectedException extends IOException {
        /**
         * record maps this type to NOT_CONNECTED; any other failure records ERROR.
         */
        NotConnectedException(String message) { super(message); }
    }

    /**
     * Lays out header, bill details, lines, totals, tenders, card payments and change or balance,
     * then sends the ticket in one write. It throws before touching last_receipt_bill_id if
     * sending fails.
     */
    static void printBillReceipt(Context context, Models.ReceiptSettings settings, Models.BillSummary bill,
                                 List<Models.BillLine> lines, List<Models.BillTender> tenders,
                                 List<Models.CardPaymentRecord> payments, double balance) throws IOException {
        String currency = bill.currencyCode;
        SharedPreferences prefs = health(context);
        // A receipt for the bill printed last is a reprint: it carries DUPLICATE and the bill's
        // recorded time instead of the moment of printing.
        boolean closed = "PAID".equalsIgnoreCase(bill.status) || "REFUND".equalsIgnoreCase(bill.status);
        // The id is written only after send returns, so a failed print does not make the next
        // attempt a duplicate. bill.id must be positive, so a bill without a stored id is never a
        // duplicate.
        boolean duplicate = closed && bill.id > 0 && prefs.getInt("last_receipt_bill_id", 0) == bill.id;
        Ticket t = new Ticket();
        // logo returns at once when the path is blank or the image cannot be read, so the header
        // simply starts with text.
        t.logo(context, settings.headerLogoPath).center(true);
        for (String line : settings.headerLines) if (!blank(line)) t.line(line.trim());
        if (!blank(bill.printNotice)) t.bold(true).line(bill.printNotice.trim()).bold(false);
        if (duplicate) t.bold(true).line("DUPLICATE").bold(false);
        if ("REFUND".equalsIgnoreCase(bill.status)) t.bold(true).line("REFUND").bold(false);
        t.center(false).pair("Bill " + bill.displayBillNo, ReceiptTimestampPolicy.display(duplicate,
                bill.closedAt, bill.openedAt, new Date(), TimeZone.getDefault()));
        details(t, bill);
        t.line(RULE);
        for (Models.BillLine line : lines) {
            // The line amount is qty times unit price before the line discount; modifier totals
            // and the discount follow on their own indented lines.
            t.pair(qty(line.qty) + " x " + line.productName, money(line.qty * line.unitPrice, currency));
            for (Models.BillLineModifier mod : line.modifiers) {
                t.pair("   + " + (mod.qty == 1 ? "" : qty(mod.qty) + " x ") + mod.modifierName, money(mod.lineTotal, currency));
            }
            // Amounts under 0.004 count as zero, so floating-point residue such as 0.0000001 does
            // not print a discount line.
            if (line.discountAmount > 0.004) {
                t.pair("   " + (blank(line.discountCaption) ? "Discount" : line.discountCaption.trim()), money(-line.discountAmount, currency));
            }
        }
        t.line(RULE);
        if (bill.discountAmount > 0.004) {
            t.pair(blank(bill.discountCaption) ? "Discount" : bill.discountCaption.trim(), money(-bill.discountAmount, currency));
        }
        t.pair("Subtotal", money(bill.subtotal, currency)).pair("VAT", money(bill.tax, currency));
        t.bold(true).pair("TOTAL", money(bill.total, currency)).bold(false);
        for (Models.BillTender tender : tenders) {
            t.pair(blank(tender.tenderCaption) ? tender.tenderCode : tender.tenderCaption, money(tender.amount, currency));
        }
        for (Models.CardPaymentRecord card : payments) {
            t.pair("Card " + card.provider + " " + card.status.toUpperCase(Locale.ROOT), money(card.amount, currency));
            if (card.gratuityAmount > 0.004) t.pair("   Gratuity", money(card.gratuityAmount, currency));
            // An empty transaction code falls back to paymentReference(); the Ref line is left out
            // only when that is empty too.
            String reference = blank(card.transactionCode) ? card.paymentReference() : card.transactionCode.trim();
            if (!reference.isEmpty()) t.line("   Ref " + reference);
        }
        // A negative balance means the customer overpaid: balance -2.50 prints CHANGE 2.50. A
        // positive balance prints BALANCE DUE, except on a refund.
        if (balance < -0.004) t.bold(true).pair("CHANGE", money(-balance, currency)).bold(false);
        else if (balance > 0.004 && !"REFUND".equalsIgnoreCase(bill.status)) t.bold(true).pair("BALANCE DUE", money(balance, currency)).bold(false);
        t.line(RULE).center(true);
        for (String line : settings.footerLines) if (!blank(line)) t.line(line.trim());
        // Ending with center(false) before the cut leaves the printer left-aligned; the next job
        // also resets it with ESC @.
        t.logo(context, settings.footerLogoPath).center(false).cut();
        send(context, settings, t.bytes());
        // Reached only after send succeeded, so the stored id is always a bill that actually
        // printed.
        if (closed && bill.id > 0) prefs.edit().putInt("last_receipt_bill_id", bill.id).apply();
    }

    /** The kitchen printer's own target, or the receipt printer's when it shares that one. */
    static void printKitchenReceipt(Context context, Models.KitchenPrinter printer, Models.ReceiptSettings settings,
                                    Models.BillSummary bill, List<Models.BillLine> lines, List<String> messages)
            throws IOException {
        // Chooses the printer connection settings; the kitchen printer's name is still taken from
        // printer.
        Models.ReceiptSettings target = KitchenDispatchPolicy.target(printer, settings);
        // The printer name is printed large and bold as the heading, falling back to KITCHEN when
        // blank.
        Ticket t = new Ticket().center(true).bold(true).size(true)
                .line(blank(printer.printerName) ? "KITCHEN" : printer.printerName.trim()).size(false).bold(false).center(false);
        // The kitchen ticket is never a duplicate and passes no bill times, so it shows the moment
        // of printing.
        t.pair("Bill " + bill.displayBillNo, ReceiptTimestampPolicy.display(false, "", "", new Date(), TimeZone.getDefault()));
        details(t, bill);
        // Items and modifiers print at double size for reading at a distance; size(false) restores
        // normal text before the messages.
        t.line(RULE).size(true);
        for (Models.BillLine line : lines) {
            t.line(qty(line.qty) + " x " + line.productName);
            for (Models.BillLineModifier mod : line.modifiers) t.line("  + " + (mod.qty == 1 ? "" : qty(mod.qty) + " x ") + mod.modifierName);
        }
        t.size(false).line(RULE);
        for (String message : messages) if (!blank(message)) t.bold(true).line(message.trim()).bold(false);
        t.cut();
        send(context, target, t.bytes());
    }

    static void openCashDrawer(Context context, Models.ReceiptSettings settings) throws IOException {
        // Throws before send, so a disabled drawer leaves the printer's recorded health untouched.
        if (!settings.cashDrawerEnabled) throw new IOException("The cash drawer is not enabled for this printer");
        send(context, settings, new Ticket().drawer().bytes());
    }

    /** A read or report as its lines, under its title and the time printed. */
    static void printReport(Context context, Models.ReceiptSettings settings, String title, List<String> lines)
            throws IOException {
        // Title and print time are centred; the report lines print as given, with no wrapping to
        // WIDTH.
        Ticket t = new Ticket().center(true).bold(true).line(title).bold(false)
                .line(ReceiptTimestampPolicy.display(false, "", "", new Date(), TimeZone.getDefault())).center(false).line(RULE);
        for (String line : lines) t.line(line);
        send(context, settings, t.line(RULE).cut().bytes());
    }

    static PrinterHealth loadPrinterHealth(Context context, Models.ReceiptSettings settings) {
        PrinterHealth health = describe(settings);
        SharedPreferences prefs = health(context);
        // Same key shape as record, for example "NETWORK host:9100.status", so changing the host
        // or port starts a fresh, UNKNOWN history.
        String key = health.connectionType + " " + health.endpoint + ".";
        health.status = prefs.getString(key + "status", "UNKNOWN");
        health.message = prefs.getString(key + "message", "");
        health.checkedAtMillis = prefs.getLong(key + "checked_at", 0L);
        health.lastSuccessAtMillis = prefs.getLong(key + "last_success_at", 0L);
        return health;
    }

    /**
     * Connects without printing anything (a network printer is opened and closed; a USB printer
     * must be attached and permitted), records and returns the outcome.
     */
    static PrinterHealth probeConnection(Context context, Models.ReceiptSettings settings) {
        try {
            if (network(settings)) {
                // Opening and closing the socket sends no bytes; reaching the port is what counts
                // as ONLINE.
                try (Socket socket = connect(context, settings)) { socket.getOutputStream().flush(); }
            } else {
                // usb claims the interface, and for a CDC interface sets the line coding, then
                // releases it without sending print data.
                usb(context, settings).close();
            }
            record(context, settings, null);
        } catch (IOException | RuntimeException error) {
            record(context, settings, error);
        }
        // record uses apply(), which updates the in-memory preferences at once, so this read
        // already sees the outcome just stored.
        return loadPrinterHealth(context, settings);
    }

    private static void send(Context context, Models.ReceiptSettings settings, byte[] bytes) throws IOException {
        try {
            if (network(settings)) {
                // connect applies only the connect timeout; PrinterSocketWrite bounds the write
                // itself with WRITE_TIMEOUT_MS.
                try (Socket socket = connect(context, settings)) { PrinterSocketWrite.write(socket, bytes, WRITE_TIMEOUT_MS); }
            } else {
                // try-with-resources releases the interface and closes the connection even when
                // write throws partway.
                try (UsbTarget usb = usb(context, settings)) { usb.write(bytes); }
            }
        } catch (IOException | RuntimeException error) {
            // The failure is stored before being rethrown, so callers see the error and the health
            // view shows it too.
            record(context, settings, error);
            throw error;
        }
        record(context, settings, null);
    }

    private static boolean network(Models.ReceiptSettings settings) {
        // Trimmed and case-insensitive, so " ip " counts as network; null, blank or any other type
        // goes to USB.
        String type = settings.printerType == null ? "" : settings.printerType.trim().toUpperCase(Locale.ROOT);
        return type.equals("IP") || type.equals("MAC") || type.equals("NETWORK");
    }

    private static PrinterHealth describe(Models.ReceiptSettings settings) {
        PrinterHealth health = new PrinterHealth();
        health.printerName = settings.printerName == null ? "" : settings.printerName.trim();
        if (network(settings)) {
            health.connectionType = "NETWORK";
            String host = settings.networkHost == null ? "" : settings.networkHost.trim();
            String mac = settings.networkMac == null ? "" : settings.networkMac.trim();
            // The host is preferred over the MAC, so the endpoint reads like "host:9100", or
            // "aa:bb:…:9100" when only the MAC is set.
            health.endpoint = (host.isEmpty() ? mac : host) + ":" + port(settings);
        } else {
            health.connectionType = "USB";
            // Vendor and product ids, then the device name when one is configured, so two
            // identical printers on different ports keep separate health keys.
            health.endpoint = settings.usbVendorId + ":" + settings.usbProductId
                    + (blank(settings.usbDeviceName) ? "" : " " + settings.usbDeviceName.trim());
        }
        return health;
    }

    /** ONLINE after output was accepted; NOT_CONNECTED when nothing answered; ERROR otherwise. */
    private static void record(Context context, Models.ReceiptSettings settings, Exception error) {
        PrinterHealth health = describe(settings);
        String key = health.connectionType + " " + health.endpoint + ".";
        long now = System.currentTimeMillis();
        // Any error that is not NotConnectedException, such as a missing USB permission or a
        // failed write, is stored as ERROR.
        SharedPreferences.Editor edit = health(context).edit()
                .putString(key + "status", error == null ? "ONLINE" : error instanceof NotConnectedException ? "NOT_CONNECTED" : "ERROR")
                .putString(key + "message", error == null ? "" : error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage())
                .putLong(key + "checked_at", now);
        // last_success_at is written only on success, so after a failure it keeps the time of the
        // previous good print.
        if (error == null) edit.putLong(key + "last_success_at", now);
        edit.apply();
    }

    private static SharedPreferences health(Context context) {
        return context.getSharedPreferences("receipt_printer_health", Context.MODE_PRIVATE);
    }

    /**
     * Zero or a negative port falls back to the raw-printing port 9100.
     */
    private static int port(Models.ReceiptSettings settings) { return settings.networkPort > 0 ? settings.networkPort : 9100; }

    private static Socket connect(Context context, Models.ReceiptSettings settings) throws IOException {
        String host = settings.networkHost == null ? "" : settings.networkHost.trim();
        // A MAC printer without a known address is looked up in the device's ARP table.
        if (host.isEmpty() && "MAC".equalsIgnoreCase(settings.printerType.trim())) host = arpHost(settings.networkMac);
        // No host and no ARP match throws NotConnectedException, so the printer shows as
        // NOT_CONNECTED.
        if (host.isEmpty()) throw new NotConnectedException("No printer address is set");
        Socket socket = new Socket();
        try {
            // Bounded by CONNECT_TIMEOUT_MS (4 s), so a switched-off printer fails in seconds
            // rather than hanging the caller.
            socket.connect(new InetSocketAddress(host, port(settings)), CONNECT_TIMEOUT_MS);
        } catch (IOException error) {
            socket.close();
            // Any connect failure becomes NOT_CONNECTED; the unconnected socket is closed first so
            // it is not leaked.
            throw new NotConnectedException("Printer at " + host + ":" + port(settings) + " did not answer (" + error.getMessage() + ")");
        }
        return socket;
    }

    private static String arpHost(String mac) {
        // Dashes become colons and letters become lower case, so "AA-BB-CC-DD-EE-FF" matches the
        // ARP table's "aa:bb:cc:dd:ee:ff".
        String wanted = mac == null ? "" : mac.replace("-", ":").trim().toLowerCase(Locale.ROOT);
        try {
            for (String row : Files.readAllLines(new File("/proc/net/arp").toPath())) {
                String[] cells = row.trim().split("\\s+");
                // Rows of /proc/net/arp hold the IP address in the first column and the hardware
                // address in the fourth. The header row splits differently, so its fourth cell
                // never equals a MAC.
                if (cells.length > 3 && cells[3].equalsIgnoreCase(wanted)) return cells[0];
            }
        } catch (IOException ignored) { }
        // A missing or unreadable table gives "", which connect reports as no printer address.
        return "";
    }

    /** The attached USB printer: the configured vendor/product (and device name when set). */
    private static UsbTarget usb(Context context, Models.ReceiptSettings settings) throws IOException {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        if (manager != null) {
            // The loop does not stop at the first match, so when several devices match, the last
            // one in the map is used.
            for (UsbDevice candidate : manager.getDeviceList().values()) {
                if (candidate.getVendorId() == settings.usbVendorId && candidate.getProductId() == settings.usbProductId
                        && (blank(settings.usbDeviceName) || settings.usbDeviceName.trim().equals(candidate.getDeviceName()))) {
                    device = candidate;
                }
            }
        }
        if (device == null) throw new NotConnectedException("USB printer " + settings.usbVendorId + ":" + settings.usbProductId + " is not connected");
        // A found but unpermitted device raises a plain IOException, so its health is ERROR, not
        // NOT_CONNECTED.
        if (!manager.hasPermission(device)) throw new IOException("USB printer permission has not been granted");
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface face = device.getInterface(i);
            for (int e = 0; e < face.getEndpointCount(); e++) {
                UsbEndpoint endpoint = face.getEndpoint(e);
                // Only the first bulk OUT endpoint, scanning interfaces in order, is used; a
                // device with none reaches the final throw.
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK || endpoint.getDirection() != UsbConstants.USB_DIR_OUT) continue;
                UsbDeviceConnection connection = manager.openDevice(device);
                if (connection == null) throw new NotConnectedException("USB printer could not be opened");
                // force=true asks Android to detach any kernel driver holding the interface; if
                // the claim still fails, the opened connection is closed before throwing.
                if (!connection.claimInterface(face, true)) {
                    connection.close();
                    throw new IOException("USB printer is in use");
                }
                // A USB-serial (CDC) printer gets the configured baud rate, data bits, parity and stop bits.
                if (face.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    int baud = settings.baudRate;
                    // Seven-byte line coding: baud rate little-endian, then a stop-bits code,
                    // parity, and data bits. 9600 baud gives 0x80, 0x25, 0, 0. Parity is the
                    // position of the trimmed text in "NOEMS" (N 0, O 1, E 2, M 3, S 4); any text
                    // that is not a substring of it maps to 0.
                    byte[] coding = {(byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24),
                            (byte) (settings.stopBits == 2 ? 2 : 0), (byte) Math.max(0, "NOEMS".indexOf(settings.parity.trim().toUpperCase(Locale.ROOT))),
                            (byte) settings.dataBits};
                    // The control transfer's result is not checked, so a printer that rejects the
                    // line coding still gets the data.
                    connection.controlTransfer(0x21, 0x20, 0, 0, coding, coding.length, 1000);
                }
                return new UsbTarget(connection, face, endpoint);
            }
        }
        // Reached when no interface offers a bulk OUT endpoint, for example a device that only
        // reads input.
        throw new IOException("USB device " + device.getDeviceName() + " has no printer output");
    }

    /**
     * Owns one opened connection and claimed interface between usb() and close(); it is used for a
     * single job and then closed.
     */
    private static final class UsbTarget implements AutoCloseable {
        private final UsbDeviceConnection connection;
        private final UsbInterface face;
        private final UsbEndpoint endpoint;

        UsbTarget(UsbDeviceConnection connection, UsbInterface face, UsbEndpoint endpoint) {
            this.connection = connection; this.face = face; this.endpoint = endpoint;
        }

        void write(byte[] bytes) throws IOException {
            for (int offset = 0; offset < bytes.length; ) {
                // Each transfer is at most 64 packets: a 64-byte endpoint sends 4096-byte chunks,
                // so a 10,000-byte ticket goes as 4096, 4096 and 1808.
                int chunk = Math.min(endpoint.getMaxPacketSize() * 64, bytes.length - offset);
                int sent = connection.bulkTransfer(endpoint, bytes, offset, chunk, (int) WRITE_TIMEOUT_MS);
                // Zero or a negative result stops the job; earlier chunks may already have
                // printed, hence the warning before reprinting.
                if (sent <= 0) throw new IOException("USB printer stopped accepting data; check the printed output before reprinting");
                offset += sent;
            }
        }

        /**
         * The interface is released before the connection closes, so the next job can claim it
         * again.
         */
        @Override public void close() { connection.releaseInterface(face); connection.close(); }
    }

    /**
     * Adds only the fields that are set; table and covers share one line when both are present.
     */
    private static void details(Ticket t, Models.BillSummary bill) {
        if (!blank(bill.tableName)) t.line("Table " + bill.tableName.trim() + (bill.covers > 0 ? "   Covers " + bill.covers : ""));
        else if (bill.covers > 0) t.line("Covers " + bill.covers);
        if (bill.checkNumber > 0) t.line("Check T" + bill.checkNumber);
        if (!blank(bill.externalOrderNumber)) t.line("Order " + bill.externalOrderNumber.trim());
        if (!blank(bill.customerName)) t.line("Customer " + bill.customerName.trim());
        if (!blank(bill.locationName)) t.line("Location " + bill.locationName.trim());
        if (!blank(bill.userName)) t.line("Served by " + bill.userName.trim());
        // The "__TRAINING__" marker in notes is never printed.
        if (!blank(bill.notes) && !"__TRAINING__".equals(bill.notes)) t.line("Notes " + bill.notes.trim());
    }

    private static String money(double amount, String currency) { return CurrencyProfile.format(amount, currency); }

    private static String qty(double qty) {
        // Whole quantities print without a decimal point (2.0 becomes "2"); fractions keep Java's
        // double form ("1.5").
        return qty == Math.rint(qty) ? String.valueOf((long) qty) : String.valueOf(qty);
    }

    private static boolean blank(String text) { return text == null || text.trim().isEmpty(); }

    private static String repeat(char c, int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) text.append(c);
        return text.toString();
    }

    /** ESC/POS output: initialise, code page 16 (Windows-1252) for £ and €, then text and commands. */
    private static final class Ticket {
        /**
         * Collects the whole job in memory, so a ticket is sent in one piece or not at all.
         */
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * ESC @ clears bold, size and alignment left from any earlier job; ESC t 16 selects the
         * code page that matches TEXT.
         */
        Ticket() { raw(0x1B, '@', 0x1B, 't', 16); }

        private Ticket raw(int... bytes) { for (int b : bytes) out.write(b); return this; }

        /**
         * Text is not wrapped or cut here; a line longer than WIDTH wraps on the printer.
         */
        Ticket line(String text) { byte[] b = text.getBytes(TEXT); out.write(b, 0, b.length); return raw('\n'); }

        /** Left text and right-aligned amount on one line; a long left text is cut short. */
        Ticket pair(String left, String right) {
            // With right "£12.50" (6 chars), room is 35, so a 40-character left text is cut to 35
            // and one space pads the line to 42. A right text over 41 chars gets no padding and
            // the line runs over WIDTH.
            int room = Math.max(1, WIDTH - right.length() - 1);
            String head = left.length() > room ? left.substring(0, room) : left;
            return line(head + repeat(' ', WIDTH - head.length() - right.length()) + right);
        }

        Ticket center(boolean on) { return raw(0x1B, 'a', on ? 1 : 0); }
        Ticket bold(boolean on) { return raw(0x1B, 'E', on ? 1 : 0); }
        /**
         * GS ! 0x11 doubles both width and height, halving the characters that fit on a line; 0
         * returns to normal.
         */
        Ticket size(boolean large) { return raw(0x1D, '!', large ? 0x11 : 0); }
        /**
         * ESC p pulses the drawer-kick output; the drawer is wired through the printer, so it only
         * opens when these bytes reach it.
         */
        Ticket drawer() { return raw(0x1B, 'p', 0, 25, 250); }
        /**
         * ESC d 4 feeds four lines so the last text clears the cutter, then GS V cuts.
         */
        Ticket cut() { return raw(0x1B, 'd', 4, 0x1D, 'V', 66, 0); }
        byte[] bytes() { return out.toByteArray(); }

        /** The logo as a raster image (GS v 0), at most 384 dots wide; a logo that cannot be read is left out. */
        Ticket logo(Context context, String path) {
            if (blank(path)) return this;
            Bitmap image;
            try (InputStream input = open(context, path.trim())) {
                image = input == null ? null : BitmapFactory.decodeStream(input);
            } catch (IOException | RuntimeException error) {
                return this;
            }
            if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) return this;
            // Wider images are scaled to 384 dots, keeping the aspect ratio: 600×300 becomes
            // 384×192. The height is at least 1.
            if (image.getWidth() > 384) image = Bitmap.createScaledBitmap(image, 384, Math.max(1, image.getHeight() * 384 / image.getWidth()), true);
            // Each row is packed into whole bytes: width 100 gives 13 bytes, the last 4 bits being
            // padding.
            int width = image.getWidth(), height = image.getHeight(), rowBytes = (width + 7) / 8;
            // The GS v 0 header gives bytes per row, then the row count, each as low byte then
            // high byte.
            center(true).raw(0x1D, 'v', '0', 0, rowBytes & 255, rowBytes >> 8, height & 255, height >> 8);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < rowBytes * 8; x += 8) {
                    int bits = 0;
                    for (int b = 0; b < 8; b++) {
                        // Padding pixels past the image width are taken as opaque white, so they
                        // stay unprinted.
                        int pixel = x + b < width ? image.getPixel(x + b, y) : 0xFFFFFFFF;
                        int luminance = (((pixel >> 16) & 255) * 299 + ((pixel >> 8) & 255) * 587 + (pixel & 255) * 114) / 1000;
                        // A dot prints only for a pixel that is mostly opaque (alpha above 127)
                        // and dark (BT.601 luma below 128); transparent areas stay blank. The
                        // leftmost pixel is the highest bit.
                        if ((pixel >>> 24) > 127 && luminance < 128) bits |= 0x80 >> b;
                    }
                    out.write(bits);
                }
            }
            return this;
        }

        private static InputStream open(Context context, String path) throws IOException {
            if (path.startsWith("asset://")) return context.getAssets().open(path.substring(8));
            if (path.startsWith("content://")) return context.getContentResolver().openInputStream(Uri.parse(path));
            if (path.startsWith("file://")) return new FileInputStream(new File(Uri.parse(path).getPath()));
            return new FileInputStream(path);
        }
    }
}
