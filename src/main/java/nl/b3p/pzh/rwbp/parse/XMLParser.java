/*
 * Reads an XML file of building plans into JAXB objects and merges each plan into a database
 * Bouwplan entity, creating a new one or updating an existing one. parse drives the flow:
 * parsePlaninformatie unmarshals the stream, then each plan passes through a chain of helpers that
 * each fill one group of fields and return the same entity. Enum values from the file become
 * lookup rows through the static maps, either as primary keys for em.find or as names for queries.
 * Every helper works on the same Stripersist entity manager. The progress and planning child rows
 * are deleted and rebuilt on each import.
 */
package nl.b3p.pzh.rwbp.parse;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.b3p.pzh.rwbp.entity.Bouwplanvoortgang;
import nl.b3p.pzh.rwbp.entity.Factmetperiode;
import nl.b3p.pzh.rwbp.entity.Factsoort;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gebruikgegevens;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Ontwikkelaartype;
import nl.b3p.pzh.rwbp.entity.Periode;
import nl.b3p.pzh.rwbp.entity.Plantype;
import nl.b3p.pzh.rwbp.entity.Statusplanologisch;
import nl.b3p.pzh.rwbp.entity.Statusproject;
import nl.b3p.pzh.rwbp.entity.Voortgangsoort;
import nl.b3p.pzh.rwbp.entity.Voortgangstatus;
import nl.b3p.pzh.rwbp.entity.Woonmilieu;
import nl.rentevel.Bouwplan;
import nl.rentevel.Geometrie;
import nl.rentevel.Knelpunten;
import nl.rentevel.Ontwikkelaar;
import nl.rentevel.Planinformatie;
import nl.rentevel.Planning;
import nl.rentevel.Voortgang;
import nl.rentevel.WoonmilieuABF;
import nl.rentevel.WoonmilieuRosetta;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.geotools.gml2.GMLConfiguration;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.stripesstuff.stripersist.Stripersist;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Fills in the abstract parse step of Parser for the XML format; the only state it keeps is the
 * static enum-to-lookup maps below.
 */
public class XMLParser extends Parser {

    private static final Log log = LogFactory.getLog(XMLParser.class);

    public XMLParser() {
    }

    /**
     * Builds a JAXB context over the whole nl.rentevel package, so any element bound in that
     * package can be unmarshalled, and the cast below decides whether the root is accepted.
     */
    public Planinformatie parsePlaninformatie(InputStream is) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance("nl.rentevel");
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        // A null schema turns off JAXB schema validation, so structural errors surface only as
        // missing or null values in the bound objects.
        unmarshaller.setSchema(null);

        // geen DTD's en externe entities toestaan bij het inlezen
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // Reading goes through a StAX reader so the two factory properties above apply; its
        // XMLStreamException is rewrapped so callers only deal with JAXBException.
        try {
            // A document whose root is not bound to Planinformatie fails here with a
            // ClassCastException, not a JAXBException.
            return (Planinformatie) unmarshaller.unmarshal(xif.createXMLStreamReader(is));
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    /**
     * Returns one entity per Bouwplan element in the file, in file order, whether it was found or
     * newly created. Any exception from a helper stops the loop, so plans after the failing one
     * are not handled. This method does not call persist; new entities are only added to the
     * returned list.
     */
    @Override
    public List<nl.b3p.pzh.rwbp.entity.Bouwplan> parse(InputStream is, Gebruiker gebruiker) throws Exception {

        Planinformatie planinfo = parsePlaninformatie(is);
        EntityManager em = Stripersist.getEntityManager();

        // een lege lijst van plannen die uiteindelijk (na het goed opslaan van de plannen)
        // moeten worden geretourneerd
        List<nl.b3p.pzh.rwbp.entity.Bouwplan> plannen = new ArrayList<nl.b3p.pzh.rwbp.entity.Bouwplan>();

        // A file with no bouwplannen wrapper, or an empty one, gives an empty list rather than an
        // error.
        if (planinfo.getBouwplannen() == null || planinfo.getBouwplannen().getBouwplan() == null) {
            return plannen;
        }

        for (nl.rentevel.Bouwplan imPlan : planinfo.getBouwplannen().getBouwplan()) {

            nl.b3p.pzh.rwbp.entity.Bouwplan plan = null;

            // Without a gemeente or a plan identification no lookup is done, so such a plan always
            // becomes a new entity.
            if (imPlan.getGemeente() == null || imPlan.getPlanidentificatie() == null) {

            } else {
                //vind plan als het al bestaat
                List<nl.b3p.pzh.rwbp.entity.Bouwplan> bouwplannen = em.createQuery("FROM Bouwplan where gemeente.naam = :g and planIdentificatie = :id")
                        .setParameter("g", imPlan.getGemeente())
                        .setParameter("id", imPlan.getPlanidentificatie())
                        .getResultList();
                // The pair of gemeente name and plan identification must match at most one stored
                // plan; a duplicate aborts the whole import with this message.
                if (bouwplannen.size() > 1) {
                    throw new Exception("Meerdere plannen bekend met gemeentenaam: " + imPlan.getGemeente() + " en identificatie: " + imPlan.getPlanidentificatie() + ". Kan plan niet bijwerken");
                }
                if (bouwplannen.size() == 1) {
                    plan = bouwplannen.get(0);
                }
            }

            // Only new plans get a creation date; an updated plan keeps its original one.
            if (plan == null) {
                plan = new nl.b3p.pzh.rwbp.entity.Bouwplan();
                plan.setAanmaakdatum(new Date());
            }

            // -- Start parsen van plan --            
            plan.setGebruikeractiontijd(new Date());
            // The gemeente is resolved before the other fields, and its lookup is
            // case-insensitive, unlike the exact name match in the query above.
            plan = parseGemeente(plan, imPlan.getGemeente());
            plan.setNaam(imPlan.getPlannaam());
            plan.setPlanIdentificatie(imPlan.getPlanidentificatie());
            plan = parsePlantype(plan, imPlan.getPlantype());
            // parseGeometry can throw, which stops the import before the later helpers run for
            // this plan.
            plan = parseGeometry(plan, imPlan.getGeometrie());
            plan = parsePublicatie(plan, imPlan.getPublicatie());
            plan = parseOntwikkelaar(plan, imPlan.getOntwikkelaar());
            plan = parseWoonMilieuABF(plan, imPlan.getWoonmilieuABF());
            plan = parseWoonMilieuRosetta(plan, imPlan.getWoonmilieuRosetta());
            plan = parseVoortgang(plan, imPlan.getVoortgang());
            plan = parsePlanning(plan, imPlan.getPlanning());
            plannen.add(plan);

            // Flushing after each plan sends this plan's pending updates and deletes to the
            // database before the next plan's lookup query runs.
            em.flush();
        }

        return plannen;
    }

    /**
     * Sets the prognosis dates, both statuses and the single knelpunten progress row. Absent
     * optional values clear the old ones, except the project status, which falls back to the
     * unknown row.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parseVoortgang(nl.b3p.pzh.rwbp.entity.Bouwplan plan, Voortgang voortgang) {
        EntityManager em = Stripersist.getEntityManager();

        // parse prognoses
        SimpleDateFormat df = new SimpleDateFormat("MM-yyyy");
        if (voortgang.getStartPrognose() != null) {
            try {
                plan.setPrognose_start(df.parse(voortgang.getStartPrognose()));
            } catch (ParseException pe) {
                log.error("Error while parsing date StartPrognose", pe);
            }
        } else {
            plan.setPrognose_start(null);
        }

        if (voortgang.getOpleveringPrognose() != null) {
            try {
                plan.setPrognose_oplevering(df.parse(voortgang.getOpleveringPrognose()));
            } catch (ParseException pe) {
                // As with the start prognosis, a bad value leaves the earlier delivery prognosis
                // in place.
                log.error("Error while parsing date OpleveringPrognose", pe);
            }
        } else {
            plan.setPrognose_oplevering(null);
        }

        // parse status planologisch
        if (voortgang.getStatusPlanologisch() != null) {
            // The map gives the primary key of the Statusplanologisch row; em.find returns null
            // when no row has that key.
            Integer statusPlanologischId = mapping_statusplanologisch.get(voortgang.getStatusPlanologisch());
            plan.setStatusplanologisch(em.find(Statusplanologisch.class, statusPlanologischId));
        } else {
            plan.setStatusplanologisch(null);
        }

        // parse status project
        Integer statusProjectTypeId = mapping_statusproject.get(voortgang.getStatusProject().getType());
        plan.setStatusproject(em.find(Statusproject.class, statusProjectTypeId));

        // zet project op onbekend als statusproject niet gevonden is
        if (plan.getStatusproject() == null) {
            // When the mapped id has no row, the plan gets the unknown status instead of null, so
            // a stored plan always has a project status after this step.
            plan.setStatusproject(em.find(Statusproject.class, Statusproject.ONBEKEND_ID));
        }

        // zet plan.status_namelijk
        plan.setStatus_namelijk(voortgang.getStatusProject().getToelichting());

        // -- verwijder bestaande bouwplanvoortgang --
        if (plan.getBouwplanvoortgang() != null) {

            // Null entries in the collection are skipped; every other existing progress row is
            // deleted, so progress is replaced and never merged.
            for (Bouwplanvoortgang bv : plan.getBouwplanvoortgang()) {
                if(bv != null){
                    em.remove(bv);
                }
            }
            plan.setBouwplanvoortgang(null);
            // Flushing here sends the deletes to the database before the replacement row is
            // attached to the plan.
            em.flush();
        }

        // nieuwe bouwplanvoortgang 
        if (voortgang.getKnelpunten() != null) {
            Bouwplanvoortgang bv = new Bouwplanvoortgang();
            bv.setBouwplan(plan);
            bv.setToelichting(voortgang.getKnelpunten().getToelichting());

            Integer voortgangstatusId = mapping_knelpunten.get(voortgang.getKnelpunten().getType());
            bv.setVoortgangstatus(em.find(Voortgangstatus.class, voortgangstatusId));
            // Every row created here uses the Voortgangsoort with id 1, whatever the knelpunt
            // type.
            bv.setVoortgangsoort(em.find(Voortgangsoort.class, new Integer(1)));
            plan.addBouwplanvoortgang(bv);
        }
        
        return plan;
    }

    /**
     * With no developer element, the stored name and type stay as they were. With an element but
     * no type, the type is cleared and the name is overwritten.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parseOntwikkelaar(nl.b3p.pzh.rwbp.entity.Bouwplan plan, Ontwikkelaar ontw) {
        if (ontw != null) {
            EntityManager em = Stripersist.getEntityManager();

            plan.setOntwikkelaar_namelijk(ontw.getNaam());

            if (ontw.getType() != null) {
                Integer ontwikkelaartypeId = mapping_ontwikkelaartype.get(ontw.getType());
                plan.setOntwikkelaartype(em.find(Ontwikkelaartype.class, ontwikkelaartypeId));
            } else {
                plan.setOntwikkelaartype(null);
            }
        }
        return plan;
    }

    /**
     * Hibernate's ilike without wildcards matches the whole name ignoring case, so "DELFT" finds
     * "Delft". uniqueResult gives null when nothing matches, which leaves the plan without a
     * gemeente, and throws when more than one row matches.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parseGemeente(nl.b3p.pzh.rwbp.entity.Bouwplan plan, String gemeente) {

        // Zonder gemeente in het bestand krijgt het plan geen gemeente.
        if (gemeente == null) {
            plan.setGemeente(null);
            return plan;
        }

        EntityManager em = Stripersist.getEntityManager();
        Session sess = (Session) em.getDelegate();

        Criteria c = sess.createCriteria(Gemeente.class);
        c.add(Restrictions.ilike("naam", gemeente));

        Gemeente gem = (Gemeente) c.uniqueResult();

        plan.setGemeente(gem);
        return plan;
    }

    /**
     * Publication maps to a Gebruikgegevens row by id; OPENBAAR is 1 and AFGESCHERMD is 2.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parsePublicatie(nl.b3p.pzh.rwbp.entity.Bouwplan plan, Bouwplan.Publicatie publicatie) {
        if (publicatie != null) {
            EntityManager em = Stripersist.getEntityManager();

            Integer publicatieId = mapping_publicatie.get(publicatie);
            plan.setGebruikgegevens(em.find(Gebruikgegevens.class, publicatieId));
        } else {
            plan.setGebruikgegevens(null);
        }
        return plan;
    }

    /**
     * A missing plan type clears it; a present one becomes the Plantype row whose id comes from
     * mapping_plantype.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parsePlantype(nl.b3p.pzh.rwbp.entity.Bouwplan plan, Bouwplan.PlanType plantype) {

        if (plantype != null) {
            EntityManager em = Stripersist.getEntityManager();

            Integer plantypeId = mapping_plantype.get(plantype);
            plan.setPlantype(em.find(Plantype.class, plantypeId));
        } else {
            plan.setPlantype(null);
        }
        return plan;
    }

    /**
     * With no ABF element nothing changes. With one, the toelichting is always copied and the type
     * is looked up or cleared.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parseWoonMilieuABF(nl.b3p.pzh.rwbp.entity.Bouwplan plan, WoonmilieuABF woonmilieuABF) {

        if (woonmilieuABF != null) {
            EntityManager em = Stripersist.getEntityManager();

            plan.setWoonmilieu_namelijk(woonmilieuABF.getToelichting());

            if (woonmilieuABF.getType() != null) {
                Integer abfTypeId = mapping_woonmilieu_abf.get(woonmilieuABF.getType());
                plan.setWoonmilieu(em.find(Woonmilieu.class, abfTypeId));
            } else {
                plan.setWoonmilieu(null);
            }
        }
        return plan;
    }

    /**
     * The Rosetta type is stored as its enum value, not as a lookup row, and an absent element
     * leaves the old value.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parseWoonMilieuRosetta(nl.b3p.pzh.rwbp.entity.Bouwplan plan, WoonmilieuRosetta rosetta) {

        if (rosetta != null) {

            if (rosetta.getType() != null) {
                plan.setWoonmilieu_rosetta(rosetta.getType());
            } else {
                plan.setWoonmilieu_rosetta(null);
            }
        }
        return plan;
    }

    /**
     * Rebuilds the planned counts: every existing Factmetperiode is deleted, then each period and
     * Gepland entry adds one row for new building and one for demolition when those counts are
     * present.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parsePlanning(nl.b3p.pzh.rwbp.entity.Bouwplan plan, Planning planning) {

        EntityManager em = Stripersist.getEntityManager();

        // -- delete factsmetperiode --
        if (plan.getFactsmetperiode() != null) {
            // These deletes are not flushed here; they reach the database with the flush at the
            // end of each plan in parse.
            for (Factmetperiode fperiode : plan.getFactsmetperiode()) {
                em.remove(fperiode);
            }
            plan.setFactsmetperiode(null);
        }

        // voeg planEenheden en sloop toe aan Plan
        for (Planning.Periode periode : planning.getPeriode()) {

            // bepaal minimale / maximale jaar
            String minJaar = (String) em.createQuery("select min(jaar) from Periode where jaar > '0000'").getSingleResult();
            String maxJaar = (String) em.createQuery("select max(jaar) from Periode").getSingleResult();
            String periodeJaar = periode.getJaar().toString();
            // Years outside the table are clamped. If Periode holds 2010 to 2030, a file year of
            // 2035 uses '2030' and 2005 uses '2010'. Years in range are used as written, so they
            // must exist as rows.
            if (periode.getJaar().intValue() > new BigInteger(maxJaar).intValue()) {
                periodeJaar = maxJaar;
            } else if (periode.getJaar().intValue() < new BigInteger(minJaar).intValue()) {
                periodeJaar = minJaar;
            }
            // getSingleResult throws when no row or more than one row has this year, which stops
            // the import.
            Periode p = (Periode) em.createQuery("From Periode where jaar = :j").setParameter("j", periodeJaar).getSingleResult();

            // parse Gepland
            for (Planning.Periode.Gepland gepland : periode.getGepland()) {

                // nieuwbouw
                if (gepland.getAantalBouw() != null) {
                    // One Gepland entry can add two rows, one here for new building and one below
                    // for demolition, both linked to the same period.
                    Factmetperiode fmp = new Factmetperiode();
                    fmp.setBouwplan(plan);
                    fmp.setPeriode(p);
                    fmp.setPlanningaantal(gepland.getAantalBouw().intValue());

                    // The Factsoort is found through three keys: eigendom gives the factgroup id,
                    // the type of dwelling gives the subgroup name and the price class gives the
                    // Factsoort name. For example, KOOP with EENGEZINS and MARKT_1 gives group 4,
                    // subgroup "Eengezin" and name "Markt 1".
                    Integer factGroupId = mapping_eigendom.get(gepland.getEigendomSituatie());
                    String factSubGroupNaam = mapping_typewoning.get(gepland.getTypeWoning());
                    String prijsklasseNaam = mapping_prijsklasse.get(gepland.getPrijsklasse());

                    // getSingleResult throws when no Factsoort or more than one matches, so a
                    // combination missing from the database aborts the import.
                    Factsoort factSoort = (Factsoort) em.createQuery("FROM Factsoort where naam = :p and factsubgroup.naam = :sn and factsubgroup.factgroup.id = :fgid")
                            .setParameter("p", prijsklasseNaam)
                            .setParameter("sn", factSubGroupNaam)
                            .setParameter("fgid", factGroupId)
                            .getSingleResult();

                    if (factSoort == null) {
                        log.error("Geen factSoort gevonden met\n naam: " + prijsklasseNaam + "\nsubgroupnaam: " + factSubGroupNaam + "\nfactgroupid: " + factGroupId);
                    }

                    fmp.setFactSoort(factSoort);

                    plan.addFactsmetperiode(fmp);
                }

                // sloop
                if (gepland.getAantalSloop() != null) {
                    Factmetperiode fmp = new Factmetperiode();
                    fmp.setBouwplan(plan);
                    fmp.setPeriode(p);
                    fmp.setPlanningaantal(gepland.getAantalSloop().intValue());

                    // Demolition counts ignore eigendom, type and price class and always use the
                    // single Factsoort named 'Sloop'.
                    Factsoort factSoort = (Factsoort) em.createQuery("FROM Factsoort where naam = 'Sloop'")
                            .getSingleResult();
                    fmp.setFactSoort(factSoort);

                    plan.addFactsmetperiode(fmp);
                }
            }
        }
        return plan;
    }

    /**
     * Turns the GML fragment inside the geometry element into a JTS geometry. The file is read as
     * GML2 and the result is stored after correctGeometry from Parser.
     */
    private nl.b3p.pzh.rwbp.entity.Bouwplan parseGeometry(nl.b3p.pzh.rwbp.entity.Bouwplan plan, Geometrie geometrie) throws IOException, SAXException, ParserConfigurationException, TransformerException, Exception {

        GMLConfiguration gml = new GMLConfiguration();
        // Registering this factory in the parser context makes the GML parser build its geometries
        // with SRID 28992 and the default floating precision model.
        GeometryFactory gf = new GeometryFactory(new PrecisionModel(), 28992);

        // add specific geometrie factory
        gml.getContext().registerComponentInstance(gf);

        org.geotools.xml.Parser parser = new org.geotools.xml.Parser(gml);

        geometrie.getAny().getOwnerDocument();

        // The bound element holds the raw DOM node of the geometry, not a parsed shape.
        Node polygonNode = geometrie.getAny();

        // The node is written back to text because the GeoTools parser reads from a Reader, not
        // from a DOM node.
        String xml = domNodeToString(polygonNode);
        Object o = parser.parse(new StringReader(xml));

        try {
            // When parsing yields nothing, the plan keeps its previous geometry.
            if (o != null) {
                Geometry geom = (Geometry) o;
                plan.setThe_geom(correctGeometry(geom));
            }

            return plan;
        } catch (Exception cause) {
            throw new Exception("Fout bij laden geometry van plan met naam: " + plan.getNaam(), cause);
        }
    }
    /**
     * These maps translate enum values from the file into primary keys of lookup rows, or into
     * names for the planning queries. They are filled once in the static block and only read
     * afterwards. An enum value with no entry gives null, which then goes into em.find or a query
     * parameter.
     */
    private static final HashMap<Bouwplan.PlanType, Integer> mapping_plantype = new HashMap<Bouwplan.PlanType, Integer>();
    private static final HashMap<Ontwikkelaar.OntwikkelaarType, Integer> mapping_ontwikkelaartype = new HashMap<Ontwikkelaar.OntwikkelaarType, Integer>();
    private static final HashMap<Bouwplan.Publicatie, Integer> mapping_publicatie = new HashMap<Bouwplan.Publicatie, Integer>();
    private static final HashMap<WoonmilieuABF.WoonmilieuABFType, Integer> mapping_woonmilieu_abf = new HashMap<WoonmilieuABF.WoonmilieuABFType, Integer>();
    private static final HashMap<Voortgang.StatusPlanologisch, Integer> mapping_statusplanologisch = new HashMap<Voortgang.StatusPlanologisch, Integer>();
    private static final HashMap<Voortgang.StatusProject.StatusProjectType, Integer> mapping_statusproject = new HashMap<Voortgang.StatusProject.StatusProjectType, Integer>();
    private static final HashMap<Knelpunten.KnelpuntType, Integer> mapping_knelpunten = new HashMap<Knelpunten.KnelpuntType, Integer>();
    private static final HashMap<Planning.Periode.Gepland.EigendomSituatie, Integer> mapping_eigendom = new HashMap<Planning.Periode.Gepland.EigendomSituatie, Integer>();
    private static final HashMap<Planning.Periode.Gepland.TypeWoning, String> mapping_typewoning = new HashMap<Planning.Periode.Gepland.TypeWoning, String>();
    private static final HashMap<Planning.Periode.Gepland.Prijsklasse, String> mapping_prijsklasse = new HashMap<Planning.Periode.Gepland.Prijsklasse, String>();

    static {
        // The numbers are database keys, not positions: plan type VERDICHTING is 6 and ONBEKEND is
        // 99, so a new enum value needs the key of its existing row, not the next free number.
        mapping_plantype.put(Bouwplan.PlanType.UITLEG, new Integer(1));
        mapping_plantype.put(Bouwplan.PlanType.HERSTRUCTURERING, new Integer(2));
        mapping_plantype.put(Bouwplan.PlanType.TRANSFORMATIE, new Integer(3));
        mapping_plantype.put(Bouwplan.PlanType.VERDICHTING, new Integer(6));
        mapping_plantype.put(Bouwplan.PlanType.ONBEKEND, new Integer(99));

        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.GEMEENTE, new Integer(2));
        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.WONINGBOUWCORPORATIE, new Integer(3));
        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.PROJECTONTWIKKELAAR, new Integer(4));
        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.PARTICULIER, new Integer(5));
        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.MEERDERE, new Integer(6));
        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.ANDERS, new Integer(7));
        mapping_ontwikkelaartype.put(Ontwikkelaar.OntwikkelaarType.ONBEKEND, new Integer(1));

        mapping_publicatie.put(Bouwplan.Publicatie.OPENBAAR, new Integer(1));
        mapping_publicatie.put(Bouwplan.Publicatie.AFGESCHERMD, new Integer(2));

        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.ONBEKEND, new Integer(1));
        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.CENTRUM_STEDELIJK, new Integer(2));
        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.BUITEN_CENTRUM, new Integer(3));
        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.GROEN_STEDELIJK, new Integer(4));
        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.DORPS, new Integer(5));
        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.LANDELIJK, new Integer(6));
        mapping_woonmilieu_abf.put(WoonmilieuABF.WoonmilieuABFType.ANDERS, new Integer(7));

        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.ONBEKEND, new Integer(1));
        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.ONHERROEPELIJK, new Integer(2));
        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.ONHERROEPELIJK_NOG_UIT_TE_WERKEN, new Integer(3));
        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.VASTGESTELD, new Integer(4));
        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.IN_VOORBEREIDING, new Integer(5));
        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.VISIE, new Integer(6));
        mapping_statusplanologisch.put(Voortgang.StatusPlanologisch.OPTIE, new Integer(7));

        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.ONBEKEND, new Integer(1));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.AFGEROND, new Integer(2));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.NAZORG, new Integer(3));
        // The status project ids do not follow enum order: BOUWVOORBEREIDING is 13 and
        // REALISATIE_TOT_EERSTE_WONING is 4.
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.BOUWVOORBEREIDING, new Integer(13));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.VOORBEREIDING, new Integer(5));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.ONTWERP, new Integer(6));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.DEFINITIE, new Integer(7));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.INITIATIEF, new Integer(8));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.START, new Integer(9));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.VERVALLEN, new Integer(10));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.VERWIJDERD, new Integer(11));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.REALISATIE_TOT_EERSTE_WONING, new Integer(4));
        mapping_statusproject.put(Voortgang.StatusProject.StatusProjectType.REALISATIE_TOT_LAATSTE_WONING, new Integer(12));

        mapping_knelpunten.put(Knelpunten.KnelpuntType.GEEN_KNELPUNTEN, new Integer(1));
        mapping_knelpunten.put(Knelpunten.KnelpuntType.KNELPUNTEN_VOORZIEN, new Integer(2));
        mapping_knelpunten.put(Knelpunten.KnelpuntType.KNELPUNTEN, new Integer(3));
        // Knelpunten skip id 4; ONBEKEND uses the Voortgangstatus row with id 5.
        mapping_knelpunten.put(Knelpunten.KnelpuntType.ONBEKEND, new Integer(5));


        // Price classes map to Factsoort names, which must match the naam column exactly, spaces
        // and case included.
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.MARKT_1, "Markt 1");
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.MARKT_2, "Markt 2");
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.ONBEKEND, "Onbekend");
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.SOCIAAL_1, "Sociaal 1");
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.SOCIAAL_2, "Sociaal 2");
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.SOCIAAL_3, "Sociaal 3");
        mapping_prijsklasse.put(Planning.Periode.Gepland.Prijsklasse.SOCIAAL_4, "Sociaal 4");

        // Eigendom maps to factgroup ids, which parsePlanning combines with the two name maps.
        mapping_eigendom.put(Planning.Periode.Gepland.EigendomSituatie.HUUR, new Integer(3));
        mapping_eigendom.put(Planning.Periode.Gepland.EigendomSituatie.KOOP, new Integer(4));
        mapping_eigendom.put(Planning.Periode.Gepland.EigendomSituatie.ONBEKEND, new Integer(5));

        // Dwelling types map to factsubgroup names, used in the same query as the price class
        // name.
        mapping_typewoning.put(Planning.Periode.Gepland.TypeWoning.EENGEZINS, "Eengezin");
        mapping_typewoning.put(Planning.Periode.Gepland.TypeWoning.MEERGEZINS, "Meergezin");
        mapping_typewoning.put(Planning.Periode.Gepland.TypeWoning.ONBEKEND, "Onbekend");
    }

    /**
     * An identity Transformer copies the node and all of its subtree into the string unchanged, so
     * the GML keeps its own namespaces and structure.
     */
    private static String domNodeToString(Node node) throws TransformerConfigurationException, TransformerException {
        Source source = new DOMSource(node);
        StringWriter xml = new StringWriter();
        StreamResult result = new StreamResult(xml);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();
        t.transform(source, result);
        return xml.toString();
    }
}
