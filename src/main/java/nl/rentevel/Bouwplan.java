package nl.rentevel;

/** One plan in the Planinformatie XML. */
public class Bouwplan {
    public enum PlanType { UITLEG, HERSTRUCTURERING, TRANSFORMATIE, VERDICHTING, ONBEKEND }
    public enum Publicatie { OPENBAAR, AFGESCHERMD }

    private String gemeente, planidentificatie, plannaam;
    private PlanType plantype;
    private Publicatie publicatie;
    private Geometrie geometrie;
    private Ontwikkelaar ontwikkelaar;
    private WoonmilieuABF woonmilieuABF;
    private WoonmilieuRosetta woonmilieuRosetta;
    private Voortgang voortgang;
    private Planning planning;

    public String getGemeente() { return gemeente; }
    public String getPlanidentificatie() { return planidentificatie; }
    public String getPlannaam() { return plannaam; }
    public PlanType getPlantype() { return plantype; }
    public Publicatie getPublicatie() { return publicatie; }
    public Geometrie getGeometrie() { return geometrie; }
    public Ontwikkelaar getOntwikkelaar() { return ontwikkelaar; }
    public WoonmilieuABF getWoonmilieuABF() { return woonmilieuABF; }
    public WoonmilieuRosetta getWoonmilieuRosetta() { return woonmilieuRosetta; }
    public Voortgang getVoortgang() { return voortgang; }
    public Planning getPlanning() { return planning; }
}
