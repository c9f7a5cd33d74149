/* Stand-in for GeoTools' org.geotools.gml2.GMLConfiguration (GeoTools is not served): marks a
   configuration for GML 2 geometries, which org.geotools.xml.Parser reads. */
package org.geotools.gml2;

import org.geotools.xml.Configuration;

public class GMLConfiguration extends Configuration {
}
