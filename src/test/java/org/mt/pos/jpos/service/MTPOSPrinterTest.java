package org.mt.pos.jpos.service;

import static jpos.JposConst.*;
import static jpos.POSPrinterConst.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mt.pos.jpos.service.directio.BaseDirectIO;

/**
 * Drives the service through jpos.POSPrinter opened from jpos.xml where a use can be reached that
 * way, else through MTPOSPrinter itself, then checks the rules and error paths that those uses rest
 * on. What reached the paper is read from the stand-in's standard output.
 */
class MTPOSPrinterTest {

    private final ByteArrayOutputStream m_paper = new ByteArrayOutputStream();
    private final PrintStream m_stdout = System.out;
    private final POSPrinter m_control = new POSPrinter();
    private final MTPOSPrinter m_service = new MTPOSPrinter();

    @TempDir
    Path m_dir;

    @BeforeEach
    void capturePaper() {
        System.setOut(new PrintStream(m_paper, true));
    }

    @AfterEach
    void closeAll() throws JposException {
        System.setOut(m_stdout);
        if (m_control.getState() != JPOS_S_CLOSED) {
            m_control.close();
        }
    }

    /** Opens MTPOSPrinterSIM through the control, claims and enables it. */
    private POSPrinter ready() throws JposException {
        m_control.open("MTPOSPrinterSIM");
        m_control.claim(1000);
        m_control.setDeviceEnabled(true);
        return m_control;
    }

    private String paper() {
        return m_paper.toString().replace("\r", "");
    }

    private static JposException fails(int code, Executable call) {
        JposException ex = assertThrows(JposException.class, call::run);
        assertEquals(code, ex.getErrorCode(), ex.getMessage());
        return ex;
    }

    interface Executable {
        void run() throws Exception;
    }

    // ----- what the service offers -----

    @Test
    void lifecycleThroughTheLoader() throws Exception {
        for (String name : List.of("MTPOSPrinter", "MTPOSPrinterSIM")) {
            POSPrinter printer = new POSPrinter();
            printer.open(name);
            assertEquals(JPOS_S_IDLE, printer.getState());
            printer.claim(1000);
            printer.setDeviceEnabled(true);
            assertTrue(printer.getClaimed() && printer.getDeviceEnabled());
            printer.setDeviceEnabled(false);
            printer.release();
            assertFalse(printer.getClaimed());
            printer.close();
            assertEquals(JPOS_S_CLOSED, printer.getState());
        }
        JposException missing = fails(JPOS_E_NOEXIST, () -> m_control.open("NoSuchPrinter"));
        assertTrue(missing.getMessage().contains("does not exist"), missing.getMessage());
        JposException closed = fails(JPOS_E_CLOSED, () -> m_service.claim(0));
        assertEquals("Device not open Level: 1 Station:0", closed.getMessage());
    }

    @Test
    void nativeFailureCarriesCodeAndMessageAndRefreshesState() throws Exception {
        m_service.open("MTPOSPrinterSIM");
        JposException ex = fails(JPOS_E_NOTCLAIMED, () -> m_service.printNormal(PTR_S_RECEIPT, "x"));
        assertEquals("Device not claimed Level: 1 Station:0", ex.getMessage());
        assertEquals(JPOS_S_IDLE, m_service.getState());
        m_service.close();
        assertEquals(JPOS_S_CLOSED, m_service.getState());
    }

    @Test
    void textOnEachStation() throws Exception {
        POSPrinter printer = ready();
        printer.printNormal(PTR_S_RECEIPT, "Total 9.99\n");
        printer.printImmediate(PTR_S_JOURNAL, "journal line");
        printer.printTwoNormal(PTR_S_JOURNAL_SLIP, "on journal", "on slip");
        printer.printTwoNormal(PTR_TWO_RECEIPT_JOURNAL, "both", "");
        printer.validateData(PTR_S_RECEIPT, "plain text");
        assertEquals("[receipt] Total 9.99\n[journal] journal line\n[journal] on journal\n[slip] on slip\n"
                + "[receipt] both\n[journal] both\n", paper());
        fails(JPOS_E_ILLEGAL, () -> printer.validateData(PTR_S_RECEIPT, "bell\u0007"));
    }

    @Test
    void barCodesAndImages() throws Exception {
        POSPrinter printer = ready();
        File logo = Files.write(m_dir.resolve("logo.bmp"), new byte[] {1, 2}).toFile();
        printer.printBarCode(PTR_S_RECEIPT, "4006381333931", 80, 300, PTR_BC_CENTER, PTR_BC_TEXT_BELOW, PTR_BCS_EAN13);
        printer.printBitmap(PTR_S_SLIP, logo.getPath(), 200, PTR_BM_CENTER);
        printer.printMemoryBitmap(PTR_S_RECEIPT, new byte[12], PTR_BMT_BMP, 200, PTR_BM_LEFT);
        printer.setBitmap(1, PTR_S_RECEIPT, logo.getPath(), 200, PTR_BM_CENTER);
        printer.setLogo(PTR_L_TOP, "Shop");
        assertEquals("[receipt] bar code 104: 4006381333931\n[slip] bitmap " + logo.getPath()
                + "\n[receipt] bitmap 12 bytes\n", paper());
        fails(JPOS_E_NOEXIST, () -> printer.printBitmap(PTR_S_RECEIPT, m_dir.resolve("gone.bmp").toString(), 200, 0));
    }

    @Test
    void paperHandling() throws Exception {
        POSPrinter printer = ready();
        printer.markFeed(PTR_MF_TO_CUTTER);
        printer.cutPaper(90);
        printer.drawRuledLine(PTR_S_RECEIPT, "0,100", PTR_RL_HORIZONTAL, 2, 0, PTR_COLOR_PRIMARY);
        printer.rotatePrint(PTR_S_SLIP, PTR_RP_ROTATE180);
        printer.beginInsertion(1000);
        printer.endInsertion();
        printer.changePrintSide(PTR_PS_OPPOSITE);
        printer.beginRemoval(1000);
        printer.endRemoval();
        assertEquals("[receipt] mark feed 2\n[receipt] cut 90%\n[receipt] ruled line 0,100\n[slip] rotation 259\n"
                + "[slip] insertion ended\n[slip] side 2\n[slip] slip removed\n", paper());
        fails(JPOS_E_ILLEGAL, printer::endRemoval);
    }

    @Test
    void transactionAndPageMode() throws Exception {
        POSPrinter printer = ready();
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "held");
        assertEquals("", paper());
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        printer.setPageModeStation(PTR_S_SLIP);
        printer.setPageModePrintArea("0,0,400,400");
        printer.setPageModeHorizontalPosition(10);
        printer.pageModePrint(PTR_PM_PAGE_MODE);
        printer.printNormal(PTR_S_SLIP, "dropped");
        printer.clearPrintArea();
        printer.printNormal(PTR_S_SLIP, "kept");
        printer.pageModePrint(PTR_PM_PRINT_SAVE);
        printer.pageModePrint(PTR_PM_NORMAL);
        assertEquals("[receipt] held\n[slip] kept\n[slip] kept\n", paper());
        assertEquals("0,0,400,400", printer.getPageModePrintArea());
        fails(JPOS_E_ILLEGAL, printer::clearPrintArea);
    }

    @Test
    void everyPropertyPairAndCapability() throws Exception {
        POSPrinter printer = ready();
        for (Method set : POSPrinter.class.getMethods()) {
            if (!set.getName().startsWith("set") || set.getParameterCount() != 1) {
                continue;
            }
            Method get = POSPrinter.class.getMethod("get" + set.getName().substring(3));
            Object old = get.invoke(printer);
            Object value = old instanceof Boolean ? !(Boolean) old : old instanceof Integer ? (Integer) old + 1 : old + "1";
            set.invoke(printer, value);
            assertEquals(value, get.invoke(printer), set.getName());
        }
        for (Method cap : POSPrinter.class.getMethods()) {
            if (cap.getName().startsWith("getCap")) {
                assertNotNull(cap.invoke(printer), cap.getName());
            }
        }
        assertTrue(printer.getCapRecPresent() && printer.getCapTransaction());
        assertEquals(PTR_COLOR_PRIMARY, printer.getCapRecColor());
    }

    @Test
    void outputCompleteEventsReachTheControlInOrder() throws Exception {
        BlockingQueue<Integer> done = new LinkedBlockingQueue<>();
        m_control.addOutputCompleteListener(e -> done.add(e.getOutputID()));
        POSPrinter printer = ready();
        printer.setAsyncMode(true);
        printer.printNormal(PTR_S_RECEIPT, "first");
        int first = printer.getOutputID();
        printer.printNormal(PTR_S_RECEIPT, "second");
        int second = printer.getOutputID();
        assertEquals(first, done.poll(5, TimeUnit.SECONDS));
        assertEquals(second, done.poll(5, TimeUnit.SECONDS));
        assertNotEquals(first, second);
        assertEquals("[receipt] first\n[receipt] second\n", paper());
    }

    @Test
    void statusUpdatesReachTheControl() throws Exception {
        List<Integer> status = new ArrayList<>();
        m_control.addStatusUpdateListener(e -> status.add(e.getStatus()));
        m_control.open("MTPOSPrinterSIM");
        m_control.claim(1000);
        m_control.setPowerNotify(JPOS_PN_ENABLED);
        m_control.setDeviceEnabled(true);
        m_control.updateFirmware(Files.write(m_dir.resolve("fw.bin"), new byte[] {1}).toString());
        assertEquals(List.of(JPOS_SUE_POWER_ONLINE, JPOS_SUE_UF_COMPLETE), status);
    }

    @Test
    void asyncFailureReachesTheErrorListener() throws Exception {
        BlockingQueue<ErrorEvent> errors = new LinkedBlockingQueue<>();
        m_control.addErrorListener(errors::add);
        POSPrinter printer = ready();
        printer.setAsyncMode(true);
        File bitmap = Files.write(m_dir.resolve("late.bmp"), new byte[] {1}).toFile();
        assertTrue(bitmap.delete());
        printer.printBitmap(PTR_S_RECEIPT, bitmap.getPath(), 200, PTR_BM_CENTER);
        ErrorEvent error = errors.poll(5, TimeUnit.SECONDS);
        assertEquals(JPOS_E_NOEXIST, error.getErrorCode());
        assertEquals(JPOS_EL_OUTPUT, error.getErrorLocus());
        assertSame(printer, error.getSource());
    }

    @Test
    void freezeEventsHoldsEventsUntilReleased() throws Exception {
        List<Integer> status = new ArrayList<>();
        m_control.addStatusUpdateListener(e -> status.add(e.getStatus()));
        m_control.open("MTPOSPrinterSIM");
        m_control.claim(1000);
        m_control.setPowerNotify(JPOS_PN_ENABLED);
        m_control.setFreezeEvents(true);
        m_control.setDeviceEnabled(true);
        assertEquals(List.of(), status);
        m_control.setFreezeEvents(false);
        assertEquals(List.of(JPOS_SUE_POWER_ONLINE), status);
    }

    @Test
    void directIO() throws Exception {
        POSPrinter printer = ready();
        int[] data = new int[40];
        data[39] = -1;
        printer.directIO(601, data, new byte[0]);
        assertEquals('M', data[0]);
        assertEquals(-1, data[39]);
        int[] shortData = new int[3];
        printer.directIO(601, shortData, new byte[0]);
        assertArrayEquals(new int[] {'M', 't', 'a'}, shortData);
        BaseDirectIO wrapper = new BaseDirectIO(601, new byte[0]);
        printer.directIO(0, new int[0], wrapper);
        assertEquals("Mta_upos stand-in 1.0", wrapper.getReply());
        fails(JPOS_E_FAILURE, () -> printer.directIO(601, data, "text"));
        fails(JPOS_E_ILLEGAL, () -> printer.directIO(7, data, new byte[0]));
    }

    @Test
    void versionAndDescriptions() throws Exception {
        m_service.open("MTPOSPrinterSIM");
        assertTrue(m_service.getMTJPOSJarVersion().matches("\\d+\\.\\d+.*"), m_service.getMTJPOSJarVersion());
        assertEquals("Mta_upos stand-in 1.0", m_service.getJPOSDllVersion());
        assertEquals(m_service.getDeviceServiceDescription(), m_service.getDeviceControlDescription());
        assertEquals(1013000, m_service.getDeviceServiceVersion());
        assertEquals("MT_USB_PrinterSIM", m_service.getPhysicalDeviceName());
        assertFalse(m_service.getPhysicalDeviceDescription().isEmpty());
        m_service.close();
    }

    @Test
    void healthStatisticsFirmwareAndClearOutput() throws Exception {
        POSPrinter printer = ready();
        printer.checkHealth(JPOS_CH_INTERNAL);
        assertEquals("Internal HCheck: Successful", printer.getCheckHealthText());
        printer.printNormal(PTR_S_RECEIPT, "one");
        String[] stats = {"ReceiptLinePrintedCount"};
        printer.retrieveStatistics(stats);
        assertEquals("ReceiptLinePrintedCount=1", stats[0]);
        printer.updateStatistics("ReceiptLinePrintedCount=7");
        printer.resetStatistics("");
        stats[0] = "ReceiptLinePrintedCount";
        printer.retrieveStatistics(stats);
        assertEquals("ReceiptLinePrintedCount=0", stats[0]);
        int[] result = new int[1];
        printer.compareFirmwareVersion("0.9", result);
        assertEquals(JPOS_CFV_FIRMWARE_OLDER, result[0]);
        fails(JPOS_E_NOEXIST, () -> printer.updateFirmware(m_dir.resolve("none.bin").toString()));
        printer.clearOutput();
    }

    @Test
    void constructionWithoutTheNativeLibrary() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        String classPath = System.getProperty("java.class.path");
        System.setErr(new PrintStream(err, true));
        try {
            MTPOSPrinter printer = new MTPOSPrinter();
            assertTrue(err.toString().contains("Native code library failed to load."));
            printer.open("MTPOSPrinterSIM");
            printer.close();
            // A jpos.dll beside a jar on the class path is found and loaded; this one is no library.
            File dll = Files.write(m_dir.resolve("jpos.dll"), new byte[] {0}).toFile();
            System.setProperty("java.class.path", "missing" + File.pathSeparator + m_dir.resolve("driver.jar"));
            UnsatisfiedLinkError load = assertThrows(UnsatisfiedLinkError.class, MTPOSPrinter::new);
            assertTrue(load.getMessage().contains(dll.getAbsolutePath()), load.getMessage());
        } finally {
            System.setProperty("java.class.path", classPath);
            System.setErr(stderr);
        }
    }

    // ----- native failures and the journal cartridge -----

    @Test
    void journalCartridgeStateIsAskedOfThePrinter() throws Exception {
        POSPrinter printer = ready();
        assertEquals(PTR_CART_OK, printer.getJrnCartridgeState());
        fails(JPOS_E_CLOSED, m_service::getJrnCartridgeState);
    }

    @Test
    void printMemoryBitmapReportsTheNativeFailure() throws Exception {
        m_service.open("MTPOSPrinterSIM");
        fails(JPOS_E_NOTCLAIMED, () -> m_service.printMemoryBitmap(PTR_S_RECEIPT, new byte[4], PTR_BMT_BMP, 10, 0));
        assertEquals(JPOS_S_IDLE, m_service.getState());
        m_service.close();
    }

    @Test
    void dllVersionOfAClosedPrinterIsNotAvailable() {
        assertEquals("value not available", m_service.getJPOSDllVersion());
    }

    // ----- rules and error paths -----

    @Test
    void openMapsTheLogicalNamesAndPassesOthersThrough() throws Exception {
        String[][] names = {{"MTPOSPrinter", "MT_USB_Printer"}, {"MTPOSPrinterSIM", "MT_USB_PrinterSIM"},
            {"MT_USB_Printer", "MT_USB_Printer"}};
        for (String[] name : names) {
            MTPOSPrinter printer = new MTPOSPrinter();
            printer.open(name[0]);
            assertEquals(name[1], printer.getPhysicalDeviceName());
        }
        JposException ex = fails(JPOS_E_NOEXIST, () -> m_service.open("Other"));
        assertTrue(ex.getMessage().startsWith("No such device: Other"), ex.getMessage());
        assertEquals(JPOS_S_CLOSED, m_service.getState());
    }

    @Test
    void printingNeedsClaimEnableAndAStationThePrinterHas() throws Exception {
        m_control.open("MTPOSPrinterSIM");
        fails(JPOS_E_NOTCLAIMED, () -> m_control.printNormal(PTR_S_RECEIPT, "x"));
        m_control.claim(1000);
        fails(JPOS_E_DISABLED, () -> m_control.printNormal(PTR_S_RECEIPT, "x"));
        m_control.setDeviceEnabled(true);
        JposException ex = fails(JPOS_E_ILLEGAL, () -> m_control.printNormal(8, "x"));
        assertTrue(ex.getMessage().endsWith("Station:8"), ex.getMessage());
        fails(JPOS_E_ILLEGAL, () -> m_control.printBarCode(PTR_S_JOURNAL, "1", 1, 1, 0, 0, PTR_BCS_Code39));
        assertEquals("", paper());
    }

    @Test
    void listenerAddedTwiceHearsOnceAndRemovedHearsNothing() throws Exception {
        List<Integer> twice = new ArrayList<>();
        List<Integer> removed = new ArrayList<>();
        StatusUpdateListener once = e -> twice.add(e.getStatus());
        StatusUpdateListener gone = e -> removed.add(e.getStatus());
        m_service.addStatusUpdateListener(once);
        m_service.addStatusUpdateListener(once);
        m_service.addStatusUpdateListener(gone);
        m_service.removeStatusUpdateListener(gone);
        m_service.open("MTPOSPrinterSIM");
        m_service.claim(0);
        m_service.setPowerNotify(JPOS_PN_ENABLED);
        m_service.setDeviceEnabled(true);
        assertEquals(List.of(JPOS_SUE_POWER_ONLINE), twice);
        assertEquals(List.of(), removed);
        m_service.close();
    }
}
