/* Stand-in for GeoAPI's org.opengis.feature.Property (GeoTools/GeoAPI are not served): one named value. */
package org.opengis.feature;

public interface Property {

    Object getValue();
}
