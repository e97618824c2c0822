/*
 * Builds one SOS observation offering for each published dataset. For each dataset it calls init
 * on the session manager with an empty query, then reads the dataset's metadata and turns the
 * platform codes into procedure names and the phenomena into observed properties. The session
 * manager is fetched once and reused for every dataset in the loop.
 */
package fr.lorlerex.frontdesk.sos.io;

import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.util.ArrayList;
import java.util.List;

import org.constellation.sos.io.ObservationReader;
import org.constellation.ws.CstlServiceException;
import org.geotoolkit.sos.xml.ObservationOffering;

/**
 * One offering a published dataset: its procedures ("dataset#platform") and its observed
 * properties (the phenomena's standard names).
 */
public class SOSObservationReader extends AbstractOceanotronReader implements ObservationReader {

    @Override
    public List<ObservationOffering> getObservationOfferings(final String version) throws CstlServiceException {
        final List<ObservationOffering> offerings = new ArrayList<>();
        final SessionManager manager = getSessionManager();
        for (PublishedDataSet dataset : getDataSets()) {
            final String datasetName = dataset.getRef();
            // A dataset that fails is logged and left out.
            try {
                // An empty query has no criteria and no parameter selection, so init keeps every
                // feature and every phenomenon of the dataset.
                manager.init(new QueryVO(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()), datasetName);
                final DataSetFeatureCollectionMetadataVO metadata = manager.getDataSetFeaturesCollectionMetadatas(datasetName);
                final List<String> procedures = new ArrayList<>();
                for (String platformCode : metadata.getPlatforms()) {
                    // A null platform code maps to the bare dataset name. For example, dataset
                    // "ds" with codes null and " P1 " gives the procedures "ds" and "ds#P1".
                    procedures.add(platformCode == null ? datasetName : datasetName + '#' + platformCode.trim());
                }
                // The observed properties are the keys of the phenomenon map, which DataSetManager
                // keys by standard name rather than by short name.
                offerings.add(new ObservationOffering(datasetName, procedures, new ArrayList<>(metadata.getPhenomenonsAsMap().keySet())));
            } catch (Exception ex) {
                LOGGER.warn("Error while building the offering of dataset:" + datasetName, ex);
            }
        }
        return offerings;
    }

    @Override
    public void destroy() {
        // nothing to free
    }
}
