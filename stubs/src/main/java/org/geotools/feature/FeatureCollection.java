/* Stand-in for GeoTools' org.geotools.feature.FeatureCollection: a set of features of one type. */
package org.geotools.feature;

import org.opengis.feature.simple.SimpleFeatureType;

public interface FeatureCollection {

    SimpleFeatureType getSchema();

    FeatureIterator features();
}
