/* Stand-in for GeoTools' org.geotools.xml.Configuration (GeoTools is not served): holds a
   PicoContainer context in which callers register components, such as a GeometryFactory. */
package org.geotools.xml;

import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;

public abstract class Configuration {
    private final MutablePicoContainer context = new DefaultPicoContainer();

    public MutablePicoContainer getContext() {
        return context;
    }
}
