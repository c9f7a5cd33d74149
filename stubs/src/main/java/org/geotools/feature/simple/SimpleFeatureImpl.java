/* Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureImpl: values in the order of the type's attributes. */
package org.geotools.feature.simple;

import java.util.List;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.GeometryDescriptor;

/**
 * Holds only a type and a value list, with no feature ID, unlike GeoTools, whose features always
 * carry one.
 */
public class SimpleFeatureImpl implements SimpleFeature {

    private final SimpleFeatureTypeImpl type;
    private final List<Object> values;

    public SimpleFeatureImpl(SimpleFeatureTypeImpl type, List<Object> values) {
        this.type = type;
        this.values = values;
    }

    public List<Object> getAttributes() {
        return values;
    }

    public Property getProperty(String name) {
        final int i = type.indexOf(name);
        return i < 0 ? null : () -> values.get(i);
    }

    public GeometryAttribute getDefaultGeometryProperty() {
        GeometryDescriptor gd = type.getGeometryDescriptor();
        if (gd == null) {
            return null;
        }
        final int i = type.indexOf(gd.getLocalName());
        return () -> values.get(i);
    }
}
