/* Stand-in for GeoAPI's org.opengis.feature.type.AttributeType: the Java class of an attribute's values. */
package org.opengis.feature.type;

public interface AttributeType {

    Class<?> getBinding();
}
