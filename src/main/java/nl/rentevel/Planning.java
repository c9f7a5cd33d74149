package nl.rentevel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/** Planned building and demolition per year. */
public class Planning {
    private List<Periode> periode;

    public List<Periode> getPeriode() {
        if (periode == null) periode = new ArrayList<Periode>();
        return periode;
    }

    public static class Periode {
        private BigInteger jaar;
        private List<Gepland> gepland;

        public BigInteger getJaar() { return jaar; }
        public List<Gepland> getGepland() {
            if (gepland == null) gepland = new ArrayList<Gepland>();
            return gepland;
        }

        public static class Gepland {
            public enum EigendomSituatie { HUUR, KOOP, ONBEKEND }
            public enum TypeWoning { EENGEZINS, MEERGEZINS, ONBEKEND }
            public enum Prijsklasse { MARKT_1, MARKT_2, ONBEKEND, SOCIAAL_1, SOCIAAL_2, SOCIAAL_3, SOCIAAL_4 }

            private BigInteger aantalBouw, aantalSloop;
            private EigendomSituatie eigendomSituatie;
            private TypeWoning typeWoning;
            private Prijsklasse prijsklasse;

            public BigInteger getAantalBouw() { return aantalBouw; }
            public BigInteger getAantalSloop() { return aantalSloop; }
            public EigendomSituatie getEigendomSituatie() { return eigendomSituatie; }
            public TypeWoning getTypeWoning() { return typeWoning; }
            public Prijsklasse getPrijsklasse() { return prijsklasse; }
        }
    }
}
