/* Stand-in for GeoTools' org.geotools.factory.CommonFactoryFinder: only the filter factory. */
package org.geotools.factory;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.FilterFactory2;

public final class CommonFactoryFinder {

    private CommonFactoryFinder() {
    }

    public static FilterFactory2 getFilterFactory2(Hints hints) {
        // Hints are ignored; GeoTools chooses a factory by them.
        return new FilterFactoryImpl();
    }
}
