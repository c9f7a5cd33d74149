/*
 * Imports building plans from an uploaded zip of shapefiles. The zip is unpacked into a fresh
 * working directory under the cache path, every .shp file found in it is read, and the working
 * directory is then deleted. Each feature becomes one Bouwplan: fixed attribute names fill plain
 * fields, and reference entities are looked up by name or type through the JPA entity manager.
 * Each plan also gets yearly planning values and a geometry normalised by correctGeometry. The
 * plans are returned without being saved, and the first failing feature aborts the whole parse.
 */
package nl.b3p.pzh.rwbp.parse;

import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.persistence.EntityManager;

import nl.b3p.commons.services.StreamCopy;
import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.BouwplanVariable;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gebruikgegevens;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Ontwikkelaartype;
import nl.b3p.pzh.rwbp.entity.Plantype;
import nl.b3p.pzh.rwbp.entity.Statusplanologisch;
import nl.b3p.pzh.rwbp.entity.Statusproject;
import nl.b3p.pzh.rwbp.export.ExportConfigServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.stripesstuff.stripersist.Stripersist;

/**
 * Shapefile parser, gebruikt vaste namen voor de attributen uit het shapefile, door
 * certian attributen niet te configureren is het mogelijk alle nodige data te checken.
 * De Shapefile staat als zip gecomprimeerd en moet hier eerst naar de workingdir worden
 * uitgepakt.
 */
public class ShapeParser extends Parser {

    private static final Log log = LogFactory.getLog(ShapeParser.class);

    public static final String ID = "id";
    public static final String NAAM = "plannaam";
    public static final String GEMEENTE = "gemeente";
    public static final String PLAATSNAAM = "PLAATSNAAM";
    public static final String REFERENTIE = "referentie";
    public static final String BESTEMMINGSPLANNAAM = "best-plan";
    public static final String IMRO_NUMMER = "imronummer";
    public static final String MASTERPLAN = "masterplan";
    public static final String ONTWIKKELAARSTYPE = "opdr_type";
    public static final String ONTWIKKELAAR_NAMELIJK = "opdr_naam";
    public static final String PLANTYPE = "plantype";
    public static final String STATUSPLAN = "status_pla";
    public static final String STATUSPROJECT = "status_pro";
    public static final String KNELPUNTEN = "knelpunten";
    public static final String JAAR_BEGIN = "jaar_begin";
    public static final String JAAR_EIND = "jaar_eind";
    public static final String PLANCAPACITEIT = "plancap";
    public static final String SLOOP = "sloop";

    /**
     * creert een lijst met bouwplannen afhankelijk van de data uit de InputStream.
     *
     * Dit doet het creeren van random werking directory, schrijven van de zip en
     * unzippen van de data.
     *
     * @param datastream de zip data stream
     * @param gebruiker
     * @return een lijst met de geparsede bouwplannen
     * @throws IOException
     * @throws Exception
     */
    @Override
    public List<Bouwplan> parse(InputStream datastream, Gebruiker gebruiker) throws IOException, Exception {
        // Gives cachePath + separator + random name, so each upload works in its own directory.
        // mkdir creates only this last level, so the cache directory itself must already exist.
        String workingName = ExportConfigServlet.uniqueName(File.separator, "", true);
        File workingDir = new File(workingName);
        workingDir.mkdir();
        List<Bouwplan> bouwplannen = null;
        // The try/finally removes the working directory whether unpacking or parsing succeeds or
        // throws, and any exception still reaches the caller.
        try {
            // 1. Leg de zip write altijd naar filesystem
            writeZipToWorkingDir(datastream, workingDir);

            // 2. Parse alle shape files in deze directory
            bouwplannen = parseFiles(workingDir, gebruiker);
        } finally {
            // 3. Verwijder temp files
            deleteDir(workingDir);
        }
        return bouwplannen;
    }
    
    /**
     * Deletes depth-first: files and subdirectories go before their parent, because a directory
     * can only be removed once it is empty. A plain file passed in is deleted directly. The return
     * value reports only whether the top-level delete worked.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()){
                    deleteDir(children[i]);
                } else {
                    children[i].delete();
                }
            }
            return dir.delete();
        }        
        return dir.delete();
    }

    /**
     * Leg alle files uit in de directory
     *
     * @param is
     * @param workLocation
     * @throws IOException
     */
    private void writeZipToWorkingDir(InputStream is, File workLocation) throws IOException {
        // Closing this ZipInputStream at the end also closes the caller's datastream.
        ZipInputStream zip = new ZipInputStream(is);
        try {
            ZipEntry currentFile;
            byte[] buffer = new byte[2048];
            while ((currentFile = zip.getNextEntry()) != null) {
                String newFile = workLocation.getAbsolutePath() + File.separator + currentFile.getName();
                // sla entries over die buiten de werkdirectory terecht zouden komen
                File f2 = new File(newFile);
                // The separator is appended so that a sibling directory whose name merely starts
                // with the working directory's name, such as "ABCD" next to "ABC", is not
                // accepted. Entries with ".." that resolve outside the working directory are
                // skipped.
                if (!f2.getCanonicalPath().startsWith(workLocation.getCanonicalPath() + File.separator)) {
                    zip.closeEntry();
                    continue;
                }
                
                // Parent directories are created first, because a zip may list a file without
                // listing its directories beforehand.
                createParentDir(new File(newFile));
                // A directory entry creates only its parents; the directory itself appears when a
                // file inside it is written.
                if (currentFile.isDirectory()) {
                    continue;
                }
                try {
                    OutputStream os = new FileOutputStream(newFile);
                    try {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // this copies only the current entry's bytes.
                        StreamCopy.copy(zip, os);
                    } finally {
                        os.close();
                    }
                } catch (FileNotFoundException fne) {
                    log.debug(fne);
                    throw fne;
                } finally {
                    // In a finally block so the stream always moves past the entry, even when
                    // writing it fails.
                    zip.closeEntry();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Walks the unpacked tree recursively and parses only files ending in .shp,
     * case-insensitively. The matching .dbf and .shx files are read by the datastore next to the
     * .shp. Plans from several shapefiles are concatenated in whatever order listFiles returns.
     */
    private List<Bouwplan> parseFiles(File file, Gebruiker gebruiker) throws IOException, Exception {
        List<Bouwplan> bouwplannen = new ArrayList();
        if (file.isDirectory() && file.listFiles() != null) {
            for (File f : file.listFiles()) {
                bouwplannen.addAll(parseFiles(f, gebruiker));
            }
        } else if (file.isFile()) {
            if (file.getName().toLowerCase().endsWith(".shp")) {
                bouwplannen.addAll(parseShape(file, gebruiker));
            }
        }
        return bouwplannen;
    }

    private List<Bouwplan> parseShape(File file, Gebruiker gebruiker) throws IOException, Exception {
        Map map = new HashMap();
        // DataStoreFinder picks the shapefile datastore because the parameter map holds the
        // shapefile URL key.
        map.put(ShapefileDataStoreFactory.URLP.key, file.toURI().toURL());

        DataStore datastore = DataStoreFinder.getDataStore(map);
        // Only the first type name is read; a shapefile holds a single feature type.
        FeatureSource fs = datastore.getFeatureSource(datastore.getTypeNames()[0]);
        FeatureCollection fc = fs.getFeatures();
        FeatureIterator iterator = fc.features();

        // Here the entity manager is used only for lookups and finds; nothing is persisted in this
        // method.
        EntityManager em = Stripersist.getEntityManager();
        List<Bouwplan> bouwplannen = new ArrayList();
        try {
            while (iterator.hasNext()) {

                EasyFeature f = new EasyFeature(iterator.next());
                Bouwplan b = new Bouwplan();
                b.setNaam(f.getString(NAAM));

                String gemeente = f.getString(GEMEENTE);
                if (gemeente != null) {
                    // Matches the municipality by exact name. With no match the plan keeps no
                    // Gemeente, and with duplicates the first result wins.
                    List<Gemeente> list = em.createQuery("FROM Gemeente where naam=:n").setParameter("n", gemeente).getResultList();
                    if (list.size() > 0) {
                        b.setGemeente(list.get(0));
                    }
                }
                b.setPlaatsnaam(f.getString(PLAATSNAAM));
                b.setReferentienummer(f.getString(REFERENTIE));
                b.setBestemmingsplannaam(f.getString(BESTEMMINGSPLANNAAM));
                b.setImronummer(f.getString(IMRO_NUMMER));
                b.setMasterplan(f.getString(MASTERPLAN));

                String ontwType = f.getString(ONTWIKKELAARSTYPE);
                if (ontwType != null) {
                    List<Ontwikkelaartype> list = em.createQuery("FROM Ontwikkelaartype where type=:t").setParameter("t", ontwType).getResultList();
                    if (list.size() > 0) {
                        b.setOntwikkelaartype(list.get(0));
                    }
                } else {
                    // An absent attribute explicitly clears the developer type. A value that
                    // matches no row leaves the field as the new Bouwplan had it.
                    b.setOntwikkelaartype(null);
                }

                b.setOntwikkelaar_namelijk(f.getString(ONTWIKKELAAR_NAMELIJK));

                String plantype = f.getString(PLANTYPE);
                if (plantype != null) {
                    List<Plantype> list = em.createQuery("FROM Plantype where type=:t").setParameter("t", plantype).getResultList();
                    if (list.size() > 0) {
                        b.setPlantype(list.get(0));
                    }
                } else {
                    b.setPlantype(null);
                }

                String statusPlan = f.getString(STATUSPLAN);
                if (statusPlan != null) {
                    List<Statusplanologisch> list = em.createQuery("FROM Statusplanologisch where type=:t").setParameter("t", statusPlan).getResultList();
                    if (list.size() > 0) {
                        b.setStatusplanologisch(list.get(0));
                    }
                } else {
                    b.setStatusplanologisch(null);
                }

                String statusProject = f.getString(STATUSPROJECT);
                if (statusProject != null) {
                    List<Statusproject> list = em.createQuery("FROM Statusproject where type=:t").setParameter("t", statusProject).getResultList();
                    if (list.size() > 0) {
                        b.setStatusproject(list.get(0));
                    }
                }
                // Covers both an absent attribute and a value with no matching row: the project
                // status then falls back to the row with Statusproject.ONBEKEND_ID.
                if (b.getStatusproject() == null) {
                    Statusproject sp = em.find(Statusproject.class, Statusproject.ONBEKEND_ID);
                    b.setStatusproject(sp);
                }

                b.setKnelpunten(f.getString(KNELPUNTEN));
                // getInteger truncates doubles, so 2015.9 becomes 2015. An attribute of any other
                // non-integer type throws an IOException, which ends the whole parse.
                b.setJaar_eerste_oplevering(f.getInteger(JAAR_BEGIN));
                b.setJaar_laatste_oplevering(f.getInteger(JAAR_EIND));
                b.setRestcapaciteit(f.getInteger(PLANCAPACITEIT));
                b.setResterendesloop(f.getInteger(SLOOP));

                // Every imported plan gets the same Gebruikgegevens row, fetched by primary key 3.
                Gebruikgegevens gg = em.find(Gebruikgegevens.class, 3);
                b.setGebruikgegevens(gg);
                b.setDatumlaatstewijziging(new java.util.Date());

                List<BouwplanVariable> bvs = loadPlanning(b, f);
                b.setBouwplanVariables(bvs);

                Geometry geom = f.getGeometry();
                try {
                    b.setThe_geom(correctGeometry(geom));
                } catch (Exception cause) {
                    // Adds the plan name to the geometry error, so the caller can tell which
                    // feature in the shapefile failed.
                    throw new Exception("Fout bij laden geometry van plan met naam: " + b.getNaam() + ". Reden: " + cause.getMessage(), cause);
                }
                bouwplannen.add(b);
            }
        } finally {
            // Closes the feature iterator and disposes the datastore, even when a feature fails.
            iterator.close();
            // dispose releases the shapefile handles, which must happen before deleteDir can
            // remove the files.
            datastore.dispose();
        }
        return bouwplannen;
    }

    private List<BouwplanVariable> loadPlanning(Bouwplan b, EasyFeature f) throws IOException {
        List<BouwplanVariable> bvs = new ArrayList();
        // Creates one variable for each year 2013 through 2040, always 28 entries, even for years
        // that have no attribute.
        for (int i = 2013; i < 2041; i++) {
            BouwplanVariable bv = getBouwplanVariable(b, f, i);
            bvs.add(bv);
        }
        return bvs;
    }

    private BouwplanVariable getBouwplanVariable(Bouwplan b, EasyFeature f, int year) {
        Integer value = 0;
        // For example, year 2013 reads attribute "gep2013"; through getObject, "GEP2013" also
        // matches. A missing attribute makes gepland null, while a value of an unsupported type
        // leaves the default 0.
        String key = "gep" + year;
        BouwplanVariable var = new BouwplanVariable();
        try {
            value = f.getInteger(key);
        } catch (IOException ioe) {

        }
        var.setBouwplan(b);
        var.setGepland(value);
        var.setYear(year);
        return var;
    }

    /**
     * Works only on f's ancestors; f itself is never created here.
     */
    private void createParentDir(File f) {
        // Recurses upward first and then creates the parent, so a chain of several missing
        // levels is created from the top down.
        if (!f.getParentFile().exists()) {
            createParentDir(f.getParentFile());
            f.getParentFile().mkdir();
        }
    }

    /**
     * Wraps a GeoTools feature so attributes can be read whatever the case of their names,
     * returned as null when absent, and converted to String, Integer or Date.
     */
    private class EasyFeature {

        private Feature feature;

        public EasyFeature(Feature f) {
            this.feature = f;
        }

        public Feature getFeature() {
            return this.feature;
        }

        /**
         * Tries the name as given, then in uppercase, then in lowercase. PLAATSNAAM, for example,
         * is tried as "PLAATSNAAM" twice and then as "plaatsnaam".
         */
        public Object getObject(String name) {
            Property p = feature.getProperty(name);
            if (p == null) {
                // try upper case
                p = feature.getProperty(name.toUpperCase());
                if (p == null) {
                    // try lower case
                    p = feature.getProperty(name.toLowerCase());
                    if (p == null) {
                        return null;
                    }
                }
            }
            return p.getValue();
        }

        /**
         * An empty string counts as absent and yields null. A non-string value comes back through
         * toString, so an Integer 5 becomes "5".
         */
        public String getString(String name) throws IOException {
            Object o = getObject(name);
            if (o == null) {
                return null;
            }
            if (o instanceof String) {
                String s = (String) o;
                if (s.length() == 0) {
                    return null;
                }
                return s;
            } else {
                return o.toString();
            }
        }

        public Date getDate(String name) throws IOException {
            Object o = getObject(name);
            if (o == null) {
                return null;
            }
            if (o instanceof Date) {
                return (Date) o;
            }
            throw new IOException("Object \"" + name + "\" not of type Date: ");
        }

        /**
         * Integer values are returned as they are. Double and Long values are narrowed with
         * intValue: 3.9 gives 3, and a Long beyond the int range keeps only its low 32 bits.
         */
        public Integer getInteger(String name) throws IOException {
            Object o = getObject(name);
            if (o == null) {
                return null;
            }
            if (o instanceof Integer) {
                return (Integer) o;
            }
            if (o instanceof Double) {
                Double d = (Double) o;
                return d.intValue();
            }
            if (o instanceof Long) {
                Long l = (Long) o;
                return l.intValue();
            }
            throw new IOException("Object \"" + name + "\" not of type Integer: ");
        }

        public Geometry getGeometry() {
            // Reads the feature's default geometry property and casts its value to a JTS Geometry
            // for correctGeometry.
            return (Geometry) feature.getDefaultGeometryProperty().getValue();
        }
    }
}
