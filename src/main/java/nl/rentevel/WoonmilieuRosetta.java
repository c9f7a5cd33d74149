package nl.rentevel;

/** Rosetta living environment of a plan (free text type). */
public class WoonmilieuRosetta {
    private String type;

    public String getType() { return type; }
}
