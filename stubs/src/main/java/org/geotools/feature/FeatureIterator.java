/* Stand-in for GeoTools' org.geotools.feature.FeatureIterator: walks the features of a collection. */
package org.geotools.feature;

import org.opengis.feature.Feature;

public interface FeatureIterator {

    boolean hasNext();

    Feature next();

    void close();
}
