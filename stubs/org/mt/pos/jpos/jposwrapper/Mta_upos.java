/*
 * STAND-IN: this is not the maker's jposwrapper. The real Mta_upos is the Java face of the native
 * library jpos.dll and the USB printer behind it, neither of which can be had here. This plain
 * stand-in simulates one printer with receipt, journal and slip stations: it keeps the UnifiedPOS
 * open/claim/enable order, stores the properties that are set, and writes what the paper would show
 * to standard output, one line an item, tagged with its station, e.g. "[receipt] Hello".
 */
package org.mt.pos.jpos.jposwrapper;

import static jpos.JposConst.*;
import static jpos.POSPrinterConst.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

import org.mt.pos.jpos.service.JCallback;

/**
 * Stand-in for the native driver object. Each method but Cap* returns 0 for success, else a
 * JposConst error code that GetErrorString, GetErrorLevel and GetErrorStation then describe.
 */
public class Mta_upos {

    /** The native device names that Open answers to. */
    private static final String[] DEVICE_NAMES = {"MT_USB_Printer", "MT_USB_PrinterSIM"};
    /** The stand-in's own version text, answered by DirectIO command 601. */
    private static final String VERSION_TEXT = "Mta_upos stand-in 1.0";
    /** The stand-in's firmware version, which CompareFirmwareVersion compares against. */
    private static final String FIRMWARE_VERSION = "1.0.0";
    /** The properties whose value before any Set is not 0, false or "". */
    private static final Object[] DEFAULTS = {
        "CharacterSet", (long) PTR_CS_ASCII, "CharacterSetList", "437,998",
        "DeviceServiceVersion", 1013000L, "DeviceServiceDescription", "MT POSPrinter service, native stand-in",
        "PhysicalDeviceDescription", "MT USB POS printer (stand-in)",
        "JrnCurrentCartridge", (long) PTR_COLOR_PRIMARY, "RecCurrentCartridge", (long) PTR_COLOR_PRIMARY,
        "SlpCurrentCartridge", (long) PTR_COLOR_PRIMARY,
        "JrnLineChars", 42L, "JrnLineCharsList", "42,56", "JrnLineHeight", 24L, "JrnLineSpacing", 30L,
        "JrnLineWidth", 512L,
        "RecLineChars", 42L, "RecLineCharsList", "42,56", "RecLineHeight", 24L, "RecLineSpacing", 30L,
        "RecLineWidth", 512L, "RecLinesToPaperCut", 4L, "RecSidewaysMaxChars", 48L, "RecSidewaysMaxLines", 14L,
        "SlpLineChars", 60L, "SlpLineCharsList", "60,80", "SlpLineHeight", 24L, "SlpLineSpacing", 30L,
        "SlpLineWidth", 720L, "SlpLinesNearEndToEnd", 6L, "SlpMaxLines", 40L, "SlpSidewaysMaxChars", 60L,
        "SlpSidewaysMaxLines", 20L, "SlpPrintSide", (long) PTR_PS_SIDE1,
        "RecBarCodeRotationList", "0,180", "SlpBarCodeRotationList", "0,180",
        "RecBitmapRotationList", "0", "SlpBitmapRotationList", "0",
        "MapMode", (long) PTR_MM_DOTS, "RotateSpecial", (long) PTR_RP_NORMAL,
        "PageModeArea", "512,800", "PageModePrintArea", "0,0,512,800", "PageModeStation", (long) PTR_S_RECEIPT,
        "PageModeDescriptor", (long) (PTR_PM_BITMAP | PTR_PM_BARCODE),
        "PageModePrintDirection", (long) PTR_PD_LEFT_TO_RIGHT,
    };

    private final JCallback m_callback;
    private final Map<String, Object> m_props = Collections.synchronizedMap(new HashMap<>());
    /** Counters of what was printed, by statistic name. */
    private final Map<String, Long> m_statistics = new LinkedHashMap<>();
    /** Output held by a transaction or by page mode, by station. */
    private final Map<Long, List<String>> m_held = new HashMap<>();
    /** Events held while FreezeEvents is true. */
    private final List<Runnable> m_heldEvents = new ArrayList<>();
    /** Prints asynchronous output in the order sent. */
    private final ExecutorService m_worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Mta_upos output");
        t.setDaemon(true);
        return t;
    });
    private String m_deviceName;
    private boolean m_claimed;
    private boolean m_enabled;
    private long m_outputId;
    /** Asynchronous output queued and not yet printed. */
    private int m_pending;
    /** Counts ClearOutput calls; queued output from before the last one is dropped. */
    private long m_generation;
    /** The slip's mode: 'I' between BeginInsertion and EndInsertion, 'R' between the removal calls. */
    private char m_slipMode;
    private String m_errorString = "";
    private long m_errorStation;

    /**
     * Creates the driver object that raises the printer's events through the given callback.
     */
    public Mta_upos(JCallback callback) {
        m_callback = callback;
        for (int i = 0; i < DEFAULTS.length; i += 2) {
            m_props.put((String) DEFAULTS[i], DEFAULTS[i + 1]);
        }
    }

    // ----- errors and checks -----

    /** Records a failure for GetErrorString and GetErrorStation and returns its code; its level is PTR_EL_NONE. */
    private long fail(long code, String text, long station) {
        m_errorString = text;
        m_errorStation = station;
        return code;
    }

    /** Returns 0 when the device is open, else JPOS_E_CLOSED. */
    private long opened() {
        return m_deviceName == null ? fail(JPOS_E_CLOSED, "Device not open", 0) : 0;
    }

    /** Returns 0 when the device is open and claimed, else the error. */
    private long claimed() {
        long rc = opened();
        return rc == 0 && !m_claimed ? fail(JPOS_E_NOTCLAIMED, "Device not claimed", 0) : rc;
    }

    /** Returns 0 when the device is open, claimed and enabled, else the error. */
    private long ready() {
        long rc = claimed();
        return rc == 0 && !m_enabled ? fail(JPOS_E_DISABLED, "Device not enabled", 0) : rc;
    }

    /** Returns 0 when the device is ready and the station is one of the stations in mask. */
    private long ready(long station, long mask) {
        long rc = ready();
        if (rc == 0 && (Long.bitCount(station) != 1 || (station & mask) != station)) {
            return fail(JPOS_E_ILLEGAL, "Station not supported for this call", station);
        }
        return rc;
    }

    /** Returns 0 when the file exists, else JPOS_E_NOEXIST. */
    private long exists(String fileName, long station) {
        return new File(fileName).isFile() ? 0 : fail(JPOS_E_NOEXIST, "File not found: " + fileName, station);
    }

    // ----- output and events -----

    /** The name that tags a station's output. */
    private static String stationName(long station) {
        return station == PTR_S_JOURNAL ? "journal" : station == PTR_S_RECEIPT ? "receipt" : "slip";
    }

    /** Writes one line on the station's paper, or holds it while a transaction or page mode is open. */
    private synchronized void write(long station, String text) {
        List<String> held = m_held.get(station);
        if (held != null) {
            held.add(text);
            return;
        }
        out(station, text);
    }

    /** Writes one line on the station's paper and counts it in the station's LinePrintedCount. */
    private synchronized void out(long station, String text) {
        String name = stationName(station);
        System.out.println("[" + name + "] " + text.replaceAll("[\r\n]+$", ""));
        m_statistics.merge(Character.toUpperCase(name.charAt(0)) + name.substring(1) + "LinePrintedCount", 1L, Long::sum);
    }

    /** Starts holding a station's output for a transaction or page mode. */
    private synchronized void hold(long station) {
        m_held.putIfAbsent(station, new ArrayList<>());
    }

    /**
     * Prints one output item: at once, or with AsyncMode on, later in the order sent, with the next
     * OutputID and an output-complete event, or an error event when the item fails by then.
     */
    private synchronized long emit(LongSupplier item) {
        if (!(Boolean) m_props.getOrDefault("AsyncMode", false)) {
            return item.getAsLong();
        }
        long id = ++m_outputId;
        long generation = m_generation;
        m_pending++;
        m_worker.execute(() -> {
            synchronized (this) {
                if (generation == m_generation) {
                    long rc = item.getAsLong();
                    raise(rc == 0 ? () -> m_callback.fireOutputCompleteEvent(id)
                            : () -> m_callback.fireErrorEvent(rc, 0, JPOS_EL_OUTPUT, JPOS_ER_RETRY));
                }
                m_pending--;
            }
        });
        return 0;
    }

    /** Raises an event now, or holds it while FreezeEvents is true. */
    private synchronized void raise(Runnable event) {
        if ((Boolean) m_props.getOrDefault("FreezeEvents", false)) {
            m_heldEvents.add(event);
        } else {
            event.run();
        }
    }

    // ----- generic property access -----

    private long get(String name, long[] value) {
        long rc = opened();
        value[0] = (Long) m_props.getOrDefault(name, 0L);
        return rc;
    }

    private long get(String name, boolean[] value) {
        long rc = opened();
        value[0] = (Boolean) m_props.getOrDefault(name, false);
        return rc;
    }

    private long get(String name, String[] value) {
        long rc = opened();
        value[0] = (String) m_props.getOrDefault(name, "");
        return rc;
    }

    private long set(String name, Object value) {
        long rc = opened();
        if (rc == 0) {
            m_props.put(name, value);
        }
        return rc;
    }

    /** Whether PowerNotify is JPOS_PN_ENABLED. */
    private boolean powerNotify() {
        return (Long) m_props.getOrDefault("PowerNotify", 0L) == JPOS_PN_ENABLED;
    }

    // ----- lifecycle -----

    public synchronized long Open(String deviceName) {
        if (m_deviceName != null) {
            return fail(JPOS_E_ILLEGAL, "Device already open", 0);
        }
        if (!List.of(DEVICE_NAMES).contains(deviceName)) {
            return fail(JPOS_E_NOEXIST, "No such device: " + deviceName, 0);
        }
        m_deviceName = deviceName;
        m_props.put("PhysicalDeviceName", deviceName);
        return 0;
    }

    public synchronized long Close() {
        long rc = opened();
        if (rc == 0) {
            m_generation++;
            m_held.clear();
            m_deviceName = null;
            m_claimed = false;
            m_enabled = false;
        }
        return rc;
    }

    public long ClaimDevice(long timeout) {
        long rc = opened();
        m_claimed |= rc == 0;
        return rc;
    }

    public long ReleaseDevice() {
        long rc = claimed();
        if (rc == 0) {
            m_claimed = false;
            m_enabled = false;
        }
        return rc;
    }

    public long SetDeviceEnabled(boolean enabled) {
        long rc = claimed();
        if (rc == 0) {
            m_enabled = enabled;
            if (enabled && powerNotify()) {
                raise(() -> m_callback.fireStatusUpdateEvent(JPOS_SUE_POWER_ONLINE));
            }
        }
        return rc;
    }

    public long GetDeviceEnabled(boolean[] value) {
        value[0] = m_enabled;
        return opened();
    }

    public long GetClaimed(boolean[] value) {
        value[0] = m_claimed;
        return opened();
    }

    public synchronized long GetState(long[] value) {
        value[0] = m_deviceName == null ? JPOS_S_CLOSED : m_pending > 0 ? JPOS_S_BUSY : JPOS_S_IDLE;
        return 0;
    }

    public long GetErrorString(String[] value) {
        value[0] = m_errorString;
        return 0;
    }

    public long GetErrorLevel(long[] value) {
        value[0] = PTR_EL_NONE;
        return 0;
    }

    public long GetErrorStation(long[] value) {
        value[0] = m_errorStation;
        return 0;
    }

    public synchronized long GetOutputID(long[] value) {
        value[0] = m_outputId;
        return opened();
    }

    public long GetPowerState(long[] value) {
        value[0] = m_enabled && powerNotify() ? JPOS_PS_ONLINE : JPOS_PS_UNKNOWN;
        return opened();
    }

    public synchronized long SetFreezeEvents(boolean freeze) {
        long rc = set("FreezeEvents", freeze);
        while (rc == 0 && !freeze && !m_heldEvents.isEmpty()) {
            m_heldEvents.remove(0).run();
        }
        return rc;
    }

    // ----- printing -----

    /** Prints one line as one output item on a station of mask, once the device is ready. */
    private long printLine(long station, long mask, String text) {
        long rc = ready(station, mask);
        return rc != 0 ? rc : emit(() -> {
            write(station, text);
            return 0;
        });
    }

    public long PrintNormal(long station, String data) {
        return printLine(station, PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP, data);
    }

    public long PrintImmediate(long station, String data) {
        long rc = ready(station, PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP);
        if (rc == 0) {
            out(station, data);
        }
        return rc;
    }

    /**
     * Prints data on the first of two stations and data1 on the second, or data on both when data1
     * is empty. The PTR_S_* pairs name the stations in journal, receipt, slip order; the PTR_TWO_*
     * pairs the other way round.
     */
    public long PrintTwoNormal(long station, String data, String data1) {
        long pair = station & ~0x8000L;
        long first = Long.lowestOneBit(pair);
        long second = pair - first;
        if ((station & 0x8000L) != 0) {
            long swap = first;
            first = second;
            second = swap;
        }
        long rc = ready(first, PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP);
        rc = rc != 0 ? rc : ready(second, (PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP) & ~first);
        long one = first;
        long two = second;
        return rc != 0 ? rc : emit(() -> {
            write(one, data);
            write(two, data1.isEmpty() ? data : data1);
            return 0;
        });
    }

    public long PrintBarCode(long station, String data, long height, long width, long alignment,
            long textPosition, long symbology) {
        return printLine(station, PTR_S_RECEIPT | PTR_S_SLIP, "bar code " + symbology + ": " + data);
    }

    public long PrintBitmap(long station, String fileName, long width, long alignment) {
        long rc = ready(station, PTR_S_RECEIPT | PTR_S_SLIP);
        return rc != 0 ? rc : emit(() -> {
            long found = exists(fileName, station);
            if (found == 0) {
                write(station, "bitmap " + fileName);
            }
            return found;
        });
    }

    public long PrintMemoryBitmap(long station, byte[] data, long length, long type, long width, long alignment) {
        return printLine(station, PTR_S_RECEIPT | PTR_S_SLIP, "bitmap " + length + " bytes");
    }

    public long CutPaper(long percentage) {
        return printLine(PTR_S_RECEIPT, PTR_S_RECEIPT, "cut " + percentage + "%");
    }

    public long MarkFeed(long type) {
        return printLine(PTR_S_RECEIPT, PTR_S_RECEIPT, "mark feed " + type);
    }

    public long DrawRuledLine(long station, String positionList, long lineDirection, long lineWidth, long lineStyle, long lineColor) {
        return printLine(station, PTR_S_RECEIPT | PTR_S_SLIP, "ruled line " + positionList);
    }

    public long RotatePrint(long station, long rotation) {
        return printLine(station, PTR_S_RECEIPT | PTR_S_SLIP, "rotation " + rotation);
    }

    public long ChangePrintSide(long side) {
        long rc = ready(PTR_S_SLIP, PTR_S_SLIP);
        if (rc == 0) {
            long current = (Long) m_props.get("SlpPrintSide");
            m_props.put("SlpPrintSide", side == PTR_PS_OPPOSITE ? PTR_PS_SIDE1 + PTR_PS_SIDE2 - current : side);
            write(PTR_S_SLIP, "side " + m_props.get("SlpPrintSide"));
        }
        return rc;
    }

    public long ValidateData(long station, String data) {
        long rc = opened();
        if (rc == 0 && (Long.bitCount(station) != 1 || station > PTR_S_SLIP)) {
            return fail(JPOS_E_ILLEGAL, "Station not supported for this call", station);
        }
        return rc == 0 && data.matches(".*[\\x00-\\x09\\x0b\\x0c\\x0e-\\x1a\\x1c-\\x1f].*")
                ? fail(JPOS_E_ILLEGAL, "Data holds characters that can't be printed", station) : rc;
    }

    public long SetBitmap(long bitmapNumber, long station, String fileName, long width, long alignment) {
        long rc = ready(station, PTR_S_RECEIPT | PTR_S_SLIP);
        rc = rc != 0 ? rc : exists(fileName, station);
        if (rc == 0) {
            m_props.put("Bitmap" + bitmapNumber + "/" + station, fileName);
        }
        return rc;
    }

    public long SetLogo(long location, String data) {
        long rc = ready();
        if (rc == 0) {
            m_props.put("Logo" + location, data);
        }
        return rc;
    }

    /** Holds the station's output from PTR_TP_TRANSACTION on and prints it at PTR_TP_NORMAL. */
    public long TransactionPrint(long station, long control) {
        long rc = ready(station, PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP);
        if (rc == 0 && control == PTR_TP_TRANSACTION) {
            hold(station);
        }
        if (rc != 0 || control == PTR_TP_TRANSACTION) {
            return rc;
        }
        return emit(() -> release(station, true, true));
    }

    /**
     * Holds the PageModeStation's output from PTR_PM_PAGE_MODE on; PTR_PM_NORMAL prints it and ends
     * page mode, PTR_PM_PRINT_SAVE prints it and keeps it, PTR_PM_CANCEL drops it and ends page mode.
     */
    public long PageModePrint(long control) {
        long station = (Long) m_props.get("PageModeStation");
        long rc = ready(station, PTR_S_RECEIPT | PTR_S_SLIP);
        if (rc == 0 && control == PTR_PM_PAGE_MODE) {
            hold(station);
        }
        if (rc != 0 || control == PTR_PM_PAGE_MODE) {
            return rc;
        }
        return emit(() -> release(station, control != PTR_PM_CANCEL, control != PTR_PM_PRINT_SAVE));
    }

    /** Prints or drops the output held for a station; unless end, it stays held for the next print. */
    private synchronized long release(long station, boolean print, boolean end) {
        List<String> held = m_held.get(station);
        if (held == null) {
            return fail(JPOS_E_ILLEGAL, "No transaction or page mode on this station", station);
        }
        for (String line : print ? held : List.<String>of()) {
            out(station, line);
        }
        if (end) {
            m_held.remove(station);
        }
        return 0;
    }

    public synchronized long ClearPrintArea() {
        long station = (Long) m_props.get("PageModeStation");
        long rc = ready();
        List<String> held = m_held.get(station);
        if (rc == 0 && held == null) {
            return fail(JPOS_E_ILLEGAL, "Not in page mode", station);
        }
        if (rc == 0) {
            held.clear();
        }
        return rc;
    }

    public synchronized long ClearOutput() {
        long rc = claimed();
        if (rc == 0) {
            m_generation++;
        }
        return rc;
    }

    public long BeginInsertion(long timeout) {
        return slip('\0', 'I', "slip inserted", false);
    }

    public long EndInsertion() {
        return slip('I', '\0', "insertion ended", true);
    }

    public long BeginRemoval(long timeout) {
        return slip('\0', 'R', "slip removal", false);
    }

    public long EndRemoval() {
        return slip('R', '\0', "slip removed", true);
    }

    /** Moves the slip from one mode to the next, failing with JPOS_E_ILLEGAL from any other mode. */
    private long slip(char from, char to, String text, boolean print) {
        long rc = ready(PTR_S_SLIP, PTR_S_SLIP);
        if (rc == 0 && m_slipMode != from) {
            return fail(JPOS_E_ILLEGAL, "Slip is not in the mode for this call", PTR_S_SLIP);
        }
        if (rc == 0) {
            m_slipMode = to;
            if (print) {
                write(PTR_S_SLIP, text);
            }
        }
        return rc;
    }

    // ----- directIO, health, statistics and firmware -----

    /** Command 601 answers the stand-in's version text in data[0]; other commands are refused. */
    public long DirectIO(long command, String[] data, byte[] object, long length) {
        long rc = opened();
        if (rc == 0 && command != 601) {
            return fail(JPOS_E_ILLEGAL, "DirectIO command not supported: " + command, 0);
        }
        if (rc == 0) {
            data[0] = VERSION_TEXT;
        }
        return rc;
    }

    public long CheckHealth(long level) {
        long rc = ready();
        if (rc == 0 && (level < JPOS_CH_INTERNAL || level > JPOS_CH_INTERACTIVE)) {
            return fail(JPOS_E_ILLEGAL, "Health check level not supported: " + level, 0);
        }
        if (rc == 0) {
            String[] names = {"Internal", "External", "Interactive"};
            m_props.put("CheckHealthText", names[(int) level - 1] + " HCheck: Successful");
        }
        return rc;
    }

    /** Sets the counters named in the comma-separated list ("" for all) to zero. */
    public synchronized long ResetStatistics(String statistics) {
        long rc = ready();
        for (String name : rc == 0 ? names(statistics) : List.<String>of()) {
            m_statistics.put(name, 0L);
        }
        return rc;
    }

    /** Answers "name=value" for each counter named in statistics[0] ("" for all), comma-separated. */
    public synchronized long RetrieveStatistics(String[] statistics) {
        long rc = ready();
        if (rc == 0) {
            List<String> out = new ArrayList<>();
            for (String name : names(statistics[0])) {
                out.add(name + "=" + m_statistics.getOrDefault(name, 0L));
            }
            statistics[0] = String.join(",", out);
        }
        return rc;
    }

    /** Sets counters from a comma-separated list of "name=value". */
    public synchronized long UpdateStatistics(String statistics) {
        long rc = ready();
        try {
            for (String pair : rc == 0 ? statistics.split(",") : new String[0]) {
                String[] parts = pair.split("=", 2);
                m_statistics.put(parts[0].trim(), Long.parseLong(parts[1].trim()));
            }
        } catch (RuntimeException ex) {
            return fail(JPOS_E_ILLEGAL, "Statistics must be name=value pairs: " + statistics, 0);
        }
        return rc;
    }

    /** The names in a comma-separated list, or all counters for an empty one. */
    private List<String> names(String list) {
        List<String> names = new ArrayList<>();
        for (String name : list.trim().isEmpty() ? new ArrayList<>(m_statistics.keySet()) : List.of(list.split(","))) {
            names.add(name.trim());
        }
        return names;
    }

    /** Compares the given dotted version with the firmware's: JPOS_CFV_FIRMWARE_* in result[0]. */
    public long CompareFirmwareVersion(String version, long[] result) {
        long rc = ready();
        if (rc != 0) {
            return rc;
        }
        if (!version.matches("\\d+(\\.\\d+)*")) {
            result[0] = JPOS_CFV_FIRMWARE_UNKNOWN;
            return 0;
        }
        String[] given = version.split("\\.");
        String[] own = FIRMWARE_VERSION.split("\\.");
        int order = 0;
        for (int i = 0; order == 0 && i < Math.max(given.length, own.length); i++) {
            order = Long.compare(i < given.length ? Long.parseLong(given[i]) : 0, i < own.length ? Long.parseLong(own[i]) : 0);
        }
        result[0] = order < 0 ? JPOS_CFV_FIRMWARE_OLDER : order > 0 ? JPOS_CFV_FIRMWARE_NEWER : JPOS_CFV_FIRMWARE_SAME;
        return 0;
    }

    public long UpdateFirmware(String fileName) {
        long rc = ready();
        rc = rc != 0 ? rc : exists(fileName, 0);
        if (rc == 0) {
            raise(() -> m_callback.fireStatusUpdateEvent(JPOS_SUE_UF_COMPLETE));
        }
        return rc;
    }

    // ----- properties: Get returns what was set, or the printer's own value -----

    public long GetAsyncMode(boolean[] v) { return get("AsyncMode", v); }
    public long SetAsyncMode(boolean v) { return set("AsyncMode", v); }
    public long GetCartridgeNotify(long[] v) { return get("CartridgeNotify", v); }
    public long SetCartridgeNotify(long v) { return set("CartridgeNotify", v); }
    public long GetCharacterSet(long[] v) { return get("CharacterSet", v); }
    public long SetCharacterSet(long v) { return set("CharacterSet", v); }
    public long GetCharacterSetList(String[] v) { return get("CharacterSetList", v); }
    public long GetCheckHealthText(String[] v) { return get("CheckHealthText", v); }
    public long GetCoverOpen(boolean[] v) { return get("CoverOpen", v); }
    public long GetDeviceServiceDescription(String[] v) { return get("DeviceServiceDescription", v); }
    public long GetDeviceServiceVersion(long[] v) { return get("DeviceServiceVersion", v); }
    public long GetFlagWhenIdle(boolean[] v) { return get("FlagWhenIdle", v); }
    public long SetFlagWhenIdle(boolean v) { return set("FlagWhenIdle", v); }
    public long GetFontTypefaceList(String[] v) { return get("FontTypefaceList", v); }
    public long GetFreezeEvents(boolean[] v) { return get("FreezeEvents", v); }
    public long GetMapCharacterSet(boolean[] v) { return get("MapCharacterSet", v); }
    public long SetMapCharacterSet(boolean v) { return set("MapCharacterSet", v); }
    public long GetMapMode(long[] v) { return get("MapMode", v); }
    public long SetMapMode(long v) { return set("MapMode", v); }
    public long GetPhysicalDeviceDescription(String[] v) { return get("PhysicalDeviceDescription", v); }
    public long GetPhysicalDeviceName(String[] v) { return get("PhysicalDeviceName", v); }
    public long GetPowerNotify(long[] v) { return get("PowerNotify", v); }
    public long SetPowerNotify(long v) { return set("PowerNotify", v); }
    public long GetRotateSpecial(long[] v) { return get("RotateSpecial", v); }
    public long SetRotateSpecial(long v) { return set("RotateSpecial", v); }

    public long GetJrnCartridgeState(long[] v) { return get("JrnCartridgeState", v); }
    public long GetJrnCurrentCartridge(long[] v) { return get("JrnCurrentCartridge", v); }
    public long SetJrnCurrentCartridge(long v) { return set("JrnCurrentCartridge", v); }
    public long GetJrnEmpty(boolean[] v) { return get("JrnEmpty", v); }
    public long GetJrnLetterQuality(boolean[] v) { return get("JrnLetterQuality", v); }
    public long SetJrnLetterQuality(boolean v) { return set("JrnLetterQuality", v); }
    public long GetJrnLineChars(long[] v) { return get("JrnLineChars", v); }
    public long SetJrnLineChars(long v) { return set("JrnLineChars", v); }
    public long GetJrnLineCharsList(String[] v) { return get("JrnLineCharsList", v); }
    public long GetJrnLineHeight(long[] v) { return get("JrnLineHeight", v); }
    public long SetJrnLineHeight(long v) { return set("JrnLineHeight", v); }
    public long GetJrnLineSpacing(long[] v) { return get("JrnLineSpacing", v); }
    public long SetJrnLineSpacing(long v) { return set("JrnLineSpacing", v); }
    public long GetJrnLineWidth(long[] v) { return get("JrnLineWidth", v); }
    public long GetJrnNearEnd(boolean[] v) { return get("JrnNearEnd", v); }

    public long GetRecBarCodeRotationList(String[] v) { return get("RecBarCodeRotationList", v); }
    public long GetRecBitmapRotationList(String[] v) { return get("RecBitmapRotationList", v); }
    public long GetRecCartridgeState(long[] v) { return get("RecCartridgeState", v); }
    public long GetRecCurrentCartridge(long[] v) { return get("RecCurrentCartridge", v); }
    public long SetRecCurrentCartridge(long v) { return set("RecCurrentCartridge", v); }
    public long GetRecEmpty(boolean[] v) { return get("RecEmpty", v); }
    public long GetRecLetterQuality(boolean[] v) { return get("RecLetterQuality", v); }
    public long SetRecLetterQuality(boolean v) { return set("RecLetterQuality", v); }
    public long GetRecLineChars(long[] v) { return get("RecLineChars", v); }
    public long SetRecLineChars(long v) { return set("RecLineChars", v); }
    public long GetRecLineCharsList(String[] v) { return get("RecLineCharsList", v); }
    public long GetRecLineHeight(long[] v) { return get("RecLineHeight", v); }
    public long SetRecLineHeight(long v) { return set("RecLineHeight", v); }
    public long GetRecLineSpacing(long[] v) { return get("RecLineSpacing", v); }
    public long SetRecLineSpacing(long v) { return set("RecLineSpacing", v); }
    public long GetRecLinesToPaperCut(long[] v) { return get("RecLinesToPaperCut", v); }
    public long GetRecLineWidth(long[] v) { return get("RecLineWidth", v); }
    public long GetRecNearEnd(boolean[] v) { return get("RecNearEnd", v); }
    public long GetRecSidewaysMaxChars(long[] v) { return get("RecSidewaysMaxChars", v); }
    public long GetRecSidewaysMaxLines(long[] v) { return get("RecSidewaysMaxLines", v); }

    public long GetSlpBarCodeRotationList(String[] v) { return get("SlpBarCodeRotationList", v); }
    public long GetSlpBitmapRotationList(String[] v) { return get("SlpBitmapRotationList", v); }
    public long GetSlpCartridgeState(long[] v) { return get("SlpCartridgeState", v); }
    public long GetSlpCurrentCartridge(long[] v) { return get("SlpCurrentCartridge", v); }
    public long SetSlpCurrentCartridge(long v) { return set("SlpCurrentCartridge", v); }
    public long GetSlpEmpty(boolean[] v) { return get("SlpEmpty", v); }
    public long GetSlpLetterQuality(boolean[] v) { return get("SlpLetterQuality", v); }
    public long SetSlpLetterQuality(boolean v) { return set("SlpLetterQuality", v); }
    public long GetSlpLineChars(long[] v) { return get("SlpLineChars", v); }
    public long SetSlpLineChars(long v) { return set("SlpLineChars", v); }
    public long GetSlpLineCharsList(String[] v) { return get("SlpLineCharsList", v); }
    public long GetSlpLineHeight(long[] v) { return get("SlpLineHeight", v); }
    public long SetSlpLineHeight(long v) { return set("SlpLineHeight", v); }
    public long GetSlpLineSpacing(long[] v) { return get("SlpLineSpacing", v); }
    public long SetSlpLineSpacing(long v) { return set("SlpLineSpacing", v); }
    public long GetSlpLinesNearEndToEnd(long[] v) { return get("SlpLinesNearEndToEnd", v); }
    public long GetSlpLineWidth(long[] v) { return get("SlpLineWidth", v); }
    public long GetSlpMaxLines(long[] v) { return get("SlpMaxLines", v); }
    public long GetSlpNearEnd(boolean[] v) { return get("SlpNearEnd", v); }
    public long GetSlpPrintSide(long[] v) { return get("SlpPrintSide", v); }
    public long GetSlpSidewaysMaxChars(long[] v) { return get("SlpSidewaysMaxChars", v); }
    public long GetSlpSidewaysMaxLines(long[] v) { return get("SlpSidewaysMaxLines", v); }

    public long GetPageModeArea(String[] v) { return get("PageModeArea", v); }
    public long GetPageModeDescriptor(long[] v) { return get("PageModeDescriptor", v); }
    public long GetPageModeHorizontalPosition(long[] v) { return get("PageModeHorizontalPosition", v); }
    public long SetPageModeHorizontalPosition(long v) { return set("PageModeHorizontalPosition", v); }
    public long GetPageModePrintArea(String[] v) { return get("PageModePrintArea", v); }
    public long SetPageModePrintArea(String v) { return set("PageModePrintArea", v); }
    public long GetPageModePrintDirection(long[] v) { return get("PageModePrintDirection", v); }
    public long SetPageModePrintDirection(long v) { return set("PageModePrintDirection", v); }
    public long GetPageModeStation(long[] v) { return get("PageModeStation", v); }
    public long SetPageModeStation(long v) { return set("PageModeStation", v); }
    public long GetPageModeVerticalPosition(long[] v) { return get("PageModeVerticalPosition", v); }
    public long SetPageModeVerticalPosition(long v) { return set("PageModeVerticalPosition", v); }

    // ----- capabilities of this printer -----

    public boolean CapCompareFirmwareVersion() { return true; }
    public boolean CapConcurrentJrnRec() { return true; }
    public boolean CapConcurrentJrnSlp() { return true; }
    public boolean CapConcurrentPageMode() { return false; }
    public boolean CapConcurrentRecSlp() { return true; }
    public boolean CapCoverSensor() { return true; }
    public boolean CapMapCharacterSet() { return true; }
    public boolean CapStatisticsReporting() { return true; }
    public boolean CapTransaction() { return true; }
    public boolean CapUpdateFirmware() { return true; }
    public boolean CapUpdateStatistics() { return true; }
    public long CapCharacterSet() { return PTR_CCS_ASCII; }
    public long CapPowerReporting() { return JPOS_PR_STANDARD; }

    public boolean CapJrn2Color() { return false; }
    public boolean CapJrnBold() { return true; }
    public boolean CapJrnDhigh() { return true; }
    public boolean CapJrnDwide() { return true; }
    public boolean CapJrnDwideDhigh() { return true; }
    public boolean CapJrnEmptySensor() { return true; }
    public boolean CapJrnItalic() { return false; }
    public boolean CapJrnNearEndSensor() { return true; }
    public boolean CapJrnPresent() { return true; }
    public boolean CapJrnUnderline() { return true; }
    public long CapJrnCartridgeSensor() { return PTR_CART_EMPTY | PTR_CART_NEAREND; }
    public long CapJrnColor() { return PTR_COLOR_PRIMARY; }

    public boolean CapRec2Color() { return false; }
    public boolean CapRecBarCode() { return true; }
    public boolean CapRecBitmap() { return true; }
    public boolean CapRecBold() { return true; }
    public boolean CapRecDhigh() { return true; }
    public boolean CapRecDwide() { return true; }
    public boolean CapRecDwideDhigh() { return true; }
    public boolean CapRecEmptySensor() { return true; }
    public boolean CapRecItalic() { return false; }
    public boolean CapRecLeft90() { return false; }
    public boolean CapRecNearEndSensor() { return true; }
    public boolean CapRecPageMode() { return true; }
    public boolean CapRecPapercut() { return true; }
    public boolean CapRecPresent() { return true; }
    public boolean CapRecRight90() { return false; }
    public boolean CapRecRotate180() { return true; }
    public boolean CapRecStamp() { return false; }
    public boolean CapRecUnderline() { return true; }
    public long CapRecCartridgeSensor() { return PTR_CART_EMPTY | PTR_CART_NEAREND; }
    public long CapRecColor() { return PTR_COLOR_PRIMARY; }
    public long CapRecMarkFeed() { return PTR_MF_TO_TAKEUP | PTR_MF_TO_CUTTER | PTR_MF_TO_CURRENT_TOF | PTR_MF_TO_NEXT_TOF; }
    public long CapRecRuledLine() { return PTR_RL_HORIZONTAL | PTR_RL_VERTICAL; }

    public boolean CapSlp2Color() { return false; }
    public boolean CapSlpBarCode() { return true; }
    public boolean CapSlpBitmap() { return true; }
    public boolean CapSlpBold() { return true; }
    public boolean CapSlpBothSidesPrint() { return true; }
    public boolean CapSlpDhigh() { return true; }
    public boolean CapSlpDwide() { return true; }
    public boolean CapSlpDwideDhigh() { return true; }
    public boolean CapSlpEmptySensor() { return true; }
    public boolean CapSlpFullslip() { return true; }
    public boolean CapSlpItalic() { return false; }
    public boolean CapSlpLeft90() { return false; }
    public boolean CapSlpNearEndSensor() { return true; }
    public boolean CapSlpPageMode() { return true; }
    public boolean CapSlpPresent() { return true; }
    public boolean CapSlpRight90() { return false; }
    public boolean CapSlpRotate180() { return true; }
    public boolean CapSlpUnderline() { return true; }
    public long CapSlpCartridgeSensor() { return PTR_CART_EMPTY | PTR_CART_NEAREND; }
    public long CapSlpColor() { return PTR_COLOR_PRIMARY; }
    public long CapSlpRuledLine() { return PTR_RL_HORIZONTAL | PTR_RL_VERTICAL; }
}
