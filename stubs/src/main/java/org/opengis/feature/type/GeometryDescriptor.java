/* Stand-in for GeoAPI's org.opengis.feature.type.GeometryDescriptor: the descriptor of a geometry attribute. */
package org.opengis.feature.type;

public interface GeometryDescriptor extends AttributeDescriptor {
}
