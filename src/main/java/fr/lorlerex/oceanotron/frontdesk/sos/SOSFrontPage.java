package fr.lorlerex.oceanotron.frontdesk.sos;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.geotoolkit.util.FileUtilities;

/**
 * Wrap a page describing the Oceanotron Services.
 */
@Path("")
public class SOSFrontPage {
    /**
     * Returns the welcome HTML page.
     */
    @GET
    @Produces(MediaType.TEXT_HTML)
    public String getWelcomePage() throws IOException {
        // welcome.html is read from this class's package on the classpath each time the page is
        // requested.
        return FileUtilities.getStringFromStream(getClass().getResourceAsStream("welcome.html"));
    }
    
}
