/* Stand-in for GeoAPI's org.opengis.feature.Feature: attribute values looked up by name. */
package org.opengis.feature;

public interface Feature {

    /** null when the feature has no attribute of that name. */
    Property getProperty(String name);

    GeometryAttribute getDefaultGeometryProperty();
}
