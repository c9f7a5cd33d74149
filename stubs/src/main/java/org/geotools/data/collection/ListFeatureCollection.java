/* Stand-in for GeoTools' org.geotools.data.collection.ListFeatureCollection: features held in a list. */
package org.geotools.data.collection;

import java.util.Iterator;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Only getSchema and iteration exist here, while the GeoTools class also offers size, bounds,
 * filtering and adding features.
 */
public class ListFeatureCollection implements FeatureCollection {

    private final SimpleFeatureType schema;
    private final List<SimpleFeature> features;

    public ListFeatureCollection(SimpleFeatureType schema, List<SimpleFeature> features) {
        this.schema = schema;
        this.features = features;
    }

    public SimpleFeatureType getSchema() {
        return schema;
    }

    public FeatureIterator features() {
        final Iterator<SimpleFeature> it = features.iterator();
        return new FeatureIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Feature next() {
                return it.next();
            }

            public void close() {
            }
        };
    }
}
