/* Stand-in for GeoTools' org.geotools.feature.type.GeometryDescriptorImpl: the descriptor of a geometry attribute. */
package org.geotools.feature.type;

import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;

public class GeometryDescriptorImpl extends AttributeDescriptorImpl implements GeometryDescriptor {

    public GeometryDescriptorImpl(GeometryType type, String name) {
        super(type, name);
    }
}
