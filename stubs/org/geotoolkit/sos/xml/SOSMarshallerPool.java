// Stand-in for the host's XML library (org.geotoolkit), written for this project: one JAXB context over the SOS documents and a pool of (un)marshallers.
package org.geotoolkit.sos.xml;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.geotoolkit.observation.xml.ObservationCollectionType;
import org.geotoolkit.ows.xml.ExceptionReport;
import org.geotoolkit.sampling.xml.FeatureCollectionType;
import org.geotoolkit.sampling.xml.SamplingCurveType;
import org.geotoolkit.sampling.xml.SamplingPointType;
import org.geotoolkit.sml.xml.SensorML;

public final class SOSMarshallerPool {

    private static final SOSMarshallerPool INSTANCE = new SOSMarshallerPool();

    private final JAXBContext context;
    private final Queue<Marshaller> marshallers = new ConcurrentLinkedQueue<>();

    private SOSMarshallerPool() {
        try {
            context = JAXBContext.newInstance(Capabilities.class, ObservationCollectionType.class, FeatureCollectionType.class,
                    SensorML.class, ExceptionReport.class, SamplingPointType.class, SamplingCurveType.class);
        } catch (JAXBException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static SOSMarshallerPool getInstance() {
        return INSTANCE;
    }

    /**
     * release only queues the marshaller and keeps any properties its last user set for the next
     * acquire, while Apache SIS's MarshallerPool.recycle restores the pool's default properties
     * first.
     */
    public Marshaller acquireMarshaller() throws JAXBException {
        final Marshaller pooled = marshallers.poll();
        if (pooled != null) {
            return pooled;
        }
        final Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        return m;
    }

    public void release(final Marshaller m) {
        marshallers.add(m);
    }
}
