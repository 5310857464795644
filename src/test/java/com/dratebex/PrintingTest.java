/*
 * Checks kitchen and receipt printing over real sockets on the loopback address. The first test
 * points a kitchen printer at a PrinterServer on a free port, rings up a bill and dispatches
 * KitchenDispatchWork three times. It expects the second ticket to hold only what was added after
 * the first, and the third dispatch to find nothing. The second test uses a port with no listener
 * and checks the failed print and the connection probe for network and USB settings.
 */
package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import replacement.PrinterServer;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * Saves a product whose PLU is its name in upper case and returns the id from saveProduct,
     * which addProductToBill takes.
     */
    private static int product(MegalDbManager db, String name, double price) {
        Models.PosProduct product = new Models.PosProduct();
        product.name = name;
        product.pluCode = name.toUpperCase();
        product.price = price;
        return db.saveProduct(product);
    }

    @Test
    public void aSecondKitchenTicketCarriesOnlyTheLinesAddedSinceTheFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which printer.port() then reports.
        try (PrinterServer printer = PrinterServer.start(0, Files.createTempDirectory("kitchen").toFile())) {
            MegalDbManager db = new MegalDbManager(context);
            db.initAll();
            Models.KitchenPrinter kitchen = new Models.KitchenPrinter();
            kitchen.printerCode = "K1";
            kitchen.printerName = "Grill";
            kitchen.printerType = "IP";
            kitchen.networkHost = "127.0.0.1";
            kitchen.networkPort = printer.port();
            db.saveKitchenPrinter(kitchen);
            // The printers are reloaded after saving, so dispatch gets the stored records.
            List<Models.KitchenPrinter> printers = db.loadKitchenPrinters();
            Models.ReceiptSettings settings = db.loadReceiptSettings();
            int bill = db.createBill(1, 1, "Admin");
            db.addProductToBill(bill, product(db, "Burger", 9.5), 2);
            assertEquals("Kitchen ticket sent.", KitchenDispatchWork.prepare(context, db, bill, "Admin", settings, printers).run());
            db.addProductToBill(bill, product(db, "Chips", 3), 1);
            db.addKitchenMessage(bill, "No salt");
            // Chips and the message are added after the first ticket, so only they should be new
            // here.
            assertEquals("Kitchen ticket sent.", KitchenDispatchWork.prepare(context, db, bill, "Admin", settings, printers).run());
            // Nothing changed since the second dispatch, so no ticket is sent and the server
            // should still hold two.
            assertEquals("No new kitchen items to print.", KitchenDispatchWork.prepare(context, db, bill, "Admin", settings, printers).run());
            db.close();
            List<String> tickets = printer.awaitTexts(2, 10000);
            // Exactly two tickets shows the third dispatch sent nothing.
            assertEquals(2, tickets.size());
            assertTrue(tickets.get(0), tickets.get(0).contains("Grill") && tickets.get(0).contains("2 x Burger"));
            assertTrue(tickets.get(1), tickets.get(1).contains("1 x Chips") && tickets.get(1).contains("No salt"));
            // Burger was on the first ticket, so its absence here shows lines are not printed
            // twice.
            assertFalse(tickets.get(1), tickets.get(1).contains("Burger"));
        }
    }

    @Test
    public void aPrinterThatDoesNotAnswerIsReportedNotConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Models.ReceiptSettings settings = new Models.ReceiptSettings();
        settings.printerType = "IP";
        settings.networkHost = "127.0.0.1";
        // The socket takes a free port and closes at the end of the try, leaving that port with no
        // listener, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) { settings.networkPort = closed.getLocalPort(); }
        try {
            // A NotConnectedException is allowed here; the test goes on to check what the probe
            // reports after this attempt.
            ReceiptPrinter.printReport(context, settings, "X read", Collections.singletonList("Total £0.00"));
        } catch (ReceiptPrinter.NotConnectedException expected) { }
        ReceiptPrinter.PrinterHealth health = ReceiptPrinter.probeConnection(context, settings);
        assertEquals("NOT_CONNECTED", health.status);
        assertEquals("127.0.0.1:" + settings.networkPort, health.endpoint);
        assertTrue(health.checkedAtMillis > 0);
        // Zero means no successful contact was recorded for this printer.
        assertEquals(0L, health.lastSuccessAtMillis);
        // With only the USB vendor and product ids set, the probe also reports NOT_CONNECTED.
        Models.ReceiptSettings usb = new Models.ReceiptSettings();
        usb.usbVendorId = 0x04b8;
        usb.usbProductId = 0x0202;
        assertEquals("NOT_CONNECTED", ReceiptPrinter.probeConnection(context, usb).status);
    }
}
