/*
 * Implements a JavaPOS POSPrinter service by forwarding each property and method to a native
 * wrapper, Mta_upos, and turning its numeric return codes into JposException. The constructor
 * first loads the native library. It tries the JVM library path, and if that fails it scans class
 * path entries for jpos.dll. Then it builds a JCallback that holds this service and hands it to
 * the wrapper. Most calls pass a one-element array that the native side fills, and then send the
 * return code through throwJposException. That helper raises on a positive code and in every case
 * refreshes the inherited state field from the device. The execute methods turn raw long values
 * into JavaPOS events and deliver them to the registered listeners.
 */
package org.mt.pos.jpos.service;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService113;

import org.mt.pos.jpos.factory.MTDeviceService;
import org.mt.pos.jpos.jposwrapper.Mta_upos;
import org.mt.pos.jpos.service.directio.BaseDirectIO;
import org.mt.pos.jpos.version.Version;

/**
 * The main POSPrinter service object. It calls into the native code when needed
 * to perform JavaPOS actions.
 *
 */
public class MTPOSPrinter extends MTDeviceService implements POSPrinterService113 {

    /**
     * Native wrapper through which almost every device call goes. It is created once in the
     * constructor, after the library load is attempted, and is never replaced.
     */
    private Mta_upos m_upos;
    /**
     * Callback built with a reference to this service and given to the wrapper when the wrapper is
     * constructed.
     */
    private JCallback m_jCallback;
    private ArrayList<DirectIOListener> m_DirectIOListeners;
    /**
     * Listener lists for error, output-complete and status-update events. The add methods check
     * contains first, so each list holds a listener at most once, and dispatch follows
     * registration order.
     */
    private ArrayList<ErrorListener> m_ErrorListeners;
    private ArrayList<OutputCompleteListener> m_OutputCompleteListeners;
    private ArrayList<StatusUpdateListener> m_StatusUpdateListeners;

    /**
     * Loads the native library before building the callback and wrapper. A failed search is only
     * reported and logged, so the constructor still completes and creates the wrapper either way.
     */
    public MTPOSPrinter() {

        String cp;

        // Fall back to searching the class path when java.library.path does not provide the library
        try {
            // Try to load if path already set
            System.loadLibrary("jpos");
        } catch (UnsatisfiedLinkError ex) {
            // It wasn't set, so lets find out the cp and use that
            cp = System.getProperty("java.class.path");
            // Set only when a jpos.dll file is found and loaded. It decides whether the failure
            // message is printed after the scan.
            boolean foundIt = false;
            // Consumes the class path one entry at a time. For "a.jar:lib" with ':' as separator,
            // the first pass takes dir "a.jar" and leaves "lib". The second pass takes "lib" and
            // leaves "", which ends the loop.
            while (cp.length() > 0) {
                String dir;
                // A missing separator means this is the last entry. The else branch takes the rest
                // as dir and empties cp so the loop stops.
                int x = cp.indexOf(File.pathSeparator);
                if (x >= 0) {
                    dir = cp.substring(0, x);
                    cp = cp.substring(x + 1);
                } else {
                    dir = cp;
                    cp = "";
                } // End if-else.
                // The length check keeps substring(length - 4) from getting a negative start
                // index. An entry of exactly four characters, such as ".jar", is used as a
                // directory unchanged.
                if (dir.length() > 4) {
                    // check for .JAR extension and strip off file name
                    if (dir.substring(dir.length() - 4).toLowerCase().equals(".jar")) {
                        // For "/opt/app/pos.jar" the last separator gives the directory
                        // "/opt/app". When the separator is at index 0, or absent (-1), the else
                        // branch uses ".", the current directory.
                        x = dir.lastIndexOf(File.separator);
                        // -1 indicates that the path did not contain
                        // File.separator specifier to strip off. The path is
                        // then the local dir.
                        if (x > 0) {
                            dir = dir.substring(0, x);
                        } else {
                            dir = ".";
                        } // end if-else.
                    } // end if.
                } // end if.
                // Each candidate directory is probed for the fixed file name jpos.dll. The first
                // directory that contains it wins, because of the break below.
                File f = new File(dir, "jpos.dll");
                if (f.exists()) {
                    // System.load needs an absolute path, unlike loadLibrary, so the resolved file
                    // path is used directly.
                    System.load(f.getAbsolutePath());
                    foundIt = true;
                    break;
                } // end if.
            } // end while.
            // When no entry held the file, the original UnsatisfiedLinkError is printed. A
            // JposException is built and caught at once, so it is only logged and never reaches
            // the caller.
            if (!foundIt) {
                System.err.println("Native code library failed to load.\n" + ex);
                try {
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_FAILURE, "jposwrapper code library failed to load");
                } catch (JposException jposex) {
                    Logger.getLogger(MTPOSPrinter.class.getName()).log(Level.SEVERE, null, jposex);
                }
            }
        }

        // The lists are allocated before the callback and wrapper are made, so any dispatch
        // through the execute methods finds them non-null.
        m_DirectIOListeners = new ArrayList<>();
        m_ErrorListeners = new ArrayList<>();
        m_OutputCompleteListeners = new ArrayList<>();
        m_StatusUpdateListeners = new ArrayList<>();

        // The callback receives this service, and the wrapper receives the callback, so the
        // wrapper is tied to this instance from construction on.
        m_jCallback = new JCallback(this);
        m_upos = new Mta_upos(m_jCallback);
    }

    /**
     * Typical getter: a one-element array is the out parameter the native call fills. The return
     * code is checked before the slot is read, so a failing call throws instead of returning a
     * stale or null value.
     */
    public String getCheckHealthText() throws JposException {
        String[] sValue = new String[1];
        throwJposException(m_upos.GetCheckHealthText(sValue));
        return sValue[0];
    }

    public boolean getClaimed() throws JposException {
        boolean[] bValue = new boolean[1];
        throwJposException(m_upos.GetClaimed(bValue));
        return bValue[0];
    }

    public String getDeviceServiceDescription() throws JposException {
        String[] sValue = new String[1];
        throwJposException(m_upos.GetDeviceServiceDescription(sValue));
        return sValue[0];
    }

    /**
     * The native side reports the value as a long, and the cast to int keeps only the low 32 bits.
     */
    public int getDeviceServiceVersion() throws JposException {
        long[] lvalue = new long[1];
        throwJposException(m_upos.GetDeviceServiceVersion(lvalue));
        return (int) lvalue[0];
    }

    public boolean getFreezeEvents() throws JposException {
        boolean[] bValue = new boolean[1];
        throwJposException(m_upos.GetFreezeEvents(bValue));
        return bValue[0];
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        throwJposException(m_upos.SetFreezeEvents(freezeEvents));
    }

    public String getPhysicalDeviceDescription() throws JposException {
        String[] sValue = new String[1];
        throwJposException(m_upos.GetPhysicalDeviceDescription(sValue));
        return sValue[0];
    }

    public String getPhysicalDeviceName() throws JposException {
        String[] sValue = new String[1];
        throwJposException(m_upos.GetPhysicalDeviceName(sValue));
        return sValue[0];
    }

    /**
     * Returns the cached state field without a native call. The cache is kept current by setState,
     * which throwJposException calls after each checked native call, and by the explicit BUSY
     * assignments in some methods.
     */
    public int getState() throws JposException {
        return state;
    }

    /**
     * Reads the device state into the inherited field. The return code of GetState is not checked,
     * so whatever the slot holds after the call, zero if untouched, becomes the state.
     */
    public void setState() {
        long[] lState = new long[1];
        m_upos.GetState(lState);
        state = (int) lState[0];
    }

    /**
     * Runs the base open first, then marks the service BUSY while the native open runs.
     * "MTPOSPrinterSIM" is mapped to "MT_USB_PrinterSIM" and "MTPOSPrinter" to "MT_USB_Printer",
     * and any other logical name is passed through unchanged.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {

        super.open(logicalName, cb);
        state = JposConst.JPOS_S_BUSY;
        try {
            if (logicalName.equals("MTPOSPrinterSIM")) {
                throwJposException(m_upos.Open("MT_USB_PrinterSIM"));
            } else if (logicalName.equals("MTPOSPrinter")) {
                throwJposException(m_upos.Open("MT_USB_Printer"));
            } else {
                throwJposException(m_upos.Open(logicalName));
            }
            setState();
        } catch (JposException e) {
            setState();
            throw e;
        }
    }

    /**
     * State is set to BUSY before the native close. throwJposException then replaces it with the
     * device-reported state whether close succeeds or fails.
     */
    public void close() throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.Close());
    }

    /**
     * Asks the device, not the cached flag, and stores the answer in the inherited deviceEnabled
     * field. If the native call fails, the exception skips the assignment and the old cached value
     * stays.
     */
    public boolean getDeviceEnabled() throws JposException {
        boolean[] bEnabled = new boolean[1];
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.GetDeviceEnabled(bEnabled));
        deviceEnabled = bEnabled[0];
        return deviceEnabled;
    }

    /**
     * The cached flag is updated only after the native call returns a non-positive code. A failed
     * enable or disable leaves the previous value in place.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.SetDeviceEnabled(deviceEnabled));
        this.deviceEnabled = deviceEnabled;
    }

    /**
     * Claim and release only pass through to the native layer, with BUSY set for the duration and
     * the state refreshed afterwards. Any timeout semantics live in the native side.
     */
    public void claim(int timeout) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.ClaimDevice(timeout));
    }

    public void release() throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.ReleaseDevice());
    }

    @Override
    public void checkHealth(int level) throws JposException {
        throwJposException(m_upos.CheckHealth(level));
    }

    /**
     * Implements the directIO command that's available for the JavaPOS
     * implementation
     *
     * @param command - the direct io command to execute
     * @param data - receives the characters of the returned string as ints
     * @param object - a BaseDirectIO command wrapper or the byte[] payload
     * @throws JposException
     */
    public void directIO(int command, int[] data, Object object) throws JposException {

        // A BaseDirectIO wrapper drives the exchange itself through this service, and the command
        // and data arguments are not passed to it here.
        if (object instanceof BaseDirectIO) {
            BaseDirectIO cmdWrapper = (BaseDirectIO) object;
            cmdWrapper.callDirectIO(this);
        } else if (object instanceof byte[]) {

            // A raw byte[] is sent with its length, and the native side returns a string through
            // the one-element array.
            byte[] objectB = (byte[]) object;
            String[] retval = new String[1];
            throwJposException(m_upos.DirectIO(command, retval, objectB, objectB.length));
            String retString = retval[0];
            // Copies the reply character by character as ints and stops at the shorter of the
            // reply and the data array. For the reply "OK" and a data array of length 1, only
            // data[0] is set, to 79 ('O').
            for (int i = 0; i < retString.length() && i < data.length; ++i) {
                data[i] = retString.charAt(i);
            }
        } else {
            // Any other object type, null included, fails here without reaching the native layer.
            throw new JposException(JposConst.JPOS_E_FAILURE, "Parameter object needs to be byte[]");
        }
    }

    /**
     * Overload for callers that want the reply as a String. Reading object.length means a null
     * payload throws NullPointerException before the native call.
     */
    public void directIO(long command, String[] data, byte[] object) throws JposException {
        throwJposException(m_upos.DirectIO(command, data, object, object.length));
    }

    /**
     * Central return-code check used by most methods. A positive code is an error, and zero or a
     * negative code counts as success. Both paths call setState, so the cached state always
     * follows the device after a checked call.
     */
    private void throwJposException(long nRetVal) throws JposException {

        if (nRetVal > 0) {
            setState();
            // After a failure, the error text, level and station are read from the native side.
            // Their own return codes are ignored, so an unread slot shows up as null or 0 in the
            // message.
            String[] sErrorString = new String[1];
            m_upos.GetErrorString(sErrorString);
            long[] lErrorLevel = new long[1];
            m_upos.GetErrorLevel(lErrorLevel);
            long[] lErrorStation = new long[1];
            m_upos.GetErrorStation(lErrorStation);
            // The code becomes the JposException error code, cast to int. The message joins the
            // parts, for example "text Level: 2 Station:1".
            throw new JposException((int) nRetVal,
                    sErrorString[0] + " Level: " + lErrorLevel[0] + " Station:" + lErrorStation[0]);
        } else {
            setState();
        }
    }

    @Override
    public void setAsyncMode(boolean asyncMode) throws JposException {
        throwJposException(m_upos.SetAsyncMode(asyncMode));
    }

    @Override
    public int getCharacterSet() throws JposException {
        long[] lvalue = new long[1];
        throwJposException(m_upos.GetCharacterSet(lvalue));
        return (int) lvalue[0];
    }

    @Override
    public void setCharacterSet(int characterSet) throws JposException {
        throwJposException(m_upos.SetCharacterSet(characterSet));
    }

    @Override
    public String getCharacterSetList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetCharacterSetList(value));
        return value[0];
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetCoverOpen(value));
        return value[0];
    }

    @Override
    public int getErrorLevel() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetErrorLevel(value));
        return (int) value[0];
    }

    @Override
    public int getErrorStation() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetErrorStation(value));
        return (int) value[0];
    }

    @Override
    public String getErrorString() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetErrorString(value));
        return value[0];
    }

    @Override
    public boolean getFlagWhenIdle() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetFlagWhenIdle(value));
        return value[0];
    }

    @Override
    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
        throwJposException(m_upos.SetFlagWhenIdle(flagWhenIdle));
    }

    @Override
    public String getFontTypefaceList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetFontTypefaceList(value));
        return value[0];
    }

    /**
     * Journal-station properties; the receipt (Rec) and slip (Slp) blocks further down mirror this
     * set for their own stations.
     */
    @Override
    public boolean getJrnEmpty() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetJrnEmpty(value));
        return value[0];
    }

    @Override
    public boolean getJrnLetterQuality() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetJrnLetterQuality(value));
        return value[0];
    }

    @Override
    public void setJrnLetterQuality(boolean letterQuality) throws JposException {
        throwJposException(m_upos.SetJrnLetterQuality(letterQuality));
    }

    /**
     * Line-character setters pass the new value unvalidated. On a positive return code the
     * exception carries the native error text.
     */
    @Override
    public int getJrnLineChars() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetJrnLineChars(value));
        return (int) value[0];
    }

    @Override
    public void setJrnLineChars(int lineChars) throws JposException {
        throwJposException(m_upos.SetJrnLineChars(lineChars));
    }

    @Override
    public String getJrnLineCharsList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetJrnLineCharsList(value));
        return value[0];
    }

    @Override
    public int getJrnLineHeight() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetJrnLineHeight(value));
        return (int) value[0];
    }

    @Override
    public void setJrnLineHeight(int lineHeight) throws JposException {
        throwJposException(m_upos.SetJrnLineHeight(lineHeight));
    }

    @Override
    public int getJrnLineSpacing() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetJrnLineSpacing(value));
        return (int) value[0];
    }

    @Override
    public void setJrnLineSpacing(int lineSpacing) throws JposException {
        throwJposException(m_upos.SetJrnLineSpacing(lineSpacing));
    }

    @Override
    public int getJrnLineWidth() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetJrnLineWidth(value));
        return (int) value[0];
    }

    @Override
    public boolean getJrnNearEnd() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetJrnNearEnd(value));
        return value[0];
    }

    @Override
    public int getMapMode() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetMapMode(value));
        return (int) value[0];
    }

    @Override
    public void setMapMode(int mapMode) throws JposException {
        throwJposException(m_upos.SetMapMode(mapMode));
    }

    /**
     * Reads the id assigned by the native side to the latest asynchronous output. The same id is
     * what executeOutputCompleteListeners receives to report completion.
     */
    @Override
    public int getOutputID() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetOutputID(value));
        return (int) value[0];
    }

    @Override
    public String getRecBarCodeRotationList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetRecBarCodeRotationList(value));
        return value[0];
    }

    /**
     * Receipt-station properties follow, with the same getter and setter shape as the journal
     * block.
     */
    @Override
    public boolean getRecEmpty() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetRecEmpty(value));
        return value[0];
    }

    @Override
    public boolean getRecLetterQuality() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetRecLetterQuality(value));
        return value[0];
    }

    @Override
    public void setRecLetterQuality(boolean letterQuality) throws JposException {
        throwJposException(m_upos.SetRecLetterQuality(letterQuality));
    }

    @Override
    public int getRecLineChars() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecLineChars(value));
        return (int) value[0];
    }

    @Override
    public void setRecLineChars(int lineChars) throws JposException {
        throwJposException(m_upos.SetRecLineChars(lineChars));
    }

    @Override
    public String getRecLineCharsList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetRecLineCharsList(value));
        return value[0];
    }

    @Override
    public int getRecLineHeight() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecLineHeight(value));
        return (int) value[0];
    }

    @Override
    public void setRecLineHeight(int lineHeight) throws JposException {
        throwJposException(m_upos.SetRecLineHeight(lineHeight));
    }

    @Override
    public int getRecLineSpacing() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecLineSpacing(value));
        return (int) value[0];
    }

    @Override
    public void setRecLineSpacing(int lineSpacing) throws JposException {
        throwJposException(m_upos.SetRecLineSpacing(lineSpacing));
    }

    @Override
    public int getRecLinesToPaperCut() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecLinesToPaperCut(value));
        return (int) value[0];
    }

    @Override
    public int getRecLineWidth() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecLineWidth(value));
        return (int) value[0];
    }

    @Override
    public boolean getRecNearEnd() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetRecNearEnd(value));
        return value[0];
    }

    @Override
    public int getRecSidewaysMaxChars() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecSidewaysMaxChars(value));
        return (int) value[0];
    }

    @Override
    public int getRecSidewaysMaxLines() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecSidewaysMaxLines(value));
        return (int) value[0];
    }

    @Override
    public int getRotateSpecial() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRotateSpecial(value));
        return (int) value[0];
    }

    @Override
    public void setRotateSpecial(int rotateSpecial) throws JposException {
        throwJposException(m_upos.SetRotateSpecial(rotateSpecial));
    }

    @Override
    public String getSlpBarCodeRotationList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetSlpBarCodeRotationList(value));
        return value[0];
    }

    /**
     * Slip-station properties follow, again with the same shape.
     */
    @Override
    public boolean getSlpEmpty() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetSlpEmpty(value));
        return value[0];
    }

    @Override
    public boolean getSlpLetterQuality() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetSlpLetterQuality(value));
        return value[0];
    }

    @Override
    public void setSlpLetterQuality(boolean letterQuality) throws JposException {
        throwJposException(m_upos.SetSlpLetterQuality(letterQuality));
    }

    @Override
    public int getSlpLineChars() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpLineChars(value));
        return (int) value[0];
    }

    @Override
    public void setSlpLineChars(int lineChars) throws JposException {
        throwJposException(m_upos.SetSlpLineChars(lineChars));
    }

    @Override
    public String getSlpLineCharsList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetSlpLineCharsList(value));
        return value[0];
    }

    @Override
    public int getSlpLineHeight() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpLineHeight(value));
        return (int) value[0];
    }

    @Override
    public void setSlpLineHeight(int lineHeight) throws JposException {
        throwJposException(m_upos.SetSlpLineHeight(lineHeight));
    }

    @Override
    public int getSlpLinesNearEndToEnd() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpLinesNearEndToEnd(value));
        return (int) value[0];
    }

    @Override
    public int getSlpLineSpacing() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpLineSpacing(value));
        return (int) value[0];
    }

    @Override
    public void setSlpLineSpacing(int lineSpacing) throws JposException {
        throwJposException(m_upos.SetSlpLineSpacing(lineSpacing));
    }

    @Override
    public int getSlpLineWidth() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpLineWidth(value));
        return (int) value[0];
    }

    @Override
    public int getSlpMaxLines() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpMaxLines(value));
        return (int) value[0];
    }

    @Override
    public boolean getSlpNearEnd() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetSlpNearEnd(value));
        return value[0];
    }

    @Override
    public int getSlpSidewaysMaxChars() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpSidewaysMaxChars(value));
        return (int) value[0];
    }

    @Override
    public int getSlpSidewaysMaxLines() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpSidewaysMaxLines(value));
        return (int) value[0];
    }

    /**
     * Insertion, removal, clear and cut calls leave the cached state alone before the call. It is
     * still refreshed from the device after the call through throwJposException.
     */
    @Override
    public void beginInsertion(int timeout) throws JposException {
        throwJposException(m_upos.BeginInsertion(timeout));
    }

    @Override
    public void beginRemoval(int timeout) throws JposException {
        throwJposException(m_upos.BeginRemoval(timeout));
    }

    @Override
    public void clearOutput() throws JposException {
        throwJposException(m_upos.ClearOutput());
    }

    @Override
    public void cutPaper(int percentage) throws JposException {
        throwJposException(m_upos.CutPaper(percentage));
    }

    @Override
    public void endInsertion() throws JposException {
        throwJposException(m_upos.EndInsertion());
    }

    @Override
    public void endRemoval() throws JposException {
        throwJposException(m_upos.EndRemoval());
    }

    /**
     * The print methods set BUSY before calling native code, so getState reads BUSY until the call
     * returns. The checked return then replaces it with the device state.
     */
    @Override
    public void printBarCode(int station, String data, int height, int width, int alignment, int textPosition, int symbology) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.PrintBarCode(station, data, height, width, alignment, textPosition, symbology));
    }

    @Override
    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.PrintBitmap(station, fileName, width, alignment));
    }

    @Override
    public void printImmediate(int station, String data) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.PrintImmediate(station, data));
    }

    @Override
    public void printNormal(int station, String data) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.PrintNormal(station, data));
    }

    @Override
    public void printTwoNormal(int station, String data, String data1) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.PrintTwoNormal(station, data, data1));
    }

    /**
     * Rotation is set with the same BUSY-then-refresh handling as the print calls.
     */
    @Override
    public void rotatePrint(int station, int rotation) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.RotatePrint(station, rotation));

    }

    /**
     * Bitmap, logo, transaction and validation calls skip the BUSY assignment. Otherwise they go
     * through the same return-code check.
     */
    @Override
    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
        throwJposException(m_upos.SetBitmap(bitmapNumber, station, fileName, width, alignment));
    }

    @Override
    public void setLogo(int location, String data) throws JposException {
        throwJposException(m_upos.SetLogo(location, data));
    }

    @Override
    public void transactionPrint(int station, int control) throws JposException {
        throwJposException(m_upos.TransactionPrint(station, control));
    }

    @Override
    public void validateData(int station, String data) throws JposException {
        throwJposException(m_upos.ValidateData(station, data));
    }

    public void addDirectIOListener(DirectIOListener dl) {

    }

    public void executeDirectIOEvent() {

    }

    public void removeDirectIOListener(DirectIOListener dl) {

    }

    /**
     * contains uses equals, so registering the same listener twice leaves a single entry, which is
     * notified once per event.
     */
    public void addErrorListener(ErrorListener el) {
        if (!m_ErrorListeners.contains(el)) {
            m_ErrorListeners.add(el);
        }
    }

    /**
     * Builds one ErrorEvent from the long arguments, each cast to int, and delivers it to each
     * listener in registration order. A listener that throws stops delivery to the ones after it.
     */
    public void executeErrorListeners(long code, long extcode, long locus, long response) {
        ErrorEvent theEvent = new ErrorEvent(this, (int) code, (int) extcode, (int) locus, (int) response);
        for (ErrorListener el : m_ErrorListeners) {
            el.errorOccurred(theEvent);
        }
    }

    /**
     * ArrayList.remove drops the first equal element, and the add method never stores more than
     * one.
     */
    public void removeErrorListener(ErrorListener el) {
        if (m_ErrorListeners.contains(el)) {
            m_ErrorListeners.remove(el);
        }
    }

    public void addOutputCompleteListener(OutputCompleteListener ol) {
        if (!m_OutputCompleteListeners.contains(ol)) {
            m_OutputCompleteListeners.add(ol);
        }
    }

    /**
     * Wraps the output id in one event, shared by all listeners, after narrowing it to int.
     */
    public void executeOutputCompleteListeners(long outputid) {
        OutputCompleteEvent theEvent = new OutputCompleteEvent(this, (int) outputid);
        for (OutputCompleteListener ol : m_OutputCompleteListeners) {
            ol.outputCompleteOccurred(theEvent);
        }
    }

    public void removeOutputCompleteListener(OutputCompleteListener ol) {
        if (m_OutputCompleteListeners.contains(ol)) {
            m_OutputCompleteListeners.remove(ol);
        }
    }

    public void addStatusUpdateListener(StatusUpdateListener sl) {
        if (!m_StatusUpdateListeners.contains(sl)) {
            m_StatusUpdateListeners.add(sl);
        }
    }

    /**
     * Status values arrive as long and are narrowed to int before a single StatusUpdateEvent is
     * shared by every listener.
     */
    public void executeStatusUpdateListeners(long status) {
        StatusUpdateEvent theEvent = new StatusUpdateEvent(this, (int) status);
        for (StatusUpdateListener sl : m_StatusUpdateListeners) {
            sl.statusUpdateOccurred(theEvent);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener sl) {
        if (m_StatusUpdateListeners.contains(sl)) {
            m_StatusUpdateListeners.remove(sl);
        }
    }

    /**
     * Returns the native service description string. Unlike the checked getters it ignores the
     * return code, never throws and leaves the cached state unchanged.
     */
    public String getDeviceControlDescription() {
        String[] sValue = new String[1];
        m_upos.GetDeviceServiceDescription(sValue);
        return sValue[0];
    }

    /**
     * Convenience open with no event callbacks. It passes null to the full open, which forwards it
     * to the base class.
     */
    public void open(String logicalName) throws JposException {
        open(logicalName, null);
    }

    @Override
    public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor) throws JposException {
        throwJposException(m_upos.DrawRuledLine(station, positionList, lineDirection, lineWidth, lineStyle, lineColor));
    }

    /**
     * Sends the byte array together with its length. A null array throws NullPointerException
     * before the native call, and BUSY is set first as for the other print calls.
     */
    @Override
    public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.PrintMemoryBitmap(station, data, data.length, type, width, alignment));
    }

    @Override
    public String getPageModeArea() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetPageModeArea(value));
        return value[0];
    }

    @Override
    public int getPageModeDescriptor() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetPageModeDescriptor(value));
        return (int) value[0];
    }

    @Override
    public int getPageModeHorizontalPosition() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetPageModeHorizontalPosition(value));
        return (int) value[0];
    }

    @Override
    public void setPageModeHorizontalPosition(int horizontalPosition) throws JposException {
        throwJposException(m_upos.SetPageModeHorizontalPosition(horizontalPosition));
    }

    @Override
    public String getPageModePrintArea() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetPageModePrintArea(value));
        return value[0];
    }

    @Override
    public void setPageModePrintArea(String printArea) throws JposException {
        throwJposException(m_upos.SetPageModePrintArea(printArea));
    }

    @Override
    public int getPageModePrintDirection() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetPageModePrintDirection(value));
        return (int) value[0];
    }

    @Override
    public void setPageModePrintDirection(int printDirection) throws JposException {
        throwJposException(m_upos.SetPageModePrintDirection(printDirection));
    }

    /**
     * The page-mode station getter and setter also mark the service BUSY before the native call,
     * unlike the other page-mode properties.
     */
    @Override
    public int getPageModeStation() throws JposException {
        long[] lPageModeStation = new long[1];
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.GetPageModeStation(lPageModeStation));
        return (int) lPageModeStation[0];
    }

    @Override
    public void setPageModeStation(int station) throws JposException {
        state = JposConst.JPOS_S_BUSY;
        throwJposException(m_upos.SetPageModeStation(station));
    }

    @Override
    public int getPageModeVerticalPosition() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetPageModeVerticalPosition(value));
        return (int) value[0];
    }

    @Override
    public void setPageModeVerticalPosition(int verticalPosition) throws JposException {
        throwJposException(m_upos.SetPageModeVerticalPosition(verticalPosition));
    }

    @Override
    public void clearPrintArea() throws JposException {
        throwJposException(m_upos.ClearPrintArea());
    }

    /**
     * Writes the native comparison results back into the caller's array. The native buffer is
     * sized to result.length, so the caller decides how many slots are filled.
     */
    @Override
    public void compareFirmwareVersion(String version, int[] result) throws JposException {
        // The native buffer is as long as the caller's array, and each long is cast back to int.
        // For a one-slot array holding -1 from the native side, result[0] becomes -1.
        long[] lValue = new long[result.length];
        throwJposException(m_upos.CompareFirmwareVersion(version, lValue));
        for (int i = 0; i < result.length; ++i) {
            result[i] = (int) lValue[i];
        }
    }

    @Override
    public void pageModePrint(int command) throws JposException {
        throwJposException(m_upos.PageModePrint(command));
    }

    @Override
    public void updateFirmware(String fileName) throws JposException {
        throwJposException(m_upos.UpdateFirmware(fileName));
    }

    @Override
    public void resetStatistics(String statistics) throws JposException {
        throwJposException(m_upos.ResetStatistics(statistics));
    }

    /**
     * The caller's array is handed to the native side unchanged, so the statistics text is written
     * into the caller's own first slot.
     */
    @Override
    public void retrieveStatistics(String[] statistics) throws JposException {
        throwJposException(m_upos.RetrieveStatistics(statistics));
    }

    @Override
    public void updateStatistics(String statistics) throws JposException {
        throwJposException(m_upos.UpdateStatistics(statistics));
    }

    @Override
    public boolean getMapCharacterSet() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetMapCharacterSet(value));
        return value[0];
    }

    @Override
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        throwJposException(m_upos.SetMapCharacterSet(mapCharacterSet));
    }

    @Override
    public String getRecBitmapRotationList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetRecBitmapRotationList(value));
        return value[0];
    }

    @Override
    public String getSlpBitmapRotationList() throws JposException {
        String[] value = new String[1];
        throwJposException(m_upos.GetSlpBitmapRotationList(value));
        return value[0];
    }

    @Override
    public int getCartridgeNotify() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetCartridgeNotify(value));
        return (int) value[0];
    }

    @Override
    public void setCartridgeNotify(int cartridgeNotify) throws JposException {
        throwJposException(m_upos.SetCartridgeNotify(cartridgeNotify));
    }

    @Override
    public int getJrnCartridgeState() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetJrnCartridgeState(value));
        return (int) value[0];
    }

    @Override
    public int getJrnCurrentCartridge() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetJrnCurrentCartridge(value));
        return (int) value[0];
    }

    @Override
    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        throwJposException(m_upos.SetJrnCurrentCartridge(cartridge));
    }

    @Override
    public int getRecCartridgeState() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecCartridgeState(value));
        return (int) value[0];
    }

    @Override
    public int getRecCurrentCartridge() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetRecCurrentCartridge(value));
        return (int) value[0];
    }

    @Override
    public void setRecCurrentCartridge(int cartridge) throws JposException {
        throwJposException(m_upos.SetRecCurrentCartridge(cartridge));
    }

    @Override
    public int getSlpCartridgeState() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpCartridgeState(value));
        return (int) value[0];
    }

    @Override
    public int getSlpCurrentCartridge() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpCurrentCartridge(value));
        return (int) value[0];
    }

    @Override
    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        throwJposException(m_upos.SetSlpCurrentCartridge(cartridge));
    }

    @Override
    public int getSlpPrintSide() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetSlpPrintSide(value));
        return (int) value[0];
    }

    @Override
    public void changePrintSide(int side) throws JposException {
        throwJposException(m_upos.ChangePrintSide(side));
    }

    @Override
    public void markFeed(int markFeedType) throws JposException {
        throwJposException(m_upos.MarkFeed(markFeedType));
    }

    @Override
    public int getPowerNotify() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetPowerNotify(value));
        return (int) value[0];
    }

    @Override
    public void setPowerNotify(int powerNotify) throws JposException {
        throwJposException(m_upos.SetPowerNotify(powerNotify));
    }

    @Override
    public int getPowerState() throws JposException {
        long[] value = new long[1];
        throwJposException(m_upos.GetPowerState(value));
        return (int) value[0];
    }

    @Override
    public boolean getAsyncMode() throws JposException {
        boolean[] value = new boolean[1];
        throwJposException(m_upos.GetAsyncMode(value));
        return value[0];
    }

    /**
     * Capability getters return the native answer directly. They skip the return-code check and
     * the state refresh, so they never throw from the native layer.
     */
    @Override
    public boolean getCapConcurrentJrnRec() throws JposException {
        return m_upos.CapConcurrentJrnRec();
    }

    @Override
    public boolean getCapConcurrentJrnSlp() throws JposException {
        return m_upos.CapConcurrentJrnSlp();
    }

    @Override
    public boolean getCapConcurrentRecSlp() throws JposException {
        return m_upos.CapConcurrentRecSlp();
    }

    @Override
    public boolean getCapCoverSensor() throws JposException {
        return m_upos.CapCoverSensor();
    }

    @Override
    public boolean getCapJrn2Color() throws JposException {
        return m_upos.CapJrn2Color();
    }

    @Override
    public boolean getCapJrnBold() throws JposException {
        return m_upos.CapJrnBold();
    }

    @Override
    public boolean getCapJrnDhigh() throws JposException {
        return m_upos.CapJrnDhigh();
    }

    @Override
    public boolean getCapJrnDwide() throws JposException {
        return m_upos.CapJrnDwide();
    }

    @Override
    public boolean getCapJrnDwideDhigh() throws JposException {
        return m_upos.CapJrnDwideDhigh();
    }

    @Override
    public boolean getCapJrnEmptySensor() throws JposException {
        return m_upos.CapJrnEmptySensor();
    }

    @Override
    public boolean getCapJrnItalic() throws JposException {
        return m_upos.CapJrnItalic();
    }

    @Override
    public boolean getCapJrnNearEndSensor() throws JposException {
        return m_upos.CapJrnNearEndSensor();
    }

    @Override
    public boolean getCapJrnPresent() throws JposException {
        return m_upos.CapJrnPresent();
    }

    @Override
    public boolean getCapJrnUnderline() throws JposException {
        return m_upos.CapJrnUnderline();
    }

    @Override
    public boolean getCapRec2Color() throws JposException {
        return m_upos.CapRec2Color();
    }

    @Override
    public boolean getCapRecBarCode() throws JposException {
        return m_upos.CapRecBarCode();
    }

    @Override
    public boolean getCapRecBitmap() throws JposException {
        return m_upos.CapRecBitmap();
    }

    @Override
    public boolean getCapRecBold() throws JposException {
        return m_upos.CapRecBold();
    }

    @Override
    public boolean getCapRecDhigh() throws JposException {
        return m_upos.CapRecDhigh();
    }

    @Override
    public boolean getCapRecDwide() throws JposException {
        return m_upos.CapRecDwide();
    }

    @Override
    public boolean getCapRecDwideDhigh() throws JposException {
        return m_upos.CapRecDwideDhigh();
    }

    @Override
    public boolean getCapRecEmptySensor() throws JposException {
        return m_upos.CapRecEmptySensor();
    }

    @Override
    public boolean getCapRecItalic() throws JposException {
        return m_upos.CapRecItalic();
    }

    @Override
    public boolean getCapRecLeft90() throws JposException {
        return m_upos.CapRecLeft90();
    }

    @Override
    public boolean getCapRecNearEndSensor() throws JposException {
        return m_upos.CapRecNearEndSensor();
    }

    @Override
    public boolean getCapRecPapercut() throws JposException {
        return m_upos.CapRecPapercut();
    }

    @Override
    public boolean getCapRecPresent() throws JposException {
        return m_upos.CapRecPresent();
    }

    @Override
    public boolean getCapRecRight90() throws JposException {
        return m_upos.CapRecRight90();
    }

    @Override
    public boolean getCapRecRotate180() throws JposException {
        return m_upos.CapRecRotate180();
    }

    @Override
    public boolean getCapRecStamp() throws JposException {
        return m_upos.CapRecStamp();
    }

    @Override
    public boolean getCapRecUnderline() throws JposException {
        return m_upos.CapRecUnderline();
    }

    @Override
    public boolean getCapSlp2Color() throws JposException {
        return m_upos.CapSlp2Color();
    }

    @Override
    public boolean getCapSlpBarCode() throws JposException {
        return m_upos.CapSlpBarCode();
    }

    @Override
    public boolean getCapSlpBitmap() throws JposException {
        return m_upos.CapSlpBitmap();
    }

    @Override
    public boolean getCapSlpBold() throws JposException {
        return m_upos.CapSlpBold();
    }

    @Override
    public boolean getCapSlpDhigh() throws JposException {
        return m_upos.CapSlpDhigh();
    }

    @Override
    public boolean getCapSlpDwide() throws JposException {
        return m_upos.CapSlpDwide();
    }

    @Override
    public boolean getCapSlpDwideDhigh() throws JposException {
        return m_upos.CapSlpDwideDhigh();
    }

    @Override
    public boolean getCapSlpEmptySensor() throws JposException {
        return m_upos.CapSlpEmptySensor();
    }

    @Override
    public boolean getCapSlpFullslip() throws JposException {
        return m_upos.CapSlpFullslip();
    }

    @Override
    public boolean getCapSlpItalic() throws JposException {
        return m_upos.CapSlpItalic();
    }

    @Override
    public boolean getCapSlpLeft90() throws JposException {
        return m_upos.CapSlpLeft90();
    }

    @Override
    public boolean getCapSlpNearEndSensor() throws JposException {
        return m_upos.CapSlpNearEndSensor();
    }

    @Override
    public boolean getCapSlpPresent() throws JposException {
        return m_upos.CapSlpPresent();
    }

    @Override
    public boolean getCapSlpRight90() throws JposException {
        return m_upos.CapSlpRight90();
    }

    @Override
    public boolean getCapSlpRotate180() throws JposException {
        return m_upos.CapSlpRotate180();
    }

    @Override
    public boolean getCapSlpUnderline() throws JposException {
        return m_upos.CapSlpUnderline();
    }

    @Override
    public boolean getCapTransaction() throws JposException {
        return m_upos.CapTransaction();
    }

    @Override
    public boolean getCapSlpBothSidesPrint() throws JposException {
        return m_upos.CapSlpBothSidesPrint();
    }

    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        return m_upos.CapCompareFirmwareVersion();
    }

    @Override
    public boolean getCapConcurrentPageMode() throws JposException {
        return m_upos.CapConcurrentPageMode();
    }

    @Override
    public boolean getCapRecPageMode() throws JposException {
        return m_upos.CapRecPageMode();
    }

    @Override
    public boolean getCapSlpPageMode() throws JposException {
        return m_upos.CapSlpPageMode();
    }

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        return m_upos.CapUpdateFirmware();
    }

    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        return m_upos.CapStatisticsReporting();
    }

    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        return m_upos.CapUpdateStatistics();
    }

    @Override
    public boolean getCapMapCharacterSet() throws JposException {
        return m_upos.CapMapCharacterSet();
    }

    /**
     * Integer capabilities come back as long and are narrowed to int.
     */
    @Override
    public int getCapRecRuledLine() throws JposException {
        return (int) m_upos.CapRecRuledLine();
    }

    @Override
    public int getCapSlpRuledLine() throws JposException {
        return (int) m_upos.CapSlpRuledLine();
    }

    @Override
    public int getCapCharacterSet() throws JposException {
        return (int) m_upos.CapCharacterSet();
    }

    @Override
    public int getCapJrnCartridgeSensor() throws JposException {
        return (int) m_upos.CapJrnCartridgeSensor();
    }

    @Override
    public int getCapJrnColor() throws JposException {
        return (int) m_upos.CapJrnColor();
    }

    @Override
    public int getCapRecCartridgeSensor() throws JposException {
        return (int) m_upos.CapRecCartridgeSensor();
    }

    @Override
    public int getCapRecColor() throws JposException {
        return (int) m_upos.CapRecColor();
    }

    @Override
    public int getCapRecMarkFeed() throws JposException {
        return (int) m_upos.CapRecMarkFeed();
    }

    @Override
    public int getCapSlpCartridgeSensor() throws JposException {
        return (int) m_upos.CapSlpCartridgeSensor();
    }

    @Override
    public int getCapSlpColor() throws JposException {
        return (int) m_upos.CapSlpColor();
    }

    @Override
    public int getCapPowerReporting() throws JposException {
        return (int) m_upos.CapPowerReporting();
    }

    /**
     * Returns the version identifier built into the Java layer, with no native call.
     */
    public String getMTJPOSJarVersion() {
        return Version.VersionIdentifier;
    }

    /**
     * Queries the native library version through directIO command 601 with an empty payload. The
     * slot starts as "", so a successful call that writes nothing returns "".
     */
    public String getJPOSDllVersion() {
        String[] values = new String[1];
        values[0] = "";
        byte[] payload = "".getBytes();
        String JPOSDllVersion = "value not available";
        try {
            directIO(601L, values, payload);
            JPOSDllVersion = values[0];
        } catch (JposException ex) {
            Logger.getLogger(MTPOSPrinter.class.getName()).
                    log(Level.WARNING, "Couldnt retrieve JPOSDllVersion via DirectIO", ex);
        }
        return JPOSDllVersion;
    }

}
