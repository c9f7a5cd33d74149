/* Stand-in for GeoTools' org.geotools.data.DataStoreFactorySpi: makes a data store from connection parameters. */
package org.geotools.data;

import java.io.IOException;
import java.util.Map;

public interface DataStoreFactorySpi extends DataAccessFactory {

    /** Whether the parameters are meant for this factory. */
    boolean canProcess(Map params);

    DataStore createDataStore(Map params) throws IOException;

    DataStore createNewDataStore(Map params) throws IOException;
}
