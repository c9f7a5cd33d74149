package nl.rentevel;

/** ABF living environment of a plan. */
public class WoonmilieuABF {
    public enum WoonmilieuABFType { ONBEKEND, CENTRUM_STEDELIJK, BUITEN_CENTRUM, GROEN_STEDELIJK, DORPS, LANDELIJK, ANDERS }

    private String toelichting;
    private WoonmilieuABFType type;

    public String getToelichting() { return toelichting; }
    public WoonmilieuABFType getType() { return type; }
}
