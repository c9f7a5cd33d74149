/* Stand-in for GeoAPI's org.opengis.feature.type.GeometryType: an attribute type bound to a JTS geometry class. */
package org.opengis.feature.type;

public interface GeometryType extends AttributeType {
}
