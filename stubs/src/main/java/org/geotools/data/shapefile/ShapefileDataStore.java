/* Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileDataStore: reads point/polygon shapefiles, writes polygon shapefiles (.shp, .shx, .dbf, .cpg, .prj). */
package org.geotools.data.shapefile;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.*;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Works wholly in memory: getFeatures reads the whole .shp and .dbf on every call. Each write
 * rewrites all files from just the rows added through this store, so an existing shapefile's
 * features are replaced rather than appended to as in GeoTools. Unlike GeoTools, the store is its
 * own FeatureStore. It reads only point and polygon shapes, writes only polygons, and reads no
 * .prj, so schemas read from files have no CRS.
 */
public class ShapefileDataStore implements DataStore, FeatureStore {

    private static final GeometryFactory GF = new GeometryFactory();
    private static final Charset ISO = StandardCharsets.ISO_8859_1;
    private final File shp;
    private final String base;
    private final String typeName;
    private SimpleFeatureType schema;
    private final List<Object[]> rows = new ArrayList<>();
    private Transaction transaction;

    public ShapefileDataStore(URL url) throws IOException {
        try {
            shp = new File(url.toURI());
        } catch (Exception e) {
            throw new IOException("Not a file url: " + url, e);
        }
        base = shp.getPath().substring(0, shp.getPath().length() - 4);
        typeName = shp.getName().substring(0, shp.getName().length() - 4);
    }

    public String[] getTypeNames() {
        return new String[] {typeName};
    }

    public FeatureSource getFeatureSource(String name) throws IOException {
        if (!typeName.equals(name)) {
            throw new IOException("No type " + name + " in " + shp);
        }
        return this;
    }

    /**
     * Only keeps the type and writes no files until addFeatures, where GeoTools writes the empty
     * shapefile at once.
     */
    public void createSchema(SimpleFeatureType type) {
        schema = type;
    }

    /**
     * Changes only the in-memory schema, and the .prj follows with the next addFeatures, where
     * GeoTools rewrites the .prj at once; without an earlier createSchema, schema is null and this
     * throws.
     */
    public void forceSchemaCRS(CoordinateReferenceSystem crs) {
        GeometryDescriptor gd = schema.getGeometryDescriptor();
        schema = new SimpleFeatureTypeImpl(schema.getTypeName(), schema.getAttributeDescriptors(), gd == null ? null : gd.getLocalName(), crs);
    }

    /**
     * Drops the rows added so far, so a later addFeatures writes only its own features.
     */
    public void dispose() {
        rows.clear();
    }

    public SimpleFeatureType getSchema() throws IOException {
        return schema != null ? schema : getFeatures(f -> false).getSchema();
    }

    public FeatureCollection getFeatures() throws IOException {
        return getFeatures(null);
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /** Copies the values by position into the schema's attributes; written at once or on commit. */
    public void addFeatures(FeatureCollection collection) throws IOException {
        List<Object[]> added = new ArrayList<>();
        FeatureIterator it = collection.features();
        try {
            while (it.hasNext()) {
                List<Object> src = ((SimpleFeature) it.next()).getAttributes();
                Object[] row = new Object[schema.getAttributeCount()];
                for (int i = 0; i < row.length && i < src.size(); i++) {
                    row[i] = src.get(i);
                }
                added.add(row);
            }
        } finally {
            it.close();
        }
        if (transaction == null) {
            rows.addAll(added);
            write();
        } else {
            transaction.addWork(() -> {
                rows.addAll(added);
                write();
                return null;
            });
        }
    }

    private File sibling(String ext) {
        File f = new File(base + ext);
        File upper = new File(base + ext.toUpperCase());
        return !f.exists() && upper.exists() ? upper : f;
    }

    private static int kind(int shapeType) {
        return shapeType > 30 ? shapeType : shapeType % 10;
    }

    /**
     * Every feature is built before the filter is applied, where GeoTools reads records as they
     * are iterated.
     */
    public FeatureCollection getFeatures(Filter filter) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(shp.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer d = ByteBuffer.wrap(Files.readAllBytes(sibling(".dbf").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        File cpg = sibling(".cpg");
        Charset cs = cpg.exists() && new String(Files.readAllBytes(cpg.toPath()), ISO).trim().equalsIgnoreCase("UTF-8") ? StandardCharsets.UTF_8 : ISO;
        int k = kind(b.getInt(32));
        List<AttributeDescriptor> ads = new ArrayList<>();
        Class<?> gc = k == 1 ? Point.class : k == 5 ? MultiPolygon.class : Geometry.class;
        ads.add(new GeometryDescriptorImpl(() -> gc, "the_geom"));
        int n = d.getInt(4), hlen = d.getShort(8) & 0xffff, rlen = d.getShort(10) & 0xffff;
        List<int[]> fields = new ArrayList<>();
        for (int p = 32, off = 1; p + 32 <= hlen && d.get(p) != 0x0d; p += 32) {
            int len = d.get(p + 16) & 0xff, dec = d.get(p + 17) & 0xff;
            char t = (char) d.get(p + 11);
            String name = new String(d.array(), p, 11, ISO) + "\0";
            Class<?> c = t == 'N' || t == 'F' ? (dec > 0 ? Double.class : len < 10 ? Integer.class : Long.class)
                    : t == 'D' ? Date.class : t == 'L' ? Boolean.class : String.class;
            ads.add(new AttributeDescriptorImpl(() -> c, name.substring(0, name.indexOf(0))));
            fields.add(new int[] {t, off, len, dec});
            off += len;
        }
        SimpleFeatureTypeImpl type = new SimpleFeatureTypeImpl(typeName, ads, "the_geom", null);
        List<SimpleFeature> features = new ArrayList<>();
        for (int p = 100, i = 0; p + 12 <= b.limit(); i++) {
            int c = p + 8;
            p = c + 2 * Integer.reverseBytes(b.getInt(p + 4));
            Object[] v = new Object[ads.size()];
            v[0] = shape(b, c);
            for (int f = 0; i < n && f < fields.size(); f++) {
                int[] fd = fields.get(f);
                v[f + 1] = value(new String(d.array(), hlen + i * rlen + fd[1], fd[2], cs).trim(), (char) fd[0], fd[2], fd[3]);
            }
            SimpleFeatureImpl feature = new SimpleFeatureImpl(type, Arrays.asList(v));
            if (filter == null || filter.evaluate(feature)) {
                features.add(feature);
            }
        }
        return new ListFeatureCollection(type, features);
    }

    private static Object value(String s, char t, int len, int dec) {
        try {
            if (t == 'N' || t == 'F') {
                if (dec > 0) {
                    return Double.valueOf(s);
                }
                long l = Long.parseLong(s);
                return len < 10 ? (Object) (int) l : (Object) l;
            } else if (t == 'D') {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                f.setLenient(false);
                return s.length() == 8 ? f.parse(s) : null;
            } else if (t == 'L') {
                return s.isEmpty() || "TtYyFfNn".indexOf(s.charAt(0)) < 0 ? null : "TtYy".indexOf(s.charAt(0)) >= 0;
            }
            return s;
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }

    private static Geometry shape(ByteBuffer b, int c) throws IOException {
        int t = b.getInt(c);
        if (t == 0) {
            return null;
        } else if (kind(t) == 1) {
            return GF.createPoint(new Coordinate(b.getDouble(c + 4), b.getDouble(c + 12)));
        } else if (kind(t) != 5) {
            throw new IOException("Unsupported shape type " + t + " (only Point and Polygon are read)");
        }
        int parts = b.getInt(c + 36), n = b.getInt(c + 40), pts = c + 44 + 4 * parts;
        List<List<LinearRing>> polys = new ArrayList<>();
        List<LinearRing> holes = new ArrayList<>();
        for (int r = 0; r < parts; r++) {
            int to = r + 1 < parts ? b.getInt(c + 48 + 4 * r) : n;
            CoordinateList ring = new CoordinateList();
            for (int j = b.getInt(c + 44 + 4 * r); j < to; j++) {
                ring.add(new Coordinate(b.getDouble(pts + 16 * j), b.getDouble(pts + 16 * j + 8)), true);
            }
            ring.closeRing();
            if (ring.size() >= 4) {
                Coordinate[] a = ring.toCoordinateArray();
                if (CGAlgorithms.isCCW(a)) {
                    holes.add(GF.createLinearRing(a));
                } else {
                    polys.add(new ArrayList<>(List.of(GF.createLinearRing(a))));
                }
            }
        }
        for (LinearRing h : holes) {
            List<LinearRing> best = null;
            for (List<LinearRing> p : polys) {
                if (CGAlgorithms.isPointInRing(h.getCoordinateN(0), p.get(0).getCoordinates())
                        && (best == null || area(p) < area(best))) {
                    best = p;
                }
            }
            if (best == null) {
                polys.add(best = new ArrayList<>());
            }
            best.add(h);
        }
        Polygon[] out = new Polygon[polys.size()];
        for (int i = 0; i < out.length; i++) {
            List<LinearRing> p = polys.get(i);
            out[i] = GF.createPolygon(p.get(0), p.subList(1, p.size()).toArray(new LinearRing[0]));
        }
        return out.length == 0 ? null : GF.createMultiPolygon(out);
    }

    private static double area(List<LinearRing> polygon) {
        return polygon.get(0).getEnvelopeInternal().getArea();
    }

    private void write() throws IOException {
        int na = schema.getAttributeCount(), nr = rows.size(), gi = -1;
        for (int i = 0; i < na && gi < 0; i++) {
            gi = schema.getDescriptor(i) instanceof GeometryDescriptor ? i : -1;
        }
        Coordinate[][][] shapes = new Coordinate[nr][][];
        Envelope[] env = new Envelope[nr];
        int[] content = new int[nr];
        int shpLen = 100;
        Envelope all = new Envelope();
        for (int r = 0; r < nr; r++) {
            shapes[r] = gi < 0 ? null : rings((Geometry) rows.get(r)[gi]);
            content[r] = shapes[r] == null ? 4 : 44 + 4 * shapes[r].length;
            env[r] = new Envelope();
            for (int i = 0; shapes[r] != null && i < shapes[r].length; i++) {
                content[r] += 16 * shapes[r][i].length;
                for (Coordinate co : shapes[r][i]) {
                    env[r].expandToInclude(co);
                }
            }
            all.expandToInclude(env[r]);
            shpLen += 8 + content[r];
        }
        ByteBuffer shpb = header(shpLen, all), shx = header(100 + 8 * nr, all);
        for (int r = 0; r < nr; r++) {
            shx.putInt(Integer.reverseBytes(shpb.position() / 2)).putInt(Integer.reverseBytes(content[r] / 2));
            shpb.putInt(Integer.reverseBytes(r + 1)).putInt(Integer.reverseBytes(content[r] / 2));
            Coordinate[][] s = shapes[r];
            if (s == null) {
                shpb.putInt(0);
                continue;
            }
            Envelope e = env[r];
            shpb.putInt(5).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
            shpb.putInt(s.length).putInt((content[r] - 44 - 4 * s.length) / 16);
            for (int i = 0, start = 0; i < s.length; start += s[i++].length) {
                shpb.putInt(start);
            }
            for (Coordinate[] ring : s) {
                for (Coordinate co : ring) {
                    shpb.putDouble(co.x).putDouble(co.y);
                }
            }
        }
        Files.write(shp.toPath(), shpb.array());
        Files.write(new File(base + ".shx").toPath(), shx.array());
        writeDbf(gi);
        // Always declares UTF-8, to match the bytes that text() writes, where GeoTools encodes the
        // DBF in its configured charset, ISO-8859-1 by default.
        Files.write(new File(base + ".cpg").toPath(), "UTF-8".getBytes(ISO));
        if (schema.getCoordinateReferenceSystem() != null) {
            Files.write(new File(base + ".prj").toPath(), schema.getCoordinateReferenceSystem().toWKT().getBytes(ISO));
        }
    }

    private static ByteBuffer header(int len, Envelope e) {
        ByteBuffer b = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(Integer.reverseBytes(9994));
        b.position(24);
        // The header's shape type is always 5, Polygon, where GeoTools takes it from the schema's
        // geometry binding.
        b.putInt(Integer.reverseBytes(len / 2)).putInt(1000).putInt(5);
        if (!e.isNull()) {
            b.putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
        }
        b.position(100);
        return b;
    }

    /** Shells clockwise, holes counter-clockwise; null for a null or empty geometry. */
    private static Coordinate[][] rings(Geometry g) throws IOException {
        List<Coordinate[]> out = new ArrayList<>();
        for (int i = 0; g != null && i < g.getNumGeometries(); i++) {
            if (!(g.getGeometryN(i) instanceof Polygon)) {
                throw new IOException("Cannot write a " + g.getGeometryType() + " to a polygon shapefile");
            }
            Polygon p = (Polygon) g.getGeometryN(i);
            if (!p.isEmpty()) {
                out.add(orient(p.getExteriorRing().getCoordinates(), false));
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    out.add(orient(p.getInteriorRingN(h).getCoordinates(), true));
                }
            }
        }
        return out.isEmpty() ? null : out.toArray(new Coordinate[0][]);
    }

    private static Coordinate[] orient(Coordinate[] c, boolean ccw) {
        if (c.length >= 4 && CGAlgorithms.isCCW(c) != ccw) {
            c = c.clone();
            Collections.reverse(Arrays.asList(c));
        }
        return c;
    }

    private void writeDbf(int gi) throws IOException {
        int na = schema.getAttributeCount(), nr = rows.size();
        List<int[]> fields = new ArrayList<>();
        int rlen = 1;
        for (int i = 0; i < na; i++) {
            Class<?> c = schema.getDescriptor(i).getType().getBinding();
            c = c == null ? Object.class : c;
            int[] f = c == Integer.class || c == Short.class || c == Byte.class ? new int[] {i, 'N', 11, 0}
                    : c == Long.class || c == BigInteger.class ? new int[] {i, 'N', 20, 0}
                    : Number.class.isAssignableFrom(c) ? new int[] {i, 'N', 24, 8}
                    : Date.class.isAssignableFrom(c) ? new int[] {i, 'D', 8, 0}
                    : c == Boolean.class ? new int[] {i, 'L', 1, 0} : new int[] {i, 'C', 1, 0};
            for (int r = 0; f[1] == 'C' && r < nr; r++) {
                f[2] = Math.max(f[2], text(rows.get(r)[i], 'C', 254, 0).length);
            }
            if (i != gi) {
                fields.add(f);
                rlen += f[2];
            }
        }
        int hlen = 33 + 32 * fields.size();
        ByteBuffer d = ByteBuffer.allocate(hlen + nr * rlen + 1).order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        d.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) now.get(Calendar.DAY_OF_MONTH));
        d.putInt(nr).putShort((short) hlen).putShort((short) rlen);
        for (int f = 0, p = 32; f < fields.size(); f++, p += 32) {
            int[] fd = fields.get(f);
            String name = schema.getDescriptor(fd[0]).getLocalName();
            byte[] nb = name.substring(0, Math.min(10, name.length())).getBytes(ISO);
            d.position(p);
            d.put(nb);
            d.put(p + 11, (byte) fd[1]).put(p + 16, (byte) fd[2]).put(p + 17, (byte) fd[3]);
        }
        d.position(hlen - 1);
        d.put((byte) 0x0d);
        for (Object[] row : rows) {
            d.put((byte) ' ');
            for (int[] fd : fields) {
                byte[] cell = new byte[fd[2]];
                Arrays.fill(cell, (byte) ' ');
                byte[] v = text(row[fd[0]], (char) fd[1], fd[2], fd[3]);
                System.arraycopy(v, 0, cell, fd[1] == 'N' ? fd[2] - v.length : 0, v.length);
                d.put(cell);
            }
        }
        d.put((byte) 0x1a);
        Files.write(new File(base + ".dbf").toPath(), d.array());
    }

    /** The bytes of one DBF value, at most len long; empty for null or a value that does not fit. */
    private static byte[] text(Object v, char t, int len, int dec) {
        String s = "";
        try {
            if (t == 'N') {
                s = (v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString())).setScale(dec, RoundingMode.HALF_UP).toPlainString();
            } else if (t == 'D') {
                s = new SimpleDateFormat("yyyyMMdd").format(v);
            } else if (t == 'L') {
                s = (Boolean) v ? "T" : "F";
            } else if (v != null) {
                s = v.toString();
            }
        } catch (RuntimeException e) {
            // null, NaN or a value of another type: left blank
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (t != 'C' && b.length > len) {
            return new byte[0];
        }
        for (s = s.substring(0, Math.min(s.length(), len)); (b = s.getBytes(StandardCharsets.UTF_8)).length > len; ) {
            s = s.substring(0, s.length() - 1);
        }
        return b;
    }
}
