/* Stand-in for GeoTools' org.geotools.data.postgis.PostgisNGDataStoreFactory: opens a PostGIS database over JDBC. */
package org.geotools.data.postgis;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.geotools.jdbc.JDBCDataStore;

/**
 * Each store gets one JDBC connection of its own, whereas the GeoTools factory builds a pooled
 * DataSource for the store.
 */
public class PostgisNGDataStoreFactory implements DataStoreFactorySpi {

    public static final Param DBTYPE = new Param("dbtype");
    public static final Param HOST = new Param("host");
    public static final Param PORT = new Param("port");
    public static final Param DATABASE = new Param("database");
    public static final Param USER = new Param("user");
    public static final Param PASSWD = new Param("passwd");
    public static final Param SCHEMA = new Param("schema");

    /**
     * Only dbtype is checked here, while GeoTools also requires the mandatory parameters, such as
     * the database, to be present.
     */
    public boolean canProcess(Map params) {
        return "postgis".equals(params.get(DBTYPE.key));
    }

    public DataStore createDataStore(Map params) throws IOException {
        Object host = params.get(HOST.key);
        Object port = params.get(PORT.key);
        String url = "jdbc:postgresql://" + (host == null ? "localhost" : host) + ":" + (port == null ? "5432" : port)
                + "/" + params.get(DATABASE.key);
        Properties props = new Properties();
        if (params.get(USER.key) != null) {
            props.setProperty("user", params.get(USER.key).toString());
        }
        if (params.get(PASSWD.key) != null) {
            props.setProperty("password", params.get(PASSWD.key).toString());
        }
        Object schema = params.get(SCHEMA.key);
        try {
            // The driver directly, not DriverManager, which may not see a web application's jars.
            Connection con = new org.postgresql.Driver().connect(url, props);
            return new JDBCDataStore(con, schema == null ? "public" : schema.toString());
        } catch (SQLException e) {
            throw new IOException("Cannot connect to " + url, e);
        }
    }

    public DataStore createNewDataStore(Map params) throws IOException {
        throw new UnsupportedOperationException("Creating a PostGIS database is not supported");
    }
}
