/* Stand-in for GeoTools' org.geotools.referencing.CRS: decodes an EPSG code into a reference system known by that code. */
package org.geotools.referencing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class CRS {

    private static final Pattern EPSG = Pattern.compile("(?i)\\s*EPSG:(\\d+)\\s*");

    private CRS() {
    }

    /** Accepts "EPSG:&lt;number&gt;" only; anything else throws IllegalArgumentException. */
    public static CoordinateReferenceSystem decode(String code) {
        Matcher m = code == null ? null : EPSG.matcher(code);
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("Unsupported CRS code: " + code);
        }
        String normalized = "EPSG:" + Integer.parseInt(m.group(1));
        return () -> normalized;
    }
}
