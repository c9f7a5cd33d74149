/* Stand-in for GeoAPI's org.opengis.referencing.crs.CoordinateReferenceSystem: a coordinate reference system known by its WKT definition. */
package org.opengis.referencing.crs;

public interface CoordinateReferenceSystem {

    /** The definition in Well-Known Text, as a shapefile's .prj holds it. */
    String toWKT();
}
