/*
 * Serves SensorML sensor descriptions keyed by procedure identifier, all built once when the
 * reader is constructed. The constructor runs init, which walks every published dataset through
 * the session manager and collects procedure identifiers from the dataset's platform list or,
 * failing that, from a full feature scan. It then merges the sensors built from them into one map,
 * which the other methods only read or clear.
 */
package fr.lorlerex.frontdesk.sos.io;

import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.constellation.metadata.io.MetadataIoException;
import org.constellation.sos.io.SensorReader;
import org.constellation.ws.CstlServiceException;
import org.geotoolkit.ows.xml.OWSExceptionCode;
import org.geotoolkit.sml.xml.AbstractSensorML;

public class SMLReader extends AbstractOceanotronReader implements SensorReader {

    /**
     * Maps each procedure identifier, either a dataset name or a dataset name plus "#" and a
     * platform code, to its sensor description.
     */
    private final Map<String, AbstractSensorML> sensors = new HashMap<String, AbstractSensorML>();

    public SMLReader() throws MetadataIoException {
        super();
        init();
    }
    
    @SuppressWarnings("unchecked")
	private void init() throws MetadataIoException {
        // The map is empty on first construction, so this returns early only if init runs again on
        // a filled reader.
        if (!sensors.isEmpty()) {
            return;
        }
        final SessionManager manager = getSessionManager();
        final PublishedDataSet[] datasets = getDataSets();
        for (PublishedDataSet dataset : datasets) {
        	long startTime = System.currentTimeMillis();
        	String datasetName = dataset.getRef();
        	List<String> procedures = new ArrayList<String>();
        	try {
        		//create an empty query
        		QueryVO query = new QueryVO(
        				new ArrayList<String>(), 
        				new ArrayList<String>(),
        				new ArrayList<String>(), 
        				new ArrayList<String>());

        		//init chain process with query
        		manager.init(query, datasetName);
        		//first try to get the platform list from the dataset metadata
        		DataSetFeatureCollectionMetadataVO metadata = manager.getDataSetFeaturesCollectionMetadatas(datasetName);
        		List<String> platforms = metadata.getPlatforms();
        		// A null or empty platform list falls through to the feature scan below; duplicate
        		// codes in this branch are each added to the list.
        		if (platforms != null && !platforms.isEmpty()) {
        			for(String plaformCode : platforms){
        				String procedure = null;
        				if (plaformCode != null) {
        					// Example: dataset "ds1" with platform code " P12 " gives procedure
        					// "ds1#P12", and a null code gives just "ds1".
        					procedure = datasetName + "#" + plaformCode.trim();
        				}else{
        					procedure = datasetName; 
        				}
        				procedures.add(procedure);
        			}
        		} else {
        			//otherwise scan every feature of the dataset
        			LOGGER.warn("Unable to get platform list for dataset:" + datasetName + " looking in all features");
        			FeatureResponseVO currentFeatureResponse = null;
        			// Pulls features one at a time until the manager reports COMPLETED, and the
        			// response that carries COMPLETED is not read as a feature; the contains check
        			// keeps each procedure once.
        			do{
        				currentFeatureResponse = manager.getNextFeatureFromChainProcess();
        				if(!Status.COMPLETED.equals(currentFeatureResponse.getStatus())){
        					AbstractFeature currentFeature = currentFeatureResponse.getFeature();
        					String plaformCode = currentFeature.getPlatformCode();
        					String procedure = null; 
        					if (plaformCode != null) {
        						procedure = datasetName + "#" + plaformCode.trim();
        					} else {
        						procedure = datasetName;
        					}
        					if (!procedures.contains(procedure)) {
        						procedures.add(procedure);
        					}
        				}
        			}while(!Status.COMPLETED.equals(currentFeatureResponse.getStatus()));
        		}
        	}catch (Exception ex) {
        		// A failure ends collection for this dataset only: the procedures gathered before
        		// it are still built below, and the loop goes on to the next dataset.
        		LOGGER.warn("Error while building sensors for dataset:" + datasetName , ex);
        	}
        	Map<String, AbstractSensorML> sensorMap = Utils.buildSensor(datasetName, procedures);
        	// Entries whose keys are already present, including ones from an earlier dataset, are
        	// overwritten.
        	sensors.putAll(sensorMap);
        	LOGGER.info("sensor:" + datasetName + " built in " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * {@inheritDoc}
     */
    public AbstractSensorML getSensor(String sensorID) throws CstlServiceException {
        // Unknown identifiers get an invalid-parameter error pointing at "procedure" instead of a
        // null result.
        if (!sensors.containsKey(sensorID)) {
            throw new CstlServiceException("this sensor is not registered in the database:" + sensorID, 
                                           OWSExceptionCode.INVALID_PARAMETER_VALUE, "procedure");
        }
        return sensors.get(sensorID);
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getSensorNames() throws CstlServiceException {
        // This is the map's live key view, not a copy, so destroy also empties any collection
        // returned earlier.
        return sensors.keySet();
    }

    /**
     * {@inheritDoc}
     */
    public String getInfos() {
        return "Oceanotron SensorML Reader 1.3.6";
    }

    @Override
    public void removeFromCache(String sensorID) {
        
    }

    @Override
    public void destroy() {
        // init runs only from the constructor, so a destroyed reader stays empty and rejects every
        // identifier.
        sensors.clear();
    }

}
