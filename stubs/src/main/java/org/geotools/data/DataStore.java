/* Stand-in for GeoTools' org.geotools.data.DataStore: a source of feature types. */
package org.geotools.data;

import java.io.IOException;

public interface DataStore {

    String[] getTypeNames() throws IOException;

    FeatureSource getFeatureSource(String typeName) throws IOException;

    void dispose();
}
