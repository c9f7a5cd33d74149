/* Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureTypeBuilder: builds a feature type from a copied one. */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Copies only the type name, descriptor list, default geometry name and CRS, not the namespace,
 * description or super type that GeoTools' builder keeps.
 */
public class SimpleFeatureTypeBuilder {

    private String name;
    private List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
    private String defaultGeometry;
    private CoordinateReferenceSystem crs;

    public void init(SimpleFeatureType type) {
        name = type.getTypeName();
        attributes = new ArrayList<AttributeDescriptor>(type.getAttributeDescriptors());
        GeometryDescriptor gd = type.getGeometryDescriptor();
        defaultGeometry = gd == null ? null : gd.getLocalName();
        crs = type.getCoordinateReferenceSystem();
    }

    public void setAttributes(List<AttributeDescriptor> attributes) {
        this.attributes = new ArrayList<AttributeDescriptor>(attributes);
    }

    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    /** A name no geometry attribute carries leaves the first geometry attribute the default. */
    public void setDefaultGeometry(String name) {
        defaultGeometry = name;
    }

    public SimpleFeatureType buildFeatureType() {
        return new SimpleFeatureTypeImpl(name, attributes, defaultGeometry, crs);
    }
}
