package org.mt.pos.jpos.service.directio;

import jpos.JposException;

import org.mt.pos.jpos.service.MTPOSPrinter;

/**
 * A directIO command wrapper: it carries a directIO command number and its payload, sends them to
 * the printer and keeps the printer's reply for its caller.
 */
public class BaseDirectIO {

    private final long m_command;
    private final byte[] m_payload;
    private String m_reply;

    /**
     * Creates the wrapper for one directIO command and the bytes sent with it.
     */
    public BaseDirectIO(long command, byte[] payload) {
        m_command = command;
        // The array is kept, not copied, so later changes to it are what callDirectIO sends.
        m_payload = payload;
    }

    /**
     * Sends the command and its payload through the printer's directIO and keeps the reply.
     */
    public void callDirectIO(MTPOSPrinter printer) throws JposException {
        // One slot that directIO fills with the reply text.
        String[] reply = new String[1];
        printer.directIO(m_command, reply, m_payload);
        // Set only after directIO returns; a throwing call leaves the earlier reply in place.
        m_reply = reply[0];
    }

    /**
     * Returns the reply of the last callDirectIO, or null before one succeeded.
     */
    public String getReply() {
        return m_reply;
    }
}
