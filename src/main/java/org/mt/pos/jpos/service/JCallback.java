package org.mt.pos.jpos.service;

import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * The object through which the native driver raises the printer's events. Each event reaches the
 * listeners added to the service and, where the service was opened by a control, that control's.
 */
public class JCallback {

    private final MTPOSPrinter m_printer;

    /**
     * Creates the callback that raises events on the given service.
     */
    public JCallback(MTPOSPrinter printer) {
        m_printer = printer;
    }

    /**
     * Raises an error event with the given JposConst code, extended code, locus and response.
     */
    public void fireErrorEvent(long code, long extcode, long locus, long response) {
        // The service's own listeners hear each event first, then the control's callbacks if there
        // are any.
        m_printer.executeErrorListeners(code, extcode, locus, response);
        // Read anew on each event, so nothing reaches the control once deleteInstance has cleared
        // the callbacks.
        EventCallbacks cb = m_printer.getEventCallbacks();
        if (cb != null) {
            // The source comes from the control's callbacks, so its listeners see the control;
            // each long is narrowed to int, losing bits above 32.
            cb.fireErrorEvent(new ErrorEvent(cb.getEventSource(), (int) code, (int) extcode, (int) locus, (int) response));
        }
    }

    /**
     * Raises an output-complete event for the output with the given OutputID.
     */
    public void fireOutputCompleteEvent(long outputid) {
        m_printer.executeOutputCompleteListeners(outputid);
        EventCallbacks cb = m_printer.getEventCallbacks();
        if (cb != null) {
            cb.fireOutputCompleteEvent(new OutputCompleteEvent(cb.getEventSource(), (int) outputid));
        }
    }

    /**
     * Raises a status-update event with the given status.
     */
    public void fireStatusUpdateEvent(long status) {
        m_printer.executeStatusUpdateListeners(status);
        EventCallbacks cb = m_printer.getEventCallbacks();
        if (cb != null) {
            cb.fireStatusUpdateEvent(new StatusUpdateEvent(cb.getEventSource(), (int) status));
        }
    }
}
