/* Stand-in for GeoAPI's org.opengis.feature.simple.SimpleFeature: a feature whose values stand in the order of its type's attributes. */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.Feature;

public interface SimpleFeature extends Feature {

    List<Object> getAttributes();
}
