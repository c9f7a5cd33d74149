package nl.rentevel;

/** Developer of a plan. */
public class Ontwikkelaar {
    public enum OntwikkelaarType { GEMEENTE, WONINGBOUWCORPORATIE, PROJECTONTWIKKELAAR, PARTICULIER, MEERDERE, ANDERS, ONBEKEND }

    private String naam;
    private OntwikkelaarType type;

    public String getNaam() { return naam; }
    public OntwikkelaarType getType() { return type; }
}
