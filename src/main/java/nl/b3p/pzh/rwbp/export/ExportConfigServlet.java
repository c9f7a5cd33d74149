/*
 * Holds import and export settings in static fields that start with built-in defaults. When the
 * container initialises the servlet, each init parameter that is present overwrites the matching
 * default. Other classes read and change the settings through the static getters and setters, so
 * all callers share the values. A caller that runs before init sees only the defaults. uniqueName
 * builds time-and-random based file names, optionally placed under the resolved cache directory;
 * ShapeParser uses it to name its working directories.
 */
package nl.b3p.pzh.rwbp.export;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportConfigServlet extends HttpServlet {

    private static final Log log = LogFactory.getLog(ExportConfigServlet.class);
    private static String host = "localhost";
    private static String port = "5432";
    private static String db = "rwbp";
    private static String schema = "public";
    private static String username = "rwbp";
    private static String pass = "CHANGE_ME";
    private static String featureTypeIdProperty = "id";
    /**
     * Absolute filesystem path resolved from the cacheDir init parameter; stays null when that
     * parameter is absent.
     */
    private static String cachePath;
    private static String outputExtension = ".shp";
    private static String downloadservlet;
    private static String mailhost;
    private static String sendfrom;
    private static String mapserverUrl;     
    /**
     * Like cachePath, stored as a resolved filesystem path rather than as the configured value.
     */
    private static String explanationPath;
    private static String downloadLocation;
    
    /**
     * One Random shared by every uniqueName call, supplying the short random suffix.
     */
    private static Random rg = new Random();

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // super.init stores the config, and the getServletContext calls below depend on it being
        // stored.
        super.init(config);

        // Any failure while reading the parameters is rethrown as a ServletException, which makes
        // the container treat initialisation as failed.
        try {
            if (config.getInitParameter("cacheDir") != null) {
                // getRealPath turns the context-relative directory into a path on disk inside the
                // deployed web application.
                cachePath = this.getServletContext().getRealPath(config.getInitParameter("cacheDir"));
            }
            if (config.getInitParameter("host") != null) {
                host = config.getInitParameter("host");
            }
            if (config.getInitParameter("port") != null) {
                port = config.getInitParameter("port");
            }

            if (config.getInitParameter("db") != null) {
                db = config.getInitParameter("db");
            }

            if (config.getInitParameter("username") != null) {
                username = config.getInitParameter("username");
            }

            if (config.getInitParameter("pass") != null) {
                pass = config.getInitParameter("pass");
            }

            if (config.getInitParameter("featureTypeIdProperty") != null) {
                featureTypeIdProperty = config.getInitParameter("featureTypeIdProperty");
            }

            if (config.getInitParameter("outputExtension") != null) {
                outputExtension = config.getInitParameter("outputExtension");
            }
            
            if (config.getInitParameter("downloadservlet") != null) {
                downloadservlet = config.getInitParameter("downloadservlet");
            }
            
            if (config.getInitParameter("mailhost") != null) {
                mailhost = config.getInitParameter("mailhost");
            }

            if (config.getInitParameter("sendfrom") != null) {
                sendfrom = config.getInitParameter("sendfrom");
            }
            
            if (config.getInitParameter("mapserverUrl") != null) {
                mapserverUrl = config.getInitParameter("mapserverUrl");
            }
            
            if (config.getInitParameter("explanationPath") != null) {
                explanationPath = this.getServletContext().getRealPath(config.getInitParameter("explanationPath"));
            }    
            
            if (config.getInitParameter("downloadLocation") != null) {
                // Unlike cacheDir and explanationPath, the download location is kept exactly as
                // configured and not resolved against the context.
                downloadLocation = config.getInitParameter("downloadLocation");
            }    
            
            if (config.getInitParameter("schema") != null) {
                schema = config.getInitParameter("schema");
            } 
            
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Returns thePath + prefix + time part + random part + extension. A null prefix or extension
     * is treated as empty. With includePath the result lies under cachePath, so init must have set
     * cacheDir for it to point into the cache directory.
     */
    public static String uniqueName(String prefix, String extension, boolean includePath){
        long now = new Date().getTime();

        // Current time in milliseconds written in base 36 with uppercase letters, which gives a
        // short, growing token.
        String val1 = Long.toString(now, 36).toUpperCase();
        long rnum = rg.nextInt(1000);
        // The random number 0..999 in base 36, without padding: 35 becomes "Z" and 999 becomes
        // "RR", so this part is one or two characters long.
        String val2 = Long.toString(rnum, 36).toUpperCase();
        String thePath = "";
        if (includePath){
            thePath = cachePath;
        }

        if (prefix == null){
            prefix = "";
         }

        if (extension == null){
            extension = "";
        }

        // For example, prefix File.separator, extension "" and includePath true give cachePath +
        // "/" + time token + random token.
        return thePath + prefix + val1 + val2 + extension ;
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }
    // </editor-fold>

    public static String getCachePath() {
        return cachePath;
    }

    public static String getDb() {
        return db;
    }

    public static String getDownloadservlet() {
        return downloadservlet;
    }

    public static String getFeatureTypeIdProperty() {
        return featureTypeIdProperty;
    }

    public static String getHost() {
        return host;
    }

    public static Log getLog() {
        return log;
    }

    public static String getMailhost() {
        return mailhost;
    }

    public static String getOutputExtension() {
        return outputExtension;
    }

    public static String getPass() {
        return pass;
    }

    public static String getPort() {
        return port;
    }

    public static String getSendfrom() {
        return sendfrom;
    }

    public static String getUsername() {
        return username;
    }

    public static String getMapserverUrl() {
        return mapserverUrl;
    }

    /**
     * Changes the value for every user of this class, since the field is static.
     */
    public static void setMapserverUrl(String mapserverUrl) {
        ExportConfigServlet.mapserverUrl = mapserverUrl;
    }

    public static String getExplanationPath() {
        return explanationPath;
    }

    public static String getSchema() {
        return schema;
    }

    public static void setSchema(String schema) {
        ExportConfigServlet.schema = schema;
    }

    public static void setExplanationPath(String explanationPath) {
        ExportConfigServlet.explanationPath = explanationPath;
    }

    public static String getDownloadLocation() {
        return downloadLocation;
    }

    public static void setDownloadLocation(String downloadLocation) {
        ExportConfigServlet.downloadLocation = downloadLocation;
    }
    
    
    
}
