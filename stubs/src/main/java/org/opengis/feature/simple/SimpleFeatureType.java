/* Stand-in for GeoAPI's org.opengis.feature.simple.SimpleFeatureType: a named, ordered list of attribute descriptors. */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Extends no FeatureType here, unlike GeoAPI.
 */
public interface SimpleFeatureType {

    String getTypeName();

    int getAttributeCount();

    AttributeDescriptor getDescriptor(int index);

    List<AttributeDescriptor> getAttributeDescriptors();

    /** null when the type has no geometry. */
    GeometryDescriptor getGeometryDescriptor();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
