/*
 * Builds the export files for the selected building plans on a background thread, then mails the
 * user the result. The constructor copies settings and the chosen export and report flags, and
 * initExportTypes turns those flags into the list of database views to dump as CSV. run opens a
 * PostGIS DataStore and writes several things into subfolders named after each type, inside one
 * unique working directory: a shapefile per export type, a semicolon-separated CSV per listed
 * view, a landscape PDF table per report type, and copies of explanatory spreadsheets. Shapes and
 * CSVs are narrowed to the ids in geselecteerdePlannen through a GeoTools OR filter; PDFs use a
 * native SQL IN query. run always ends by mailing either a download link or the failure, then
 * completes the Stripersist request it opened.
 */
package nl.b3p.pzh.rwbp.export;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.servlet.ServletException;

import nl.b3p.commons.csv.CsvOutputStream;
import nl.b3p.commons.services.FormUtils;
import nl.b3p.pzh.rwbp.entity.Bouwplanopmerking;
import nl.b3p.pzh.rwbp.entity.Gebruiker;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.AttributeTypeBuilder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.CRS;
import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.stripesstuff.stripersist.Stripersist;

/**
 * One instance serves one export request; its fields are set in the constructor and afterwards
 * only read by run and its helpers.
 */
public class ExportBouwplannenThread extends Thread {

    private static final Log log = LogFactory.getLog(ExportBouwplannenThread.class);
    /**
     * Connection defaults; the constructor replaces each of them with the ExportConfigServlet
     * value before run reads them.
     */
    private String host = "localhost";//database host
    private String port = "5432";
    private String db = "rwbp";
    private String schema = "public";
    private String username = "rwbp";
    private String pass = "rwbp";
    /**
     * Attribute name compared with each selected plan id in getFeatureCollection.
     */
    private String featureTypeIdProperty = "id";
    /**
     * Appended to the shapefile path in createShape; createDestinationDatastore swaps the last
     * four characters for .shp when the path does not already end in .shp.
     */
    private String outputExtension = ".shp";
    /**
     * Plan ids chosen by the user; shapes and CSVs are filtered on them with GeoTools, PDF rows
     * with an SQL IN list.
     */
    private Integer[] geselecteerdePlannen;
    private Gebruiker user;
    /**
     * downloadservlet and path are joined in sendEmail to form the download link, path first.
     */
    private String downloadservlet;
    private String mailhost;
    private String sendfrom;
    private String path;
    /**
     * Only read when the download link is built, where it becomes the toelichting query parameter.
     */
    private boolean toelichting;
    // lijst met de "view"-namen voor de csv bestanden:
    private List<String> csvViews = new ArrayList();
    /**
     * Each rapport flag adds a rapportage CSV view, a PDF report and an explanation spreadsheet;
     * the export flags choose shapefiles and, for some types, CSV views and a spreadsheet.
     */
    private boolean rapportpertype;
    private boolean rapportperperiode;
    private boolean rapporthov;
    private boolean exportperperiode;
    private boolean exportpertype;
    private boolean exportvolledig;
    private boolean exporteenvoudig;
    /**
     * Source folder of the .xls explanation files that copyFile copies into the export.
     */
    private String explanationPath;

    /**
     * Takes connection, mail and path settings from ExportConfigServlet's static getters,
     * replacing the field defaults; initExportTypes is called last because it reads the flags
     * assigned just above it.
     */
    public ExportBouwplannenThread(Integer[] geselecteerdePlannen, Gebruiker user, String path, boolean exporteenvoudig, boolean exportvolledig, boolean exportperperiode, boolean exportpertype,
            boolean rapportpertype, boolean rapportperperiode, boolean rapporthov
    ) throws Exception {
        this.geselecteerdePlannen = geselecteerdePlannen;
        this.user = user;
        this.path = path;
        host = ExportConfigServlet.getHost();
        port = ExportConfigServlet.getPort();
        db = ExportConfigServlet.getDb();
        schema = ExportConfigServlet.getSchema();
        username = ExportConfigServlet.getUsername();
        pass = ExportConfigServlet.getPass();
        featureTypeIdProperty = ExportConfigServlet.getFeatureTypeIdProperty();
        outputExtension = ExportConfigServlet.getOutputExtension();
        downloadservlet = ExportConfigServlet.getDownloadservlet();
        mailhost = ExportConfigServlet.getMailhost();
        sendfrom = ExportConfigServlet.getSendfrom();
        explanationPath = ExportConfigServlet.getExplanationPath();

        this.exportvolledig = exportvolledig;
        this.exporteenvoudig = exporteenvoudig;
        this.exportperperiode = exportperperiode;
        this.exportpertype = exportpertype;
        this.rapporthov = rapporthov;
        this.rapportperperiode = rapportperperiode;
        this.rapportpertype = rapportpertype;
        initExportTypes();
    }

    @Override
    public void run() {
        // requestInit must come before any getEntityManager call on this thread, including the one
        // in createTable; the finally block pairs it with requestComplete.
        Stripersist.requestInit();
        EntityManager em = Stripersist.getEntityManager();

        // Declared outside the try so the finally block can dispose the DataStore and hand the
        // directory and any error to sendEmail.
        DataStore sds = null;
        Exception e = null;
        String workingName = null;
        try {
            // 1a) Maak een unieke (tijdelijke) map waar de bestanden worden "neergezet" die vervolgens worden "ge-zipped". 
            // Na het downloaden van het bestand door de user worden de bestanden/map verwijderd.
            workingName = ExportConfigServlet.uniqueName(File.separator, "", true);
            // Later steps create the type subfolders beneath this directory with their own mkdir
            // calls.
            File workingDir = new File(workingName);
            workingDir.mkdir();

           
            // 1b) open de eigen database (hiervan worden de data opgehaald)
            sds = getSourceDatastore();
            // DataStoreFinder returns null when no factory accepts the parameters; throwing here
            // sends the failure mail through the outer catch and finally.
            if (sds == null) {
                throw new ServletException("Kan geen verbinding maken met bron.");
            }

            // Each shape lands in workingName/type/type_overzicht_shape plus the extension; an
            // exception in any of them aborts the rest of the export, unlike CSV errors below.
            if (exportperperiode) createShape(sds, "planningperperiode", workingName);
            if (exportpertype) createShape(sds, "pertype", workingName);
            if (exportvolledig) createShape(sds, "volledig", workingName);
            if (exporteenvoudig) createShape(sds, "eenvoudig", workingName);
           
            ////////////////////CSV BESTANDEN MAKEN=======================================
            // per view wordt een csv bestand gemaakt met de gegevens van de geselecteerde plannen
            for (String view : csvViews) {
                // verkrijg dan een sectienaam en een sectie-type
                int begin = view.indexOf("_");
                // Example: for volledig_opmerking_view, begin is 8 and eind is 18, so type is
                // opmerking and exportType is volledig; volledig_totaal_uitgebreid_view keeps its
                // inner underscore as totaal_uitgebreid, since only the first underscore splits.
                int eind = view.indexOf("_view");
                String type = view.substring(begin + 1, eind);

                String exportType = view.substring(0, begin);

                // mooi formaat maken
                if (type.equals("opmerking")) {
                    type = "opmerkingen";
                } else if (type.equals("extravelden")) {
                    type = "extravelden";
                } else if (type.equals("aantal")) {
                    type = "aantallen";
                }

                // Gives names such as volledig_opmerkingen or planningperperiode_overzicht,
                // written as filename.csv inside the exportType folder.
                String filename = exportType + "_" + type;

                // For rapportage_pertype_view the name becomes pertype_rapportage and the folder
                // switches from rapportage to pertype, the same folder createReport and copyFile
                // use.
                if (view.indexOf("rapportage") != -1) {
                    filename = type + "_rapportage";
                    exportType = type;
                }

                // kijk of er priveopmerkingen van de user aanwezig zijn, zo ja dan een lijst maken
                List priveOpmerkingen = null;
                // Loads this user's remarks whose access level id is 1; only the remarks view
                // fetches them, and the extra prive column below is added only when the list is
                // non-empty.
                if (view.equals("volledig_opmerking_view")) {
                    priveOpmerkingen = em.createQuery("from Bouwplanopmerking where gebruiker = :gebruiker and accesslevel.id = :accesslevel")
                            .setParameter("gebruiker", user)
                            .setParameter("accesslevel", new Integer(1))
                            .getResultList();
                }

                // de featuresource (voor selectie uit het betreffende feature type (= db view))
                FeatureSource sfsCSV = sds.getFeatureSource(view);
                // The schema drives the CSV columns: one column per attribute, in schema order.
                SimpleFeatureType sftCSV = (SimpleFeatureType) sfsCSV.getSchema();

                // en dan een featurecollection verkrijgen, op basis van de geselecteerde bouwplannen (dus met filters)
                FeatureCollection sourceFcCSV = getFeatureCollection(sfsCSV, geselecteerdePlannen);

                // Declared outside the try so the finally block can close both even when writing
                // stops part way.
                CsvOutputStream csvWriter = null;
                FeatureIterator fit = null;
                // Errors inside this try are logged and swallowed, so a failing view leaves a
                // partial or missing CSV while the loop continues and the mail still reports
                // success.
                try {
                    fit = sourceFcCSV.features();
                    // creeer de folder hiervoor (zoals bij shapes)
                    File typeDir = new File(workingName + File.separator + exportType + File.separator);
                    // Same folder naming as createShape, so the shapes and CSVs of one type end up
                    // together.
                    typeDir.mkdir();

                    // het csv bestand in de map van het exporttype
                    File f = new File(typeDir, filename + ".csv");
                    FileWriter fw = new FileWriter(f);
                    // Semicolon is the field separator of every CSV.
                    csvWriter = new CsvOutputStream(fw, ';', false);

                    String[] kolommen = null;

                    // Maak een array van de kolomnamen. Voeg indien nodig een PriveOpmerking kolom toe.
                    if (view.equals("volledig_opmerking_view") && priveOpmerkingen != null && priveOpmerkingen.size() > 0) {
                        // The extra slot is the last column, prive; the loop below fills the other
                        // slots from the schema, so prive stays after all of them.
                        kolommen = new String[sftCSV.getAttributeCount() + 1];
                        kolommen[kolommen.length - 1] = "prive";
                    } else {
                        kolommen = new String[sftCSV.getAttributeCount()];
                    }

                    // alle attributes (-namen) halen van de Featuretype
                    for (int i = 0; i < sftCSV.getAttributeCount(); i++) {
                        AttributeDescriptor ad = sftCSV.getDescriptor(i);
                        kolommen[i] = ad.getLocalName();
                    }
                    
                    // een "super-header" aanmaken voor het pertypebestand
                    if (view.indexOf("pertype") == 0) {
                        // Extra header row, written only for pertype_overzicht_view
                        // (rapportage_pertype_view starts with rapportage, so indexOf is not 0);
                        // its blank cells push each period label to a fixed column, so the view's
                        // column order must line up with it.
                        String[] head = new String[]{
                                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "Tot 2015", "", "", "",
                                            "", "", "", "", "", "", "2015 - 2019", "", "", "", "", "", "", "", "", "",
                                            "2020 - 2024", "", "", "", "", "", "", "", "", "", "2025 - 2029", "", "", "", "", "",
                                            "", "", "", "", "2030 en verder"
                                        };

                        csvWriter.writeRecord(head);
                    }

                    // start met het schrijven van de headers (dus de kolomnamen)
                    csvWriter.writeRecord(kolommen);

                    // One CSV record per feature; values has the same length and order as
                    // kolommen.
                    while (fit.hasNext()) {
                        Feature feature = fit.next();
                        // maak een lege array van waarden voor deze rij
                        String[] values = new String[kolommen.length];
                        // Turns false once any column after the first, or a matching prive remark,
                        // has a value; column 0 is left out of that test.
                        boolean emptyOpmerking = true;
                        for (int i = 0; i < kolommen.length; i++) {
                            if (kolommen[i].equals("prive")) {
                                String waarde = "";
								// prive is the last column, so values[0] is already filled; it is
								// parsed as the plan id, which requires the view's first column to
								// hold that id.
								int bouwplanid = Integer.parseInt(values[0]);
								// If several remarks match the same plan, the last one in the list
								// wins: remarks for plans 7, 9 and 7 with row id 7 yield the third
								// remark's text.
								Iterator op = priveOpmerkingen.iterator();
								while (op.hasNext()) {
									Bouwplanopmerking opmerking = (Bouwplanopmerking) op.next();                                                                              
                                                                if (opmerking.getBouwplan().getId().intValue() == bouwplanid) {
										waarde = opmerking.getOpmerking();
										emptyOpmerking = false;
									}
								}

								// A remark whose text is null becomes an empty cell.
								if (waarde != null) {
                                                                        //verwijder ontersken enters voor een betere formattering in het csv bestand
									if (waarde.contains("\r")) {
										// Carriage returns and newlines become spaces so each
										// feature stays on one CSV line; a CR LF pair therefore
										// turns into two spaces.
										waarde = waarde.replaceAll("\r", " ");
									}
									if (waarde.contains("\n")) {
										waarde = waarde.replaceAll("\n", " ");
									}
									values[i] = waarde;
								} else {
									values[i] = "";
								}
                            } else {
                                if (kolommen[i].equals("oplevering")) {
                                    // oplevering wordt gewoon als date op de feature gezet; we passen het formaat aan
                                    Property prop = feature.getProperty(kolommen[i]);
                                    if (prop != null && prop.getValue() != null) {
                                        Date datum = (Date) prop.getValue();
                                        // The cast above assumes the attribute holds a
                                        // java.util.Date; applyPattern replaces the locale style
                                        // with a two-digit day, two-digit month and four-digit
                                        // year.
                                        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                                        sdf.applyPattern("dd-MM-yyyy");
                                        values[i] = sdf.format(datum);
                                        if (i > 0) {
                                            emptyOpmerking = false;
                                        }
                                    } else {
                                        values[i] = "";
                                    }
                                } else {
                                    // Any other attribute is written through toString, so numbers
                                    // and JTS geometries appear in their default text form.
                                    Property prop = feature.getProperty(kolommen[i]);
                                    if (prop != null && prop.getValue() != null) {
                                        String waarde = prop.getValue().toString();

                                        //verwijder ontersken enters voor een betere formattering in het csv bestand
							if (waarde.contains("\r")) {
                                                            waarde = waarde.replaceAll("\r", " ");
                                                        }
                                                        if (waarde.contains("\n")) {
                                                            waarde = waarde.replaceAll("\n", " ");
                                                        }
                                                                                								
                                        values[i] = waarde;
                                        if (i > 0) {
                                            emptyOpmerking = false;
                                        }
                                    } else {
                                        values[i] = "";
                                    }
                                }
                            }

                        }
                        // rijen zonder opmerking worden bij de opmerkingen view overgeslagen
                        if (!(emptyOpmerking && view.equals("volledig_opmerking_view"))) {
                            // Only the remarks view drops rows; there a row is kept when any
                            // column besides the first, or the prive remark, has a value.
                            csvWriter.writeRecord(values);
                        }
                    }
                } catch (Exception ex) {
                    log.error("Fout bij maken van csv", ex);
                } finally {
                    // opruimen..
                    if (csvWriter != null) {
                        csvWriter.close();
                    }
                    // A GeoTools feature iterator keeps database resources open until closed, so
                    // it is closed here even after an error.
                    if (fit != null) {
                        fit.close();
                    }

                }
            }

            /*
             * Maak PDF rapportages van de gekozen rapporttypes.
             */
            if (rapporthov) {
                // createReport failures propagate as ServletException, which aborts the export and
                // produces the failure mail.
                createReport("planninghov", workingName);
            }
            if (rapportperperiode) {
                createReport("planningperperiode", workingName);
            }
            if (rapportpertype) {
                createReport("pertype", workingName);

            }
            // Reached only if everything above succeeded; copy failures are logged per file and do
            // not fail the export.
            addToelichtingen(workingName); //workingName is hier de hele directory waarin bestanden zitten
        } catch (Exception ex) {
            log.error("Fout bij exporteren", ex);
            e = ex;
            // The return still runs the finally block, which now mails the failure because e is
            // set.
            return;
        } finally {
            // Mails in both outcomes, before the DataStore is disposed and the request is
            // completed.
            sendEmail(workingName, e);
            // opruimen
            if (sds != null) {
                sds.dispose();
            }
            Stripersist.requestComplete();

            log.debug("Done with making export files!");
        }

    }

    /**
     * Copies each explanation spreadsheet into the folder of the type it belongs to, where that
     * type's report, shapefile or CSV is also written; the two perperiode spreadsheets go into the
     * planningperperiode folder.
     */
    private void addToelichtingen(String workingname) {
        if (rapporthov) {
            copyFile(workingname, "planninghov", "planninghov_rapportage.xls");
        }
        if (rapportperperiode) {
            copyFile(workingname, "planningperperiode", "perperiode_rapportage.xls");
        }
        if (rapportpertype) {
            copyFile(workingname, "pertype", "pertype_rapportage.xls");
        }
        if (exportperperiode) {
            copyFile(workingname, "planningperperiode", "perperiode_overzicht.xls");
        }
        if (exportpertype) {
            copyFile(workingname, "pertype", "pertype_overzicht.xls");
        }
    }

    /**
     * Creates workingname/type when absent and copies explanationPath/srcName into it under the
     * same name; a missing source raises an IOException that is only logged, so the export goes on
     * without that file.
     */
    private void copyFile(String workingname, String type, String srcName) {
        try {
            File src = new File(explanationPath + File.separator + srcName);
            File dest = new File(workingname + File.separator + type);
            if (!dest.exists()) {
                dest.mkdir();
            }
            FileUtils.copyFileToDirectory(src, dest);
        } catch (IOException e) {
            log.error("File copy failed: " + srcName, e);
        }
    }

    /*
     * Maak een shapefile van de overzicht shape view van het gegeven type. */
    private void createShape(DataStore sds, String type, String workingName) throws IOException, Exception {
        // Both the source view and the output base name derive from type: pertype reads
        // pertype_overzicht_shape_view and writes pertype_overzicht_shape.
        String featureType = type + "_overzicht_shape_view";
        String filename = type + "_overzicht_shape";
        FeatureSource sfs = sds.getFeatureSource(featureType);
        SimpleFeatureType sft = (SimpleFeatureType) sfs.getSchema();
        // Only features whose id attribute equals one of the selected plans are copied.
        FeatureCollection sourceFc = getFeatureCollection(sfs, geselecteerdePlannen);

        // forceSchemaCRS below applies this CRS to the output, overriding the one fixFeatureType
        // copies from the source type.
        CoordinateReferenceSystem crs = CRS.decode("EPSG:28992");

        // 2b) The Shapefile DataStore has restrictions from the DBF file.
        SimpleFeatureType newFt = fixFeatureType(sft);

        // The name ends in outputExtension, which createDestinationDatastore normalises to .shp.
        File newShapeFile = new File(workingName + File.separator + type + File.separator + filename + outputExtension);

        //create the dir before
        File typeDir = new File(workingName + File.separator + type);
        // The folder must exist before the shapefile datastore creates its files in it.
        typeDir.mkdir();

        // 3) Maak de shapefile datastore en vul hem met de gemaakte featurecollection
        ShapefileDataStore dds = createDestinationDatastore(newShapeFile);
        // createSchema writes the empty shapefile from the adjusted type; forceSchemaCRS then sets
        // the projection on it.
        dds.createSchema(newFt);
        dds.forceSchemaCRS(crs);

        // Schrijf de features weg.
        Transaction transaction = new DefaultTransaction("create");
        // A shapefile datastore names its single type after the file's base name, so filename is
        // the lookup key here.
        FeatureStore destFs = (FeatureStore) dds.getFeatureSource(filename);
        // Features are added inside a transaction so a failure can be rolled back; the exception
        // is rethrown so run reports the whole export as failed.
        destFs.setTransaction(transaction);
        try {
            destFs.addFeatures(sourceFc);
            transaction.commit();
        } catch (Exception exc) {
            log.error("Fout bij schrijven van features naar datastore... Doe rollback", exc);
            transaction.rollback();
            throw exc;
        } finally {
            // Closes the transaction and releases the shapefile's file handles whether writing
            // succeeded or not.
            transaction.close();
            dds.dispose();
        }
    }

    private void createReport(String rapportType, String workingName)
            throws ServletException {
        // Peildatum printed in the title block, formatted day-month-year.
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        sdf.applyPattern("dd-MM-yyyy");
        String now = sdf.format(today);

        Document document = null;
        try {
            // createTable returns null for an unknown report type; then neither the folder nor a
            // PDF is created.
            PdfPTable table = createTable(rapportType);

            if (table != null) {
                //Creatie van document           
                Rectangle ps = PageSize.A4;
                // rotate turns A4 into landscape, giving the wide tables more horizontal room.
                document = new Document(ps.rotate());
                String filename = workingName + File.separator + rapportType + File.separator + rapportType + "_rapport.pdf";
                File typeDir = new File(workingName + File.separator + rapportType);
                typeDir.mkdir();

                // The writer must be attached before document.open, otherwise nothing is written
                // to the file.
                PdfWriter.getInstance(document, new FileOutputStream(filename));
                document.open();

                // Titelblock
                Paragraph titleParagraph = new Paragraph("Rapportage\n\n", new Font(Font.HELVETICA, 14));
                titleParagraph.setAlignment(Paragraph.ALIGN_LEFT);

                // Bron
                Chunk c = new Chunk("Bron: Planmonitor Wonen", new Font(Font.HELVETICA, 10));
                titleParagraph.add(c);

                // datum
                c = new Chunk("\nPeildatum: " + now + "\n\n", new Font(Font.HELVETICA, 10));
                titleParagraph.add(c);

                document.add(titleParagraph);

                // tabel
                document.add(table);
            }

        } catch (Exception de) {
            log.error("Fout bij het maken van een document. Reden: ", de);
            throw new ServletException(de);
        } finally {
            if (document != null) {
                // Closing the document finishes the PDF; done in finally so a partly built report
                // is still closed.
                document.close();
            }
        }
    }

    /*
     * Dit is een methode die een simpele tabel maakt met een totaalregel onderaan.
     * In deze methode wordt geen order van de rijen gegarandeerd. Als men dat wel wil moet men dit in de view aangeven.
     */
    private PdfPTable createTable(String rapportType) throws DocumentException {

        // Uses the EntityManager that run's requestInit set up for this thread.
        EntityManager em = Stripersist.getEntityManager();
        List<Integer> ids = Arrays.asList(geselecteerdePlannen);
        String view = "rapportage_" + rapportType + "_view";
        // The list is bound as a collection parameter so the IN clause gets one placeholder per
        // id. With select *, columns are read by position: the first kolommen.length columns of
        // the view must match the header order, and any later columns are ignored.
        List rows = em.createNativeQuery("select * from " + view + " where id in(:ids)")
                .setParameter("ids", ids)
                .getResultList();

        String[] kolommen = null;
        float[] widths = null;
        // Columns with an index above nonNumberOffset are centred and summed; with 4 that means
        // index 5 onward, after the five text columns.
        int nonNumberOffset = 4;
        if (rapportType.equals("pertype")) {
            kolommen = new String[]{"Gemeentenaam", "Plannaam", "Status planologisch", "Status project", "Voortgang algemeen",
                "Nieuwbouw totaal", "Huur", "Koop", "Eigendom onbekend", "Eengezins", "Meergezins", "Type onbekend"};
            // Relative widths, one per header (12 here, 10 and 12 in the other branches);
            // setWidths at the end throws DocumentException if the counts differ.
            widths = new float[]{14, 14, 18, 18, 18, 7, 6, 9, 7, 6, 7, 7};
        } else if (rapportType.equals("planningperperiode")) {
            kolommen = new String[]{"Gemeentenaam", "Plannaam", "Status planologisch", "Status project", "Voortgang algemeen",
                "Totaal tot 2015", "Totaal 2015-2019", "Totaal 2020-2024", "Totaal 2025-2029", "Totaal 2030 en verder"};
            widths = new float[]{14, 14, 18, 18, 18, 9, 9, 9, 9, 9};
        } else if (rapportType.equals("planninghov")) {
            kolommen = new String[]{"Regio", "Gemeente", "Plannaam",
                "Invloedsgebied HOV", "Naam invloedsgebied HOV", "Status planologisch",
                "Status percentage", "Periode", "Nieuwbouw", "Sloop",
                "ont cap nieuwbouw", "ont cap sloop"};
            widths = new float[]{10, 10, 16, 18, 18, 18, 9, 9, 9, 9, 9, 9};
            // With offset 11, the index of the last column, planninghov has no summed or centred
            // columns, and its total row holds only the label cell.
            nonNumberOffset = 11;
        } else {
            // Niet bestaand rapport. Niet doen zeg maar.
            return null;
        }

        // Lengte van het aantal kolommen opgegeven
        PdfPTable table = new PdfPTable(kolommen.length);
        // One total per summed column: pertype gets 12 - 4 - 1 = 7 totals, planningperperiode 10 -
        // 4 - 1 = 5, planninghov 12 - 11 - 1 = 0.
        int[] totals = new int[kolommen.length - nonNumberOffset - 1];
        // Invoeren van kolomnamen
        for (int b = 0; b < kolommen.length; b++) {

            // The header cells fill exactly the first row, because PdfPTable starts a new row
            // after kolommen.length cells.
            PdfPCell cel = new PdfPCell(new Phrase(kolommen[b], FontFactory.getFont("Helvetica-Bold", 10)));
            cel.setBackgroundColor(Color.LIGHT_GRAY);
            cel.setBorderWidth(0);
            table.addCell(cel);
        }

        Iterator it = rows.iterator();
        while (it.hasNext()) {
            // A native query that returns several columns yields each row as Object[].
            Object[] row = (Object[]) it.next();

            for (int x = 0; x < kolommen.length; x++) {
                Object waarde = row[x];
                if (waarde == null) {
                    PdfPCell cel = new PdfPCell(new Phrase("", FontFactory.getFont("Helvetica", 10)));
                    cel.setBorderWidth(0);
                    table.addCell(cel);
                } else if (waarde instanceof Date) {
                    Date date = (Date) waarde;
                    SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                    // Date values in a report show month and year only.
                    sdf.applyPattern("MM-yyyy");
                    String now = sdf.format(date);
                    PdfPCell cel = new PdfPCell(new Phrase(now, FontFactory.getFont("Helvetica", 10)));
                    cel.setBorderWidth(0);
                    if (x > nonNumberOffset) {
                        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
                    }
                    table.addCell(cel);
                } else {
                    PdfPCell cel = new PdfPCell(new Phrase(waarde.toString(), FontFactory.getFont("Helvetica", 10)));
                    cel.setBorderWidth(0);
                    if (x > nonNumberOffset) {
                        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
                    }
                    table.addCell(cel);
                }
                // als het om een aantal gaat 
                if (waarde != null && x > nonNumberOffset) {
                    // Every non-null value in a summed column must be a BigInteger, or the cast
                    // throws and createReport aborts the export; intValue keeps only the low 32
                    // bits. Example: in pertype, x = 6 (Huur) adds to totals[1].
                    BigInteger bigaantal = (BigInteger) waarde;
                    int aantal = bigaantal.intValue();
                    totals[x - nonNumberOffset - 1] += aantal;
                }
            }
        }

        // Totaal
        PdfPCell lastcel = new PdfPCell(new Phrase("Totaal", FontFactory.getFont("Helvetica-Bold", 10)));
        // Spanning five columns puts the first total under index 5; pertype then has 5 + 7 = 12
        // cells and planningperperiode 5 + 5 = 10, a complete row.
        lastcel.setColspan(5);
        lastcel.setBorderWidth(0);
        lastcel.setBackgroundColor(Color.LIGHT_GRAY);
        table.addCell(lastcel);

        for (int i = 0; i < totals.length; i++) {
            int total = totals[i];
            PdfPCell totaalGeplandNieuwCel = new PdfPCell(new Phrase(total + "",
                    FontFactory.getFont("Helvetica-Bold", 10)));
            totaalGeplandNieuwCel.setBorderWidth(0);
            totaalGeplandNieuwCel.setBackgroundColor(Color.LIGHT_GRAY);
            totaalGeplandNieuwCel.setHorizontalAlignment(
                    Element.ALIGN_CENTER);
            table.addCell(totaalGeplandNieuwCel);
        }

        // breedte van elke kolom
        table.setWidths(widths);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        return table;
    }

    private void sendEmail(String workingName, Exception e) {
        // File.separator is escaped for the regex split: on Windows a lone backslash would be an
        // invalid pattern, while on Unix the escaped slash simply matches a slash.
        String prefix = "\\" + File.separator;
        String[] splitWorkingName = workingName.split(prefix);
        // The last path segment is the working directory's own name, so a/b/abc gives abc, which
        // the download servlet receives as filename.
        String filename = splitWorkingName[splitWorkingName.length - 1];
        // Shape: path, then downloadservlet, then ?filename=name&toelichting=true or false.
        String downloadLink = path + downloadservlet + "?filename=" + filename + "&toelichting=" + toelichting;

        String to = user.getEmail();
        Date today = new Date(System.currentTimeMillis());
        String subject = "Export bouwplannen " + FormUtils.DateToString(today, null);
        String body = null;
        // On failure the body is the exception's text; on success it is the HTML message with the
        // download link.
        if (e != null) {
            body = "De export is mislukt. \n"
                    + "Foutmelding: \n" + e;
        } else {
            body = "<html>"
                    + "<body>"
                    + "<p>U kunt nu met de onder staande link de export downloaden.<br>"
                    + "Let op! De bestanden worden na het downloaden van de server verwijderd.<br>"
                    + "Deze link is dus slechts 1 maal te gebruiken. "
                    + "Tevens dient u ingelogd te zijn. "
                    + "</p>"
                    + "<a href=\"" + downloadLink + "\">Downloaden</a>"
                    + "</body>"
                    + "</html>";
        }

        // Both bodies go through setHtmlMsg; send failures are only logged, so run still reaches
        // its cleanup.
        HtmlEmail email = new HtmlEmail();
        try {
            email.setHtmlMsg(body);
            email.addTo(to);
            email.setFrom(sendfrom);
            email.setSubject(subject);
            email.setHostName(mailhost);

            email.send();
        } catch (EmailException ex) {
            log.error("Error bij senden email " + ex);

        }
    }

    /**
     * Creates a new shapefile datastore for the given file.
     */
    private ShapefileDataStore createDestinationDatastore(File file) throws MalformedURLException, IOException {
        // 1) Check if extension is ".shp", if not append
        String path = file.getAbsolutePath();
        // Example: a path ending in x.dbf becomes x.shp by replacing its last four characters; a
        // path already ending in .shp, in any letter case, is kept.
        if (!path.toLowerCase().endsWith(".shp")) {
            String newPath;
            if (!file.isDirectory()) {
                newPath = path.substring(0, path.length() - 4) + ".shp";
            } else {
                // default to "shapefile.shp" in selected directory
                path = path + "shapefile.shp";
                newPath = path;
            }
            file = new File(newPath);
        }
        // 2) Create the datastore
        DataStoreFactorySpi factory = new ShapefileDataStoreFactory();
        Map params = new HashMap();
        // The factory takes the target as a file URL; no spatial index file is written.
        params.put("url", file.toURI().toURL());
        params.put("create spatial index", Boolean.FALSE);
        // This only prepares the datastore; the schema is written later by createSchema in
        // createShape.
        ShapefileDataStore newDataStore = (ShapefileDataStore) factory.createNewDataStore(params);

        return newDataStore;

    }

    /**
     * Creates a DataStore for the configured PostGIS database.
     */
    private DataStore getSourceDatastore() throws Exception {
        Map params = new HashMap();
        // Keys come from PostgisNGDataStoreFactory so DataStoreFinder can match that factory; the
        // port is passed as the configured string.
        params.put(PostgisNGDataStoreFactory.DBTYPE.key, "postgis");
        params.put(PostgisNGDataStoreFactory.HOST.key, host);
        params.put(PostgisNGDataStoreFactory.PORT.key, port);
        params.put(PostgisNGDataStoreFactory.DATABASE.key, db);
        params.put(PostgisNGDataStoreFactory.USER.key, username);
        params.put(PostgisNGDataStoreFactory.PASSWD.key, pass);
        params.put(PostgisNGDataStoreFactory.SCHEMA.key, schema);

        // Returns null when no factory available on the classpath can open these parameters, which
        // run turns into an exception.
        return DataStoreFinder.getDataStore(params);
    }

    /*
     * Maak een verzameling features van alleen de geselecteerde plannen.
     */
    private FeatureCollection getFeatureCollection(FeatureSource fs, Integer[] geselecteerdePlannen) throws IOException {
        // Builds one equality filter per selected id on featureTypeIdProperty and ORs them: ids 3
        // and 8 give id = 3 OR id = 8.
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

        List orFilters = new ArrayList();
        for (int i = 0; i < geselecteerdePlannen.length; i++) {
            try {
                orFilters.add(ff.equals(
                        ff.property(featureTypeIdProperty),
                        ff.literal(geselecteerdePlannen[i])));
            } catch (NumberFormatException nfe) {
                log.error("Kan filter niet toevoegen. Plan: " + geselecteerdePlannen[i] + "is geen int", nfe);
            }
        }
        Filter combinedFilter = ff.or(orFilters);
        // The query runs when the collection is iterated or written, which happens in createShape
        // or in the CSV loop in run.
        return fs.getFeatures(combinedFilter);
    }

    /*
     * Nieuwe filetypes moeten hier gedefinieerd worden
     */
    private void initExportTypes() throws Exception {

        // csv voor csv bestand, rapportage voor report
        if (exportvolledig) {
            // The order of this list is the order of the CSV loop in run; volledig adds three
            // views, one of them the remarks view that gets special row handling there, while
            // eenvoudig adds none and so yields only a shapefile.
            csvViews.add("volledig_totaal_uitgebreid_view");
            csvViews.add("volledig_overzicht_additional_variables_view");
            csvViews.add("volledig_opmerking_view");
        }
        if (exportperperiode) {
            csvViews.add("planningperperiode_overzicht_view");
        }

        if (exportpertype) {
            csvViews.add("pertype_overzicht_view");
        }

        // Each rapport flag also adds its rapportage view, so the report data is delivered as a
        // CSV next to the PDF.
        if (rapportpertype) {
            csvViews.add("rapportage_pertype_view");
        }
        if (rapportperperiode) {
            csvViews.add("rapportage_planningperperiode_view");
        }
        if (rapporthov) {
            csvViews.add("rapportage_planninghov_view");
        }
    }

    /* Fix Shapefile restrictions. */
    private SimpleFeatureType fixFeatureType(SimpleFeatureType sft) {
        // Starts from a copy of the source type and replaces descriptors in place, so the
        // attribute order is kept.
        SimpleFeatureTypeBuilder schemaBuilder = new SimpleFeatureTypeBuilder();
        schemaBuilder.init(sft);
        List<AttributeDescriptor> attributeDescriptors = new ArrayList(sft.getAttributeDescriptors());
        List<String> addedNames = new ArrayList();
        for (int i = 0; i < attributeDescriptors.size(); i++) {
            AttributeDescriptor desc = attributeDescriptors.get(i);
            // Shapefile maximum column name is 10 characters
            if (desc.getLocalName().length() > 10) {
                AttributeTypeBuilder attributeTypeBuilder = new AttributeTypeBuilder();
                attributeTypeBuilder.init(desc);

                // Collisions get a numeric suffix: if planstatus is taken, the next becomes
                // planstatu1, then planstatu2, each time cutting the name to make room for the
                // digits.
                String newName = desc.getLocalName().substring(0, 10);
                int counter = 0;
                while (addedNames.contains(newName)) {
                    counter++;
                    // The loop gives up after 99 suffixes and keeps the last name it tried.
                    if (counter == 100) {
                        break;
                    }
                    newName = newName.substring(0, 10 - ("" + counter).length());
                    newName += counter;
                }
                addedNames.add(newName);

                desc = attributeTypeBuilder.buildDescriptor(newName);
                attributeDescriptors.set(i, desc);
            } else if (desc instanceof GeometryDescriptor) {
                AttributeTypeBuilder attributeTypeBuilder = new AttributeTypeBuilder();
                attributeTypeBuilder.init(desc);
                attributeTypeBuilder.setBinding(Polygon.class);
                GeometryType geometryType = attributeTypeBuilder.buildGeometryType();
                desc = attributeTypeBuilder.buildDescriptor("the_geom", geometryType);
                attributeDescriptors.set(i, desc);
                // Names are recorded so that later truncated names are steered away from them.
                addedNames.add(desc.getLocalName());
            } else {
                addedNames.add(desc.getLocalName());
            }
        }
        schemaBuilder.setAttributes(attributeDescriptors);
        // Copies the source CRS; createShape replaces it with forceSchemaCRS after createSchema.
        schemaBuilder.setCRS(sft.getCoordinateReferenceSystem());
        schemaBuilder.setDefaultGeometry(sft.getGeometryDescriptor().getLocalName());
        return schemaBuilder.buildFeatureType();

    }
}
