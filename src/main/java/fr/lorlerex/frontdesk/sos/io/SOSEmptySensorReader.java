/*
 * Sensor reader that describes no sensors: it lists no names, and every describe request fails
 * with an operation-not-supported error aimed at the "request" parameter.
 */
package fr.lorlerex.frontdesk.sos.io;

import java.util.ArrayList;
import java.util.Collection;

import org.constellation.sos.io.SensorReader;
import org.constellation.ws.CstlServiceException;
import org.geotoolkit.ows.xml.OWSExceptionCode;
import org.geotoolkit.sml.xml.AbstractSensorML;

public class SOSEmptySensorReader implements SensorReader {

    @Override
    public AbstractSensorML getSensor(String sensorID) throws CstlServiceException {
        throw new CstlServiceException("The operation describeSensor is not supported", OWSExceptionCode.OPERATION_NOT_SUPPORTED, "request");
    }

    @Override
    public Collection<String> getSensorNames() throws CstlServiceException {
        // Each call returns a new empty list, so callers share no state.
        return new ArrayList<String>();
    }

    @Override
    public String getInfos() {
        return "Ocenotron Empty SML Reader 1.3.6";
    }

    @Override
    public void removeFromCache(String sensor) {}

    @Override
    public void destroy() {}

    
}
