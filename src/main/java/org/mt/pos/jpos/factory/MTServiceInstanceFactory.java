package org.mt.pos.jpos.factory;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * The factory that the JavaPOS loader creates for an entry of jpos.xml. It creates the service
 * class that the entry names.
 */
public class MTServiceInstanceFactory implements JposServiceInstanceFactory {

    /**
     * Creates the service named by the entry's serviceClass property. Fails with JPOS_E_NOSERVICE
     * when the entry names no class, or one that can't be created as a service instance.
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        // A null value becomes the class name "null" through String.valueOf, so the lookup below
        // fails and is reported as JPOS_E_NOSERVICE.
        Object serviceClass = entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);
        try {
            // The class needs a reachable no-argument constructor; a class that is not a
            // JposServiceInstance fails the cast and gets the same error.
            return (JposServiceInstance) Class.forName(String.valueOf(serviceClass)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                    "Could not create service " + serviceClass + " for " + logicalName, ex);
        }
    }
}
