package nl.b3p.pzh.rwbp.entity;

/**
 * enum 'Gerealiseerd' gebruikt voor een Criterium waarmee de gebruiker kan selecteren welke
 * plannen hij wil vergelijken.
 */
public enum Gerealiseerd {
    
    Onbekend,
    Ja,
    Nee;
    
    /**
     * Returns the ordinal, not the constant, matching by exact, case-sensitive name. An unknown
     * name or null throws IllegalArgumentException.
     */
    public static int fromName(String name) {
        for (Gerealiseerd ger: Gerealiseerd.values()) {
            if (ger.toString().equals(name)) {
                return ger.ordinal();
            }
        }
        throw new IllegalArgumentException("No enum Gerealiseerd found for name: " + name);
    }
    
    /**
     * Returns null, not an exception, for an ordinal outside 0..2.
     */
    public static Gerealiseerd fromOrdinal(int ordinal) {
        Gerealiseerd[] enums = Gerealiseerd.values();
        for (int i = 0; i < enums.length; i++) {
            Gerealiseerd ger = enums[i];
            if (ger.ordinal() ==  ordinal) {
                return ger;
            }
        }
        return null;
    }
    
}
