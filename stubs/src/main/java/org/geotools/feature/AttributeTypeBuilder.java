/* Stand-in for GeoTools' org.geotools.feature.AttributeTypeBuilder: copies an attribute descriptor under a new name or binding. */
package org.geotools.feature;

import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;

/**
 * Keeps only the binding and whether the descriptor was a geometry, so buildDescriptor drops the
 * nillability, occurrence counts and CRS that GeoTools copies.
 */
public class AttributeTypeBuilder {

    private boolean geometry;
    private Class<?> binding;

    public void init(AttributeDescriptor descriptor) {
        geometry = descriptor instanceof GeometryDescriptor;
        binding = descriptor.getType().getBinding();
    }

    public void setBinding(Class<?> binding) {
        this.binding = binding;
    }

    public GeometryType buildGeometryType() {
        Class<?> b = binding;
        return () -> b;
    }

    public AttributeDescriptor buildDescriptor(String name) {
        Class<?> b = binding;
        return buildDescriptor(name, geometry ? buildGeometryType() : (AttributeType) () -> b);
    }

    public AttributeDescriptor buildDescriptor(String name, AttributeType type) {
        if (type instanceof GeometryType) {
            return new GeometryDescriptorImpl((GeometryType) type, name);
        }
        return new AttributeDescriptorImpl(type, name);
    }
}
