/* Stand-in for GeoTools' org.geotools.factory.GeoTools: only the default hints. */
package org.geotools.factory;

public final class GeoTools {

    private GeoTools() {
    }

    public static Hints getDefaultHints() {
        // Always empty; GeoTools returns its global default hints.
        return new Hints();
    }
}
