package nl.b3p.pzh.rwbp.stripes;

import java.util.List;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.SimpleMessage;
import net.sourceforge.stripes.action.StrictBinding;
import net.sourceforge.stripes.validation.Validate;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.export.ExportBouwplannenThread;

import org.stripesstuff.stripersist.Stripersist;

/**
 * Start de export van de gekozen bouwplannen; de gebruiker krijgt een mail met de downloadlink.
 */
@StrictBinding
public class ExportActionBean extends ViewerActionBean {

    private static final String JSP_EXPORT = "/WEB-INF/jsp/export.jsp";

    @Validate(required = true, on = "export")
    private Integer[] geselecteerdePlannen;
    @Validate()
    private boolean exporteenvoudig;
    @Validate()
    private boolean exportvolledig;
    @Validate()
    private boolean exportperperiode;
    @Validate()
    private boolean exportpertype;
    @Validate()
    private boolean rapportpertype;
    @Validate()
    private boolean rapportperperiode;
    @Validate()
    private boolean rapporthov;

    @DefaultHandler
    public Resolution view() {
        return new ForwardResolution(JSP_EXPORT);
    }

    public Resolution export() throws Exception {
        String path = getAbsoluteUrlPrefix() + context.getRequest().getContextPath();
        new ExportBouwplannenThread(geselecteerdePlannen, gebruiker, path, exporteenvoudig, exportvolledig,
                exportperperiode, exportpertype, rapportpertype, rapportperperiode, rapporthov).start();
        context.getMessages().add(new SimpleMessage("De export wordt gemaakt. U ontvangt een e-mail met een link om deze te downloaden."));
        return new ForwardResolution(JSP_EXPORT);
    }

    public List<Bouwplan> getPlannen() {
        return Stripersist.getEntityManager().createQuery("from Bouwplan order by naam").getResultList();
    }

    public Integer[] getGeselecteerdePlannen() {
        return geselecteerdePlannen;
    }

    public void setGeselecteerdePlannen(Integer[] geselecteerdePlannen) {
        this.geselecteerdePlannen = geselecteerdePlannen;
    }

    public boolean isExporteenvoudig() {
        return exporteenvoudig;
    }

    public void setExporteenvoudig(boolean exporteenvoudig) {
        this.exporteenvoudig = exporteenvoudig;
    }

    public boolean isExportvolledig() {
        return exportvolledig;
    }

    public void setExportvolledig(boolean exportvolledig) {
        this.exportvolledig = exportvolledig;
    }

    public boolean isExportperperiode() {
        return exportperperiode;
    }

    public void setExportperperiode(boolean exportperperiode) {
        this.exportperperiode = exportperperiode;
    }

    public boolean isExportpertype() {
        return exportpertype;
    }

    public void setExportpertype(boolean exportpertype) {
        this.exportpertype = exportpertype;
    }

    public boolean isRapportpertype() {
        return rapportpertype;
    }

    public void setRapportpertype(boolean rapportpertype) {
        this.rapportpertype = rapportpertype;
    }

    public boolean isRapportperperiode() {
        return rapportperperiode;
    }

    public void setRapportperperiode(boolean rapportperperiode) {
        this.rapportperperiode = rapportperperiode;
    }

    public boolean isRapporthov() {
        return rapporthov;
    }

    public void setRapporthov(boolean rapporthov) {
        this.rapporthov = rapporthov;
    }
}
