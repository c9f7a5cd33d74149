/* Stand-in for GeoAPI's org.opengis.feature.type.AttributeDescriptor: name and type of one attribute. */
package org.opengis.feature.type;

public interface AttributeDescriptor {

    String getLocalName();

    AttributeType getType();
}
