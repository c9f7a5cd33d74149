package nl.rentevel;

/** Bottlenecks of a plan. */
public class Knelpunten {
    public enum KnelpuntType { GEEN_KNELPUNTEN, KNELPUNTEN_VOORZIEN, KNELPUNTEN, ONBEKEND }

    private String toelichting;
    private KnelpuntType type;

    public String getToelichting() { return toelichting; }
    public KnelpuntType getType() { return type; }
}
