package org.mt.pos.jpos.factory;

import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;

/**
 * Base class of the device services. It keeps what every service shares: the cached device state
 * and enabled flag, and the logical name and event callbacks that the service was opened with.
 */
public class MTDeviceService implements JposServiceInstance {

    /** The cached device state, one of the JposConst.JPOS_S_* values. */
    protected int state = JposConst.JPOS_S_CLOSED;
    /** The cached DeviceEnabled property. */
    protected boolean deviceEnabled;
    /** The logical name that the service was opened with. */
    protected String logicalName;
    /** The control's callbacks that events are fired through, or null when opened without them. */
    protected EventCallbacks eventCallbacks;

    /**
     * Records the logical name and the callbacks of the control that opens the service.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {
        this.logicalName = logicalName;
        // May be null; JCallback then raises events only to the service's own listeners.
        this.eventCallbacks = cb;
    }

    /**
     * Returns the callbacks recorded by open, or null when the service was opened without them.
     */
    public EventCallbacks getEventCallbacks() {
        // JCallback reads this on every event, so events reach the control only between open and
        // deleteInstance.
        return eventCallbacks;
    }

    /**
     * Called by the JavaPOS loader when the control lets the service go. The control's callbacks
     * are dropped, so no event reaches a control that no longer holds this service.
     */
    public void deleteInstance() throws JposException {
        // Only the callbacks are dropped; logicalName and the cached state stay as they were.
        eventCallbacks = null;
    }
}
