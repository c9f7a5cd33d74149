/* Stand-in for GeoTools' org.geotools.jdbc.JDBCDataStore: the tables and views of one PostGIS schema, read over JDBC. */
package org.geotools.jdbc;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.filter.Filter;

/**
 * Lists and reads the tables, views and materialized views of one schema over a single JDBC
 * connection, which dispose closes. getFeatures selects every row and column without any condition
 * and evaluates the filter in memory, whereas GeoTools encodes what it can into SQL. Columns whose
 * type name is geometry are read as hex WKB text into JTS geometries; other columns keep the JDBC
 * object and are bound to the driver's column class, or to Object when that class can't be loaded.
 * The type has no CRS, and its default geometry is the first geometry column.
 */
public class JDBCDataStore implements DataStore {

    private static final GeometryType GEOMETRY = () -> com.vividsolutions.jts.geom.Geometry.class;

    private final Connection con;
    private final String schema;

    public JDBCDataStore(Connection con, String schema) {
        this.con = con;
        this.schema = schema;
    }

    public String[] getTypeNames() throws IOException {
        List<String> names = new ArrayList<String>();
        try {
            DatabaseMetaData md = con.getMetaData();
            String esc = md.getSearchStringEscape();
            String pattern = schema.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
            ResultSet rs = md.getTables(null, pattern, "%", new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
            rs.close();
        } catch (SQLException e) {
            throw new IOException("Cannot list the tables of schema " + schema, e);
        }
        return names.toArray(new String[names.size()]);
    }

    public FeatureSource getFeatureSource(String typeName) throws IOException {
        if (!Arrays.asList(getTypeNames()).contains(typeName)) {
            throw new IOException("No table or view " + typeName + " in schema " + schema);
        }
        String from = quote(schema) + "." + quote(typeName);
        return new FeatureSource() {
            public SimpleFeatureTypeImpl getSchema() throws IOException {
                try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select * from " + from + " limit 0")) {
                    return schema(typeName, rs.getMetaData());
                } catch (SQLException e) {
                    throw new IOException("Cannot read the columns of " + from, e);
                }
            }

            public FeatureCollection getFeatures() throws IOException {
                return getFeatures(f -> true);
            }

            public FeatureCollection getFeatures(Filter filter) throws IOException {
                try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select * from " + from)) {
                    SimpleFeatureTypeImpl type = schema(typeName, rs.getMetaData());
                    List<SimpleFeature> features = new ArrayList<SimpleFeature>();
                    WKBReader wkb = new WKBReader();
                    while (rs.next()) {
                        List<Object> values = new ArrayList<Object>();
                        for (int i = 1; i <= type.getAttributeCount(); i++) {
                            if (type.getDescriptor(i - 1) instanceof GeometryDescriptor) {
                                String hex = rs.getString(i);
                                values.add(hex == null ? null : wkb.read(WKBReader.hexToBytes(hex)));
                            } else {
                                values.add(rs.getObject(i));
                            }
                        }
                        SimpleFeature f = new SimpleFeatureImpl(type, values);
                        if (filter.evaluate(f)) {
                            features.add(f);
                        }
                    }
                    return new ListFeatureCollection(type, features);
                } catch (SQLException | ParseException e) {
                    throw new IOException("Cannot read the features of " + from, e);
                }
            }
        };
    }

    public void dispose() {
        try {
            con.close();
        } catch (SQLException e) {
            // nothing left to release
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static SimpleFeatureTypeImpl schema(String typeName, ResultSetMetaData md) throws SQLException {
        List<AttributeDescriptor> descriptors = new ArrayList<AttributeDescriptor>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String name = md.getColumnName(i);
            if ("geometry".equals(md.getColumnTypeName(i))) {
                descriptors.add(new GeometryDescriptorImpl(GEOMETRY, name));
            } else {
                Class<?> binding;
                try {
                    binding = Class.forName(md.getColumnClassName(i));
                } catch (ClassNotFoundException e) {
                    binding = Object.class;
                }
                Class<?> b = binding;
                descriptors.add(new AttributeDescriptorImpl(() -> b, name));
            }
        }
        return new SimpleFeatureTypeImpl(typeName, descriptors, null, null);
    }
}
