/* Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileDataStoreFactory: opens or creates a shapefile from a "url" parameter. */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;

public class ShapefileDataStoreFactory implements DataStoreFactorySpi {

    public static final Param URLP = new Param("url");

    public boolean canProcess(Map params) {
        return url(params) != null;
    }

    public DataStore createDataStore(Map params) throws IOException {
        URL url = url(params);
        if (url == null) {
            throw new IOException("No .shp url in " + params);
        }
        return new ShapefileDataStore(url);
    }

    public DataStore createNewDataStore(Map params) throws IOException {
        return createDataStore(params);
    }

    /** The "url" parameter (a URL or a file path) when it names a .shp file, else null. */
    private static URL url(Map params) {
        Object o = params == null ? null : params.get(URLP.key);
        try {
            URL url = o instanceof String ? new File((String) o).toURI().toURL() : (URL) o;
            return url != null && url.getPath().toLowerCase().endsWith(".shp") ? url : null;
        } catch (IOException | ClassCastException e) {
            return null;
        }
    }
}
