/*
 * JAX-RS provider that serializes any object whose class carries @XmlRootElement, using a
 * marshaller borrowed from the shared SOS pool. For a media type with subtype "json", JAXB output
 * goes through Jettison's mapped stream writer, which replaces each namespace with the prefix from
 * the table. Any other accepted type gets plain XML marshalled straight to the response stream.
 * The marshaller goes back to the pool whether marshalling succeeds or fails.
 */
package fr.lorlerex.oceanotron.frontdesk.sos;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;
import org.geotoolkit.sos.xml.SOSMarshallerPool;

/**
 * Writes the SOS answers (JAXB root objects) as XML, or as JSON through Jettison's mapped
 * convention.
 */
@Provider
@Produces({"text/xml", "application/xml", "application/json"})
public class SOSResponseWriter implements MessageBodyWriter<Object> {

    /**
     * JSON prefix of every namespace the SOS answers use.
     */
    public static final Map<String, String> XML_TO_JSON_NAMESPACES = Map.of(
            "http://www.opengis.net/gml", "gml",
            "http://www.opengis.net/om/1.0", "om",
            "http://www.opengis.net/swe/1.0.1", "swe",
            "http://www.opengis.net/sampling/1.0", "sa",
            "http://www.opengis.net/sensorML/1.0.1", "sml",
            "http://www.opengis.net/sos/1.0", "sos",
            "http://www.opengis.net/ows/1.1", "ows",
            "http://www.w3.org/1999/xlink", "xlink",
            "http://www.w3.org/2001/XMLSchema-instance", "xsi");

    @Override
    public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        // Only JAXB root classes are accepted. Objects of other types are not claimed by this
        // writer.
        return type.isAnnotationPresent(XmlRootElement.class);
    }

    @Override
    public long getSize(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        // -1 tells JAX-RS the length is unknown, since the body is only produced while it is being
        // marshalled.
        return -1;
    }

    @Override
    public void writeTo(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, Object> httpHeaders, final OutputStream out) throws IOException {
        final SOSMarshallerPool pool = SOSMarshallerPool.getInstance();
        Marshaller m = null;
        try {
            m = pool.acquireMarshaller();
            // The choice is made by subtype alone, so application/json takes the JSON path while
            // text/xml and application/xml both get XML.
            if ("json".equals(mediaType.getSubtype())) {
                final Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                final MappedNamespaceConvention con = new MappedNamespaceConvention(new Configuration(XML_TO_JSON_NAMESPACES));
                m.marshal(t, new MappedXMLStreamWriter(con, writer));
                // The UTF-8 writer buffers characters in front of the response stream. Flushing
                // pushes them out without closing the stream.
                writer.flush();
            } else {
                m.marshal(t, out);
            }
        } catch (JAXBException ex) {
            // JAXB failures are wrapped so that only the IOException the interface declares leaves
            // the method.
            throw new IOException(ex);
        } finally {
            // m stays null when acquiring fails, so only a marshaller that was actually taken is
            // released.
            if (m != null) {
                pool.release(m);
            }
        }
    }
}
