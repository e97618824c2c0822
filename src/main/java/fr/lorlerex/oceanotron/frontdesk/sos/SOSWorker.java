package fr.lorlerex.oceanotron.frontdesk.sos;

import java.io.File;

import org.constellation.sos.ws.AbstractSOSWorker;
import org.constellation.ws.CstlServiceException;

/**
 * The SOS worker of one service instance, configured from its folder under the service directory.
 */
public class SOSWorker extends AbstractSOSWorker {

    public SOSWorker(final String id, final File serviceDirectory) throws CstlServiceException {
        super(id, serviceDirectory);
    }
}
