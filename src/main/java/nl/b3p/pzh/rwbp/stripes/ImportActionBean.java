package nl.b3p.pzh.rwbp.stripes;

import java.io.InputStream;
import java.util.List;

import javax.persistence.EntityManager;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.FileBean;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.SimpleMessage;
import net.sourceforge.stripes.action.StrictBinding;
import net.sourceforge.stripes.validation.SimpleError;
import net.sourceforge.stripes.validation.Validate;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.parse.Parser;
import nl.b3p.pzh.rwbp.parse.ShapeParser;
import nl.b3p.pzh.rwbp.parse.XMLParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.stripesstuff.stripersist.Stripersist;

/**
 * Importeert bouwplannen uit een gezipte shapefile of een XML bestand en slaat ze op.
 */
@StrictBinding
public class ImportActionBean extends ViewerActionBean {

    private static final Log log = LogFactory.getLog(ImportActionBean.class);

    private static final String JSP_IMPORT = "/WEB-INF/jsp/import.jsp";

    @Validate(required = true, on = "upload")
    private FileBean bestand;

    private List<Bouwplan> plannen;

    @DefaultHandler
    public Resolution view() {
        return new ForwardResolution(JSP_IMPORT);
    }

    /**
     * The parser only builds the plans; they are stored here, all or none.
     */
    public Resolution upload() throws Exception {
        String naam = bestand.getFileName().toLowerCase();
        Parser parser = null;
        if (naam.endsWith(".zip")) {
            parser = new ShapeParser();
        } else if (naam.endsWith(".xml")) {
            parser = new XMLParser();
        } else {
            bestand.delete();
            context.getValidationErrors().addGlobalError(new SimpleError("Alleen een .zip (shapefile) of een .xml bestand kan worden ingelezen."));
            return new ForwardResolution(JSP_IMPORT);
        }
        EntityManager em = Stripersist.getEntityManager();
        InputStream in = bestand.getInputStream();
        try {
            plannen = parser.parse(in, gebruiker);
            for (Bouwplan plan : plannen) {
                em.persist(plan);
            }
            em.getTransaction().commit();
            context.getMessages().add(new SimpleMessage("Aantal ingelezen plannen: {0}", plannen.size()));
        } catch (Exception e) {
            log.error("Fout bij importeren van " + naam, e);
            em.getTransaction().rollback();
            plannen = null;
            context.getValidationErrors().addGlobalError(new SimpleError("Fout bij importeren: {2}", e.getMessage()));
        } finally {
            in.close();
            bestand.delete();
        }
        return new ForwardResolution(JSP_IMPORT);
    }

    public FileBean getBestand() {
        return bestand;
    }

    public void setBestand(FileBean bestand) {
        this.bestand = bestand;
    }

    public List<Bouwplan> getPlannen() {
        return plannen;
    }
}
