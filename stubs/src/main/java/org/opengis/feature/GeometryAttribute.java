/* Stand-in for GeoAPI's org.opengis.feature.GeometryAttribute: the value of a feature's geometry. */
package org.opengis.feature;

public interface GeometryAttribute extends Property {
}
