/* Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureTypeImpl: a named, ordered list of attribute descriptors. */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Holds its CRS as a separate field passed in, whereas GeoTools reads it from the default geometry
 * descriptor; the type also has a plain string name with no namespace.
 */
public class SimpleFeatureTypeImpl implements SimpleFeatureType {

    private final String typeName;
    private final List<AttributeDescriptor> descriptors;
    private final String defaultGeometry;
    private final CoordinateReferenceSystem crs;

    /**
     * @param defaultGeometry name of the default geometry attribute; null, or a name no geometry
     * descriptor carries, takes the first geometry descriptor.
     */
    public SimpleFeatureTypeImpl(String typeName, List<AttributeDescriptor> descriptors, String defaultGeometry, CoordinateReferenceSystem crs) {
        this.typeName = typeName;
        this.descriptors = new ArrayList<AttributeDescriptor>(descriptors);
        this.defaultGeometry = defaultGeometry;
        this.crs = crs;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getAttributeCount() {
        return descriptors.size();
    }

    public AttributeDescriptor getDescriptor(int index) {
        return descriptors.get(index);
    }

    public List<AttributeDescriptor> getAttributeDescriptors() {
        return descriptors;
    }

    public GeometryDescriptor getGeometryDescriptor() {
        GeometryDescriptor first = null;
        for (AttributeDescriptor d : descriptors) {
            if (d instanceof GeometryDescriptor) {
                if (d.getLocalName().equals(defaultGeometry)) {
                    return (GeometryDescriptor) d;
                }
                if (first == null) {
                    first = (GeometryDescriptor) d;
                }
            }
        }
        return first;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    /** Position of the named attribute, -1 when there is none. */
    public int indexOf(String name) {
        for (int i = 0; i < descriptors.size(); i++) {
            if (descriptors.get(i).getLocalName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
