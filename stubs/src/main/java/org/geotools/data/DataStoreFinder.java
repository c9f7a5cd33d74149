/* Stand-in for GeoTools' org.geotools.data.DataStoreFinder: picks the data store factory that accepts the parameters. */
package org.geotools.data;

import java.io.IOException;
import java.util.Map;

import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;

public final class DataStoreFinder {

    private DataStoreFinder() {
    }

    /** null when no factory accepts the parameters. */
    public static DataStore getDataStore(Map params) throws IOException {
        // Only these two, unlike GeoTools' registered-factory lookup.
        DataStoreFactorySpi[] factories = {new ShapefileDataStoreFactory(), new PostgisNGDataStoreFactory()};
        for (DataStoreFactorySpi factory : factories) {
            if (factory.canProcess(params)) {
                return factory.createDataStore(params);
            }
        }
        return null;
    }
}
