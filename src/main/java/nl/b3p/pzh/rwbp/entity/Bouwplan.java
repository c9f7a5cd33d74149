/*
 * JPA entity for one plan: plain text, number and date columns, foreign keys to a user, a gemeente
 * and several lookup tables, a polygon geometry and three child lists. Each many-to-one field
 * names its own join column and declares no cascade, so the referenced rows are never saved along
 * with the plan. The child lists are the inverse side of a bouwplan field on each child. The
 * getters and setters hand over the lists themselves rather than copies, and the two add methods
 * create a list on first use.
 */
package nl.b3p.pzh.rwbp.entity;

import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * Housing plan of a gemeente with its geometry, status and planned numbers. Persisting a plan
 * persists its BouwplanVariables, Bouwplanvoortgang and Factsmetperiode.
 */
@Entity
public class Bouwplan {

    /**
     * IDENTITY: the database assigns the key on insert, so id stays null on a new plan until it is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String naam;

    /**
     * Owning side of the link, stored in column gebruikerid; replacing the Gebruiker here changes
     * only this plan's row, not the user.
     */
    @ManyToOne
    @JoinColumn(name = "gebruikerid")
    private Gebruiker gebruiker;

    /**
     * Bouwplan has no provincie field, so a plan reaches its provincie only through this
     * gemeente's own provincie link.
     */
    @ManyToOne
    @JoinColumn(name = "gemeenteid")
    private Gemeente gemeente;

    /**
     * Unannotated fields such as this one map by JPA default to a column of the same name.
     */
    private String plaatsnaam;

    private String referentienummer;

    private String bestemmingsplannaam;

    private String imronummer;

    private String masterplan;

    @ManyToOne
    @JoinColumn(name = "ontwikkelaartypeid")
    private Ontwikkelaartype ontwikkelaartype;

    private String ontwikkelaar_namelijk;

    /**
     * Lookup rows like this plantype are referenced by key only, so changing a row's type text
     * affects every plan pointing to it.
     */
    @ManyToOne
    @JoinColumn(name = "plantypeid")
    private Plantype plantype;

    @ManyToOne
    @JoinColumn(name = "statusplanologischid")
    private Statusplanologisch statusplanologisch;

    /**
     * Holds the entity. To test for the row named by Statusproject.ONBEKEND_ID, guard against a
     * null status and compare getStatusproject().getId() with equals, as both are Integer.
     */
    @ManyToOne
    @JoinColumn(name = "statusprojectid")
    private Statusproject statusproject;

    private String knelpunten;

    /**
     * Integer rather than int, so an unknown year stays null instead of 0; unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer jaar_eerste_oplevering;

    private Integer jaar_laatste_oplevering;

    /**
     * Counts are Integer too, keeping a missing value distinct from 0.
     */
    private Integer restcapaciteit;

    private Integer resterendesloop;

    @ManyToOne
    @JoinColumn(name = "gebruikgegevensid")
    private Gebruikgegevens gebruikgegevens;

    /**
     * TIMESTAMP keeps date and time. The class has no lifecycle callback, so this date and the
     * next two hold only what a caller sets.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date datumlaatstewijziging;

    @Temporal(TemporalType.TIMESTAMP)
    private Date aanmaakdatum;

    @Temporal(TemporalType.TIMESTAMP)
    private Date gebruikeractiontijd;

    /**
     * DATE keeps only the day, so a value set with a time of 15:30 reads back with the time at
     * midnight.
     */
    @Temporal(TemporalType.DATE)
    private Date prognose_start;

    @Temporal(TemporalType.DATE)
    private Date prognose_oplevering;

    private String planIdentificatie;

    private String status_namelijk;

    private String woonmilieu_namelijk;

    private String woonmilieu_rosetta;

    @ManyToOne
    @JoinColumn(name = "woonmilieuid")
    private Woonmilieu woonmilieu;

    /**
     * Hibernate Spatial's GeometryUserType converts between the JTS Polygon and the database
     * geometry column; the field type allows a single Polygon only, so a MultiPolygon cannot be
     * stored here.
     */
    @Type(type = "org.hibernatespatial.GeometryUserType")
    private Polygon the_geom;

    /**
     * mappedBy makes each BouwplanVariable's bouwplan field the owner of the foreign key, so an
     * item is linked to this plan in the table only if that field points here. CascadeType.ALL
     * also carries merge, refresh and removal of the plan to its children.
     */
    @OneToMany(mappedBy = "bouwplan", cascade = CascadeType.ALL)
    private List<BouwplanVariable> bouwplanVariables;

    /**
     * Same inverse, fully cascaded mapping as bouwplanVariables.
     */
    @OneToMany(mappedBy = "bouwplan", cascade = CascadeType.ALL)
    private List<Bouwplanvoortgang> bouwplanvoortgang;

    /**
     * As above, for Factmetperiode.
     */
    @OneToMany(mappedBy = "bouwplan", cascade = CascadeType.ALL)
    private List<Factmetperiode> factsmetperiode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

    public Gebruiker getGebruiker() {
        return gebruiker;
    }

    public void setGebruiker(Gebruiker gebruiker) {
        this.gebruiker = gebruiker;
    }

    public Gemeente getGemeente() {
        return gemeente;
    }

    public void setGemeente(Gemeente gemeente) {
        this.gemeente = gemeente;
    }

    public String getPlaatsnaam() {
        return plaatsnaam;
    }

    public void setPlaatsnaam(String plaatsnaam) {
        this.plaatsnaam = plaatsnaam;
    }

    public String getReferentienummer() {
        return referentienummer;
    }

    public void setReferentienummer(String referentienummer) {
        this.referentienummer = referentienummer;
    }

    public String getBestemmingsplannaam() {
        return bestemmingsplannaam;
    }

    public void setBestemmingsplannaam(String bestemmingsplannaam) {
        this.bestemmingsplannaam = bestemmingsplannaam;
    }

    public String getImronummer() {
        return imronummer;
    }

    public void setImronummer(String imronummer) {
        this.imronummer = imronummer;
    }

    public String getMasterplan() {
        return masterplan;
    }

    public void setMasterplan(String masterplan) {
        this.masterplan = masterplan;
    }

    public Ontwikkelaartype getOntwikkelaartype() {
        return ontwikkelaartype;
    }

    public void setOntwikkelaartype(Ontwikkelaartype ontwikkelaartype) {
        this.ontwikkelaartype = ontwikkelaartype;
    }

    public String getOntwikkelaar_namelijk() {
        return ontwikkelaar_namelijk;
    }

    public void setOntwikkelaar_namelijk(String ontwikkelaar_namelijk) {
        this.ontwikkelaar_namelijk = ontwikkelaar_namelijk;
    }

    public Plantype getPlantype() {
        return plantype;
    }

    public void setPlantype(Plantype plantype) {
        this.plantype = plantype;
    }

    public Statusplanologisch getStatusplanologisch() {
        return statusplanologisch;
    }

    public void setStatusplanologisch(Statusplanologisch statusplanologisch) {
        this.statusplanologisch = statusplanologisch;
    }

    public Statusproject getStatusproject() {
        return statusproject;
    }

    public void setStatusproject(Statusproject statusproject) {
        this.statusproject = statusproject;
    }

    public String getKnelpunten() {
        return knelpunten;
    }

    public void setKnelpunten(String knelpunten) {
        this.knelpunten = knelpunten;
    }

    public Integer getJaar_eerste_oplevering() {
        return jaar_eerste_oplevering;
    }

    public void setJaar_eerste_oplevering(Integer jaar_eerste_oplevering) {
        this.jaar_eerste_oplevering = jaar_eerste_oplevering;
    }

    public Integer getJaar_laatste_oplevering() {
        return jaar_laatste_oplevering;
    }

    public void setJaar_laatste_oplevering(Integer jaar_laatste_oplevering) {
        this.jaar_laatste_oplevering = jaar_laatste_oplevering;
    }

    public Integer getRestcapaciteit() {
        return restcapaciteit;
    }

    public void setRestcapaciteit(Integer restcapaciteit) {
        this.restcapaciteit = restcapaciteit;
    }

    public Integer getResterendesloop() {
        return resterendesloop;
    }

    public void setResterendesloop(Integer resterendesloop) {
        this.resterendesloop = resterendesloop;
    }

    public Gebruikgegevens getGebruikgegevens() {
        return gebruikgegevens;
    }

    public void setGebruikgegevens(Gebruikgegevens gebruikgegevens) {
        this.gebruikgegevens = gebruikgegevens;
    }

    public Date getDatumlaatstewijziging() {
        return datumlaatstewijziging;
    }

    public void setDatumlaatstewijziging(Date datumlaatstewijziging) {
        this.datumlaatstewijziging = datumlaatstewijziging;
    }

    public Date getAanmaakdatum() {
        return aanmaakdatum;
    }

    public void setAanmaakdatum(Date aanmaakdatum) {
        this.aanmaakdatum = aanmaakdatum;
    }

    public Date getGebruikeractiontijd() {
        return gebruikeractiontijd;
    }

    public void setGebruikeractiontijd(Date gebruikeractiontijd) {
        this.gebruikeractiontijd = gebruikeractiontijd;
    }

    public Date getPrognose_start() {
        return prognose_start;
    }

    public void setPrognose_start(Date prognose_start) {
        this.prognose_start = prognose_start;
    }

    public Date getPrognose_oplevering() {
        return prognose_oplevering;
    }

    public void setPrognose_oplevering(Date prognose_oplevering) {
        this.prognose_oplevering = prognose_oplevering;
    }

    public String getPlanIdentificatie() {
        return planIdentificatie;
    }

    public void setPlanIdentificatie(String planIdentificatie) {
        this.planIdentificatie = planIdentificatie;
    }

    public String getStatus_namelijk() {
        return status_namelijk;
    }

    public void setStatus_namelijk(String status_namelijk) {
        this.status_namelijk = status_namelijk;
    }

    public String getWoonmilieu_namelijk() {
        return woonmilieu_namelijk;
    }

    public void setWoonmilieu_namelijk(String woonmilieu_namelijk) {
        this.woonmilieu_namelijk = woonmilieu_namelijk;
    }

    public String getWoonmilieu_rosetta() {
        return woonmilieu_rosetta;
    }

    public void setWoonmilieu_rosetta(String woonmilieu_rosetta) {
        this.woonmilieu_rosetta = woonmilieu_rosetta;
    }

    public Woonmilieu getWoonmilieu() {
        return woonmilieu;
    }

    public void setWoonmilieu(Woonmilieu woonmilieu) {
        this.woonmilieu = woonmilieu;
    }

    public Polygon getThe_geom() {
        return the_geom;
    }

    public void setThe_geom(Polygon the_geom) {
        this.the_geom = the_geom;
    }

    public List<BouwplanVariable> getBouwplanVariables() {
        return bouwplanVariables;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in the
     * plan.
     */
    public void setBouwplanVariables(List<BouwplanVariable> bouwplanVariables) {
        this.bouwplanVariables = bouwplanVariables;
    }

    public List<Bouwplanvoortgang> getBouwplanvoortgang() {
        return bouwplanvoortgang;
    }

    public void setBouwplanvoortgang(List<Bouwplanvoortgang> bouwplanvoortgang) {
        this.bouwplanvoortgang = bouwplanvoortgang;
    }

    public List<Factmetperiode> getFactsmetperiode() {
        return factsmetperiode;
    }

    public void setFactsmetperiode(List<Factmetperiode> factsmetperiode) {
        this.factsmetperiode = factsmetperiode;
    }

    /**
     * Creates the list on first use, since a new plan starts with null lists. It does not set the
     * item's bouwplan, so the caller must point the item at this plan for the link to be saved.
     * There is no duplicate check, so adding the same item twice lists it twice.
     */
    public void addBouwplanvoortgang(Bouwplanvoortgang item) {
        if (bouwplanvoortgang == null) {
            bouwplanvoortgang = new ArrayList<Bouwplanvoortgang>();
        }
        bouwplanvoortgang.add(item);
    }

    /**
     * Same as addBouwplanvoortgang: creates the list on first use and leaves the item's bouwplan
     * to the caller.
     */
    public void addFactsmetperiode(Factmetperiode item) {
        if (factsmetperiode == null) {
            factsmetperiode = new ArrayList<Factmetperiode>();
        }
        factsmetperiode.add(item);
    }
}
