/* Stand-in for GeoTools' org.geotools.data.FeatureStore: a feature source that can be written. */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureStore extends FeatureSource {

    void setTransaction(Transaction transaction);

    void addFeatures(FeatureCollection collection) throws IOException;
}
