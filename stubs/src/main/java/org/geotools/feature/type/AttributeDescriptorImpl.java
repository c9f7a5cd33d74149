/* Stand-in for GeoTools' org.geotools.feature.type.AttributeDescriptorImpl (GeoTools is not served): name and type of one attribute. */
package org.geotools.feature.type;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;

public class AttributeDescriptorImpl implements AttributeDescriptor {

    private final AttributeType type;
    private final String name;

    public AttributeDescriptorImpl(AttributeType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getLocalName() {
        return name;
    }

    public AttributeType getType() {
        return type;
    }
}
