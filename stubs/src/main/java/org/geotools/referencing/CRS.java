/* Stand-in for GeoTools' org.geotools.referencing.CRS: decodes an EPSG code into a reference system with the WKT that geolatte-geom's spatial_ref_sys.txt gives for it. */
package org.geotools.referencing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class CRS {

    private static final Pattern EPSG = Pattern.compile("(?i)\\s*EPSG:(\\d+)\\s*");

    private CRS() {
    }

    /** Accepts "EPSG:&lt;number&gt;" of a code that spatial_ref_sys.txt lists; anything else throws IllegalArgumentException. */
    public static CoordinateReferenceSystem decode(String code) {
        Matcher m = code == null ? null : EPSG.matcher(code);
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("Unsupported CRS code: " + code);
        }
        String prefix = "EPSG|" + Integer.parseInt(m.group(1)) + "|";
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                CRS.class.getResourceAsStream("/spatial_ref_sys.txt"), StandardCharsets.UTF_8))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                if (line.startsWith(prefix)) {
                    String wkt = line.split("\\|")[2];
                    return () -> wkt;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Unknown codes throw IllegalArgumentException here; GeoTools throws
        // NoSuchAuthorityCodeException.
        throw new IllegalArgumentException("Unknown CRS code: " + code);
    }
}
