/* Stand-in for GeoAPI's org.opengis.referencing.crs.CoordinateReferenceSystem: a coordinate reference system known by its code. */
package org.opengis.referencing.crs;

public interface CoordinateReferenceSystem {

    /** The authority code, such as "EPSG:28992". */
    String getCode();
}
