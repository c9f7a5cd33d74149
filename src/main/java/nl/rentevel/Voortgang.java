package nl.rentevel;

/** Progress of a plan; prognoses are "MM-yyyy" strings. */
public class Voortgang {
    public enum StatusPlanologisch { ONBEKEND, ONHERROEPELIJK, ONHERROEPELIJK_NOG_UIT_TE_WERKEN, VASTGESTELD, IN_VOORBEREIDING, VISIE, OPTIE }

    private String startPrognose, opleveringPrognose;
    private StatusPlanologisch statusPlanologisch;
    private StatusProject statusProject;
    private Knelpunten knelpunten;

    public String getStartPrognose() { return startPrognose; }
    public String getOpleveringPrognose() { return opleveringPrognose; }
    public StatusPlanologisch getStatusPlanologisch() { return statusPlanologisch; }
    public StatusProject getStatusProject() { return statusProject; }
    public Knelpunten getKnelpunten() { return knelpunten; }

    public static class StatusProject {
        public enum StatusProjectType { ONBEKEND, AFGEROND, NAZORG, BOUWVOORBEREIDING, VOORBEREIDING, ONTWERP, DEFINITIE, INITIATIEF, START, VERVALLEN, VERWIJDERD, REALISATIE_TOT_EERSTE_WONING, REALISATIE_TOT_LAATSTE_WONING }

        private StatusProjectType type;
        private String toelichting;

        public StatusProjectType getType() { return type; }
        public String getToelichting() { return toelichting; }
    }
}
