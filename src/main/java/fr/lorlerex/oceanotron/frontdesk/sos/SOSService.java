/*
 * Serves SOS requests through the inherited JAX-RS service, with SOSWorker as its worker class,
 * and restarts its instances when an OceanotronReloadEvent arrives. A static block sets the
 * configuration directory once, when the class loads, from a JNDI entry or else from the user's
 * home. The constructor registers the instance on the event bus. onEvent raises the shared
 * isReloading flag while the restart process runs, and treatIncomingRequest answers each request
 * with a wait message until the flag drops again.
 */
package fr.lorlerex.oceanotron.frontdesk.sos;

import com.sun.jersey.spi.resource.Singleton;

import fr.lorlerex.oceanotron.events.OceanotronReloadEvent;

import java.io.File;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.constellation.configuration.ConfigDirectory;
import org.constellation.sos.ws.rs.SOService;
import org.constellation.ws.CstlServiceException;
import org.geotoolkit.process.ProcessDescriptor;
import org.geotoolkit.process.ProcessException;
import org.geotoolkit.process.ProcessFinder;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.util.NoSuchIdentifierException;

/**
 * SOS JAX-RS Service.
 *
 */
@Path("{serviceId}")
@Singleton
public class SOSService extends SOService implements EventSubscriber<OceanotronReloadEvent> {
    
    static {
        /**
         * Retrieves the path of a Oceanotron folder specified into the
         * context web.xml (by default $USER_HOME$/oceanotron)
         */
        String warDefinedPath = null;
        // Any lookup failure, such as a missing entry or no naming context outside a container, is
        // only logged; warDefinedPath then stays null, so the home fallback applies.
        try {
            Context ctx = new InitialContext();
            warDefinedPath = (String) ctx.lookup("java:comp/env/oceanotron.base.dir");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while retrieving oceanotron.base.dir property", e);
        }

        final File oceanotronDir;
        if (warDefinedPath == null) {
            String home = System.getProperty("user.home");
            // For example, with user.home set to "/home/ops", the directory becomes
            // "/home/ops/oceanotron".
            oceanotronDir = new File(home, "oceanotron");
            LOGGER.log(Level.INFO, "Using home defined config location:{0}", oceanotronDir.getPath());
        } else {
            oceanotronDir = new File(warDefinedPath);
            LOGGER.log(Level.INFO, "Using war defined config location:{0}", warDefinedPath);
        }

        // Because this runs in the static initializer, the directory is set before the first
        // instance is constructed.
        ConfigDirectory.setConfigDirectory(oceanotronDir);
    }
    
    public SOSService() throws CstlServiceException {
        // Subscribing here ties onEvent to this instance; the Singleton annotation makes Jersey
        // keep one instance for the application.
        EventBus.subscribe(OceanotronReloadEvent.class, this);
    }

    @Override
    protected Class getWorkerClass() {
        return SOSWorker.class;
    }

    @Override
    public void onEvent(final OceanotronReloadEvent t) {
        try {
            // Set before the restart starts, so requests that arrive meanwhile get the wait
            // message instead of being passed on.
            isReloading = true;
            LOGGER.info("refreshing the workers");
           
            try {
                final ProcessDescriptor desc = ProcessFinder.getProcessDescriptor("constellation",  "service.restart");
                final ParameterValueGroup inputs = desc.getInputDescriptor().createValue();
                inputs.parameter("service_type").setValue("SOS");
                inputs.parameter("identifier").setValue("");
                inputs.parameter("close").setValue(true);
                inputs.parameter("serviceDirectory").setValue(getServiceDirectory());
                final org.geotoolkit.process.Process proc = desc.createProcess(inputs);
                proc.call();
                LOGGER.info("Success: instances succefully restarted");
            } catch (NoSuchIdentifierException ex) {
                LOGGER.log(Level.WARNING, "Error: unable to start the instance : {0}", ex.getMessage());
            } catch (ProcessException ex) {
                LOGGER.log(Level.WARNING, "Error: unable to start the instance : {0}", ex.getMessage());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        } finally {
            // Cleared in finally, so a failed restart or any exception does not leave the service
            // answering only with the wait message.
            isReloading = false;
        }
    }

    /**
     * volatile so that a change made on the event thread is seen by the request threads that read
     * it in treatIncomingRequest.
     */
    private volatile boolean isReloading = false;

    @Override
    public Response treatIncomingRequest(Object objectRequest) {
        if (isReloading) {
            // Replies with HTTP 200 and plain text rather than an error status.
            return Response.ok("SOS FrontDesk reloading - please wait").build();
        } 
        
        return super.treatIncomingRequest(objectRequest);
    }
}
