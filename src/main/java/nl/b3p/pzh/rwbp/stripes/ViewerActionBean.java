/*
 * Prepares the map viewer page for the current request: it loads the logged-in user, that user's
 * province settings and the WMS layer lists, and registers an SLD entry in a map shared through
 * the servlet context. gebruikerOphalen runs at handler resolution, before initViewer at binding
 * and validation, so initViewer already sees the loaded gebruiker. initViewer sets the URLs and
 * layer strings, then initLayers hashes the layer parameters into sldkey_eenvoudig through
 * createHashMapEntry. The SLD map is shared by all requests and locked on the servlet context;
 * entries older than eight hours are dropped on each later access through getSldMap.
 */
package nl.b3p.pzh.rwbp.stripes;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.Before;
import net.sourceforge.stripes.action.StrictBinding;
import net.sourceforge.stripes.controller.LifecycleStage;

import nl.b3p.pzh.rwbp.MD5Hasher;
import nl.b3p.pzh.rwbp.SldMapEntry;
import nl.b3p.pzh.rwbp.entity.ConfigurableVariable;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Provincie;
import nl.b3p.pzh.rwbp.entity.ProvincieService;
import nl.b3p.pzh.rwbp.entity.ProvincieVariable;
import nl.b3p.pzh.rwbp.entity.VariableType;
import nl.b3p.pzh.rwbp.export.ExportConfigServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.stripesstuff.stripersist.Stripersist;

/**
 * With no allow list in the annotation, request parameters are not bound to the setters below.
 */
@StrictBinding
public class ViewerActionBean implements ActionBean {

    private static final Log log = LogFactory.getLog(ViewerActionBean.class);

    protected ActionBeanContext context;

    protected Gebruiker gebruiker;

    private String naamGebruiker;

    /**
     * Stays false for anonymous visitors because only the logged-in branch sets it.
     */
    private Boolean isBeheerder = false;

    private Boolean isGemeente = false;

    private Provincie resolvedProvincie;

    private String mail;
    private String about;
    private String help;

    /**
     * Comma-separated layer names; initViewer overwrites this, so the empty default only holds
     * before it runs.
     */
    private String layers = "";
    private String querylayers = "";
    /**
     * Holds a single "name=id" pair for a gemeente, regio or provincie user and stays empty
     * otherwise.
     */
    private String httpRequestParams = "";
    private String absoluteUrlPrefix;
    private String mapserverUrl;
    /**
     * MD5 key of the SLD map entry made for this request's layer parameters.
     */
    private String sldkey_eenvoudig;

    private static final String SLD_MAP_ATTR = "SLDMAP";
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 milliseconds.
     */
    private static final int EXPIRATIONTIMESLDENTRY = 8 * 60 * 60 * 1000; //8 hours

    /**
     * Stays empty for anonymous users and for users whose province does not resolve.
     */
    private List<ProvincieService> provincieServices = new ArrayList();

    @Before(stages = LifecycleStage.HandlerResolution)
    public void gebruikerOphalen() {
        EntityManager em = Stripersist.getEntityManager();

        // The principal is cast straight to Gebruiker and then reloaded by id, so the fields below
        // come from an entity managed by this request's EntityManager.
        Gebruiker ingelogd = (Gebruiker) context.getRequest().getUserPrincipal();
        if (ingelogd != null) {
            gebruiker = em.find(Gebruiker.class, ingelogd.getId());
            naamGebruiker = gebruiker.getFullname();
            isBeheerder = gebruiker.isBeheerder();
            Gemeente gemeente = gebruiker.getGemeente();
            // A gemeente link alone sets isGemeente; its region or province links are not looked
            // at.
            if (gemeente != null) {
                isGemeente = true;
            } else {
                isGemeente = false;
            }
            resolvedProvincie = gebruiker.resolveProvincie();

            // Forces a lazy proxy to load now, so the view can read the province afterwards.
            Hibernate.initialize(resolvedProvincie);

            List<ConfigurableVariable> vars = em.createQuery("FROM ConfigurableVariable "
                    + "WHERE type = :type")
                    .setParameter("type", VariableType.GENERAL)
                    .getResultList();

            // Takes only this province's values for general variables; a variable with no value
            // for the province leaves its field null.
            List<ProvincieVariable> provincieVars = em.createQuery("FROM ProvincieVariable WHERE "
                    + "provincie = :provincie AND variable in :vars")
                    .setParameter("provincie", resolvedProvincie)
                    .setParameter("vars", vars)
                    .getResultList();

            // Names other than the three matched ones are ignored; if a name occurs twice, the
            // last row wins.
            for (ProvincieVariable provincieVariable : provincieVars) {
                ConfigurableVariable var = provincieVariable.getVariable();
                if (var.getName().equals("mailadress")) {
                    mail = provincieVariable.getValue();
                } else if (var.getName().equals("aboutlink")) {
                    about = provincieVariable.getValue();
                } else if (var.getName().equals("helplink")) {
                    help = provincieVariable.getValue();
                }
            }

        } else {
            // Anonymous visitors get this fixed display name, and every other user field keeps its
            // default.
            naamGebruiker = "Openbaar";
        }
    }

    private void initUrls() {
        HttpServletRequest request = context.getRequest();
        String address = null;
        try {
            address = new URL(request.getScheme(), request.getServerName(), request.getServerPort(), "").toString();
        } catch (MalformedURLException ex) {
            log.error(ex);
        }
        absoluteUrlPrefix = address;
        mapserverUrl = ExportConfigServlet.getMapserverUrl();
    }

    @Before(stages = LifecycleStage.BindingAndValidation)
    public void initViewer() {

        initUrls();

        // Every visitor sees the public layer, and initLayers runs before the user layer is
        // appended, so the hash takes layers as "bouwplan_openbaar" only.
        layers = "bouwplan_openbaar";
        querylayers = "bouwplan_openbaar";
        initLayers();

        // The first link found wins: gemeente over regio over provincie over rijk. E.g. a gemeente
        // user with id 7 gets layers "bouwplan_openbaar,bouwplan_gemeente" and "gemeenteid=7"; a
        // rijk user gets no request parameter.
        if (gebruiker != null) {
            if (getGebruiker().getGemeente() != null) {
                int gemeenteid = getGebruiker().getGemeente().getId();
                layers += ",bouwplan_gemeente";
                querylayers += ",bouwplan_gemeente";
                httpRequestParams = "gemeenteid=" + gemeenteid;
            } else if (getGebruiker().getRegio() != null) {
                int regioid = getGebruiker().getRegio().getId();
                layers += ",bouwplan_regio";
                querylayers += ",bouwplan_regio";
                httpRequestParams = "regioid=" + regioid;
            } else if (getGebruiker().getProvincie() != null) {
                int provincieid = getGebruiker().getProvincie().getId();
                layers += ",bouwplan_provincie";
                querylayers += ",bouwplan_provincie";
                httpRequestParams = "provincieid=" + provincieid;
            } else if (gebruiker.isRijk()) {
                layers += ",bouwplan_rijk";
                querylayers += ",bouwplan_rijk";
            }

            EntityManager em = Stripersist.getEntityManager();
            Provincie p = gebruiker.resolveProvincie();
            if (p != null) {
                provincieServices = em.createQuery("from ProvincieService where provincie = :provincie")
                        .setParameter("provincie", p)
                        .getResultList();
            }
        }
    }

    /**
     * Uses the same precedence as initViewer, but passes the user layer and id as separate hash
     * inputs rather than appending them to layers.
     */
    protected void initLayers() {

        String[] extraLagen = new String[0];
        String extraLaagId = "";
        if (gebruiker != null) {
            // Logged-in users always get a one-slot array; a rijk user adds no id, so extraLaagId
            // stays "".
            extraLagen = new String[1];

            if (gebruiker.getGemeente() != null) {
                extraLaagId += gebruiker.getGemeente().getId();
                extraLagen[0] = "bouwplan_gemeente";
            } else if (gebruiker.getRegio() != null) {
                extraLaagId += gebruiker.getRegio().getId();
                extraLagen[0] = "bouwplan_regio";
            } else if (gebruiker.getProvincie() != null) {
                extraLaagId += gebruiker.getProvincie().getId();
                extraLagen[0] = "bouwplan_provincie";
            } else if (gebruiker.isRijk()) {
                extraLagen[0] = "bouwplan_rijk";
            }
        }
        // The three id lists are passed empty, so the key depends only on layers, the user layer
        // and the id.
        createHashMapEntry(layers, "", "", "", extraLagen, extraLaagId);

    }

    private void createHashMapEntry(String layers, String cbpids, String obpids, String cbpnrs, String[] extraLagen, String extraLaagId) {
        ServletContext sc = context.getServletContext();
        // Lookup and insert happen under the same lock that getSldMap takes (monitors are
        // reentrant), so two requests with equal parameters do not both insert.
        synchronized (sc) {
            Map<String, SldMapEntry> sldMap = getSldMap(sc);
            String parameterString = createParameterString(layers, cbpids, obpids, cbpnrs, extraLagen, extraLaagId);
            String md5 = createHash(parameterString);

            // The map is keyed by the hash, and the key is set also when its entry already exists.
            sldkey_eenvoudig = md5;
            // An existing entry is kept as it is, so its start time, and with it its expiry, is
            // not renewed by later requests with the same key.
            if (!sldMap.containsKey(md5)) {

                sldMap.put(md5,
                        new SldMapEntry(cbpids, obpids, cbpnrs,
                                layers, extraLagen, extraLaagId));
            }

        }
    }
    
    /**
     * Joins the values with no separator. E.g. gemeente user 7: "" + "" + "" + "bouwplan_openbaar"
     * + "bouwplan_gemeente" + "7" gives "bouwplan_openbaarbouwplan_gemeente7"; an anonymous
     * visitor gives just "bouwplan_openbaar".
     */
    private String createParameterString(String layers, String cbpids, String obpids, String cbpnrs, String[] extraLagen, String extraLaagid) {
        String parameterString = cbpids + obpids
                + cbpnrs
                + layers;

        for (String extraLaag : extraLagen) {
            parameterString += extraLaag;
        }
        parameterString += extraLaagid;
        
        return parameterString;
    }
    
    /**
     * Both hashing failures are logged and the method returns null in place of a hash.
     */
    private String createHash(String parameterString) {
        try {
            return MD5Hasher.MD5(parameterString);
        } catch (NoSuchAlgorithmException e) {
            log.error(e.getMessage());
        } catch (UnsupportedEncodingException ex) {
            log.error(ex.getMessage());
        }
        return null;
    }

    /**
     * Keys are collected first and removed in a second loop, because removing during the entrySet
     * iteration would throw a ConcurrentModificationException.
     */
    private static void expireSldMapEntries(Map<String, SldMapEntry> map) {

        List<String> keysToExpire = new ArrayList<>();
        long currentTime = new Date().getTime();
        for (Map.Entry<String, SldMapEntry> entry : map.entrySet()) {
            long entryTime = entry.getValue().getStart().getTime();
            // An entry expires once its age reaches 28,800,000 ms; one exactly eight hours old is
            // already removed.
            if ((currentTime - entryTime) >= EXPIRATIONTIMESLDENTRY) {
                keysToExpire.add(entry.getKey());
            }
        }
        for (String key : keysToExpire) {
            log.debug("Removing expired SLD for key " + key);
            map.remove(key);
        }

    }

    /**
     * Creates the map on first use and stores it under SLD_MAP_ATTR; expiry runs only when an
     * existing map is fetched, never on the call that creates it.
     */
    public static Map<String, SldMapEntry> getSldMap(ServletContext ctx) {
        synchronized (ctx) {
            Map<String, SldMapEntry> sldMap = (Map<String, SldMapEntry>) ctx.getAttribute(SLD_MAP_ATTR);
            if (sldMap == null) {
                sldMap = Collections.synchronizedMap(new HashMap());
                ctx.setAttribute(SLD_MAP_ATTR, sldMap);
            } else {
                expireSldMapEntries(sldMap);
            }
            return sldMap;
        }
    }

    public ActionBeanContext getContext() {
        return context;
    }

    public void setContext(ActionBeanContext context) {
        this.context = context;
    }

    public Gebruiker getGebruiker() {
        return gebruiker;
    }

    public void setGebruiker(Gebruiker gebruiker) {
        this.gebruiker = gebruiker;
    }

    public String getNaamGebruiker() {
        return naamGebruiker;
    }

    public void setNaamGebruiker(String naamGebruiker) {
        this.naamGebruiker = naamGebruiker;
    }

    public Boolean getIsBeheerder() {
        return isBeheerder;
    }

    public void setIsBeheerder(Boolean isBeheerder) {
        this.isBeheerder = isBeheerder;
    }

    public Boolean getIsGemeente() {
        return isGemeente;
    }

    public void setIsGemeente(Boolean isGemeente) {
        this.isGemeente = isGemeente;
    }

    public Provincie getResolvedProvincie() {
        return resolvedProvincie;
    }

    public void setResolvedProvincie(Provincie resolvedProvincie) {
        this.resolvedProvincie = resolvedProvincie;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getLayers() {
        return layers;
    }

    public void setLayers(String layers) {
        this.layers = layers;
    }

    public String getQuerylayers() {
        return querylayers;
    }

    public void setQuerylayers(String querylayers) {
        this.querylayers = querylayers;
    }

    public String getHttpRequestParams() {
        return httpRequestParams;
    }

    public void setHttpRequestParams(String httpRequestParams) {
        this.httpRequestParams = httpRequestParams;
    }

    public String getAbsoluteUrlPrefix() {
        return absoluteUrlPrefix;
    }

    public void setAbsoluteUrlPrefix(String absoluteUrlPrefix) {
        this.absoluteUrlPrefix = absoluteUrlPrefix;
    }

    public String getMapserverUrl() {
        return mapserverUrl;
    }

    public void setMapserverUrl(String mapserverUrl) {
        this.mapserverUrl = mapserverUrl;
    }

    /**
     * Set during initViewer through initLayers; stays null for a bean on which initViewer has not
     * run.
     */
    public String getSldkey_eenvoudig() {
        return sldkey_eenvoudig;
    }

    public void setSldkey_eenvoudig(String sldkey_eenvoudig) {
        this.sldkey_eenvoudig = sldkey_eenvoudig;
    }

    /**
     * Filled by initViewer from the user's resolved province and left as the empty default
     * otherwise.
     */
    public List<ProvincieService> getProvincieServices() {
        return provincieServices;
    }

    public void setProvincieServices(List<ProvincieService> provincieServices) {
        this.provincieServices = provincieServices;
    }

}
