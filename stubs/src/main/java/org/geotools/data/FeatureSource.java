/* Stand-in for GeoTools' org.geotools.data.FeatureSource: reads the features of one type. */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

public interface FeatureSource {

    SimpleFeatureType getSchema() throws IOException;

    FeatureCollection getFeatures() throws IOException;

    FeatureCollection getFeatures(Filter filter) throws IOException;
}
