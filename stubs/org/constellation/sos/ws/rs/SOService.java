// Stand-in for the SOS host library (org.constellation), written for this project: the JAX-RS resource running SOS requests on the workers.
package org.constellation.sos.ws.rs;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.constellation.configuration.ConfigDirectory;
import org.constellation.ws.CstlServiceException;
import org.constellation.ws.KvpRequest;
import org.constellation.ws.WorkerRegistry;
import org.geotoolkit.ows.xml.ExceptionReport;
import org.geotoolkit.ows.xml.OWSExceptionCode;

public abstract class SOService {

    protected static final Logger LOGGER = Logger.getLogger("org.constellation.sos.ws.rs");

    protected SOService() {
        WorkerRegistry.registerWorkerClass("SOS", getWorkerClass());
    }

    protected abstract Class getWorkerClass();

    protected File getServiceDirectory() {
        return new File(ConfigDirectory.getConfigDirectory(), "SOS");
    }

    @GET
    public Response doGet(@PathParam("serviceId") final String serviceId, @Context final UriInfo uriInfo) {
        final Map<String, String> parameters = new HashMap<>();
        for (final Map.Entry<String, List<String>> entry : uriInfo.getQueryParameters().entrySet()) {
            parameters.put(entry.getKey(), entry.getValue().get(0));
        }
        return treatIncomingRequest(new KvpRequest(serviceId, parameters, uriInfo.getAbsolutePath().toString()));
    }

    public Response treatIncomingRequest(final Object objectRequest) {
        final KvpRequest request = (KvpRequest) objectRequest;
        final String version = Objects.requireNonNullElse(request.getParameter("version"), "1.0.0");
        try {
            final Object result = WorkerRegistry.getWorker("SOS", request.getServiceId(), getServiceDirectory()).treat(request);
            if (result instanceof String) {
                return Response.ok(result, MediaType.TEXT_PLAIN).build();
            }
            if (result instanceof File file) {
                return Response.ok(file, file.getName().endsWith(".zip") ? "application/zip" : "application/netcdf").build();
            }
            final boolean json = "application/json".equals(request.getParameter("responseFormat"));
            return Response.ok(result, json ? MediaType.APPLICATION_JSON : MediaType.TEXT_XML).build();
        } catch (CstlServiceException ex) {
            LOGGER.log(Level.INFO, ex.getMessage());
            return report(ex.getMessage(), ex.getExceptionCode(), ex.getLocator(), version);
        } catch (RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Error while treating the request", ex);
            return report(ex.getMessage(), OWSExceptionCode.NO_APPLICABLE_CODE, null, version);
        }
    }

    private static Response report(final String message, final OWSExceptionCode code, final String locator, final String version) {
        return Response.ok(new ExceptionReport(message, code.value(), locator, version), MediaType.TEXT_XML).build();
    }
}
