package nl.b3p.pzh.rwbp;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.Message;
import net.sourceforge.stripes.controller.DispatcherServlet;
import net.sourceforge.stripes.controller.StripesConstants;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.mock.MockRoundtrip;
import net.sourceforge.stripes.mock.MockServletConfig;
import net.sourceforge.stripes.mock.MockServletContext;

import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.export.ExportConfigServlet;

import org.junit.BeforeClass;
import org.stripesstuff.stripersist.Stripersist;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts Stripes and ExportConfigServlet as web.xml configures them, against the rwbp database
 * that db/setup.sh makes; the web app folder is src/main/webapp.
 */
public abstract class RwbpTestSupport {

    protected static MockServletContext context;

    @BeforeClass
    public static void startContext() throws Exception {
        if (context != null) {
            return;
        }
        context = new MockServletContext("rwbp");
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"));
        context.addFilter(StripesFilter.class, "StripesFilter", initParams(webXml, "filter", "StripesFilter"));
        context.setServlet(DispatcherServlet.class, "StripesDispatcher", null);
        MockServletConfig config = new MockServletConfig();
        config.setServletContext((ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class[]{ServletContext.class}, (proxy, method, args) -> method.getName().equals("getRealPath")
                ? new File("src/main/webapp" + args[0]).getAbsolutePath() : method.invoke(context, args)));
        config.addAllInitParameters(initParams(webXml, "servlet", "ExportConfigServlet"));
        new ExportConfigServlet().init(config);
    }

    private static Map<String, String> initParams(Document webXml, String element, String name) {
        Map<String, String> params = new HashMap<String, String>();
        NodeList nodes = webXml.getElementsByTagName(element);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (name.equals(text(e, element + "-name"))) {
                NodeList ps = e.getElementsByTagName("init-param");
                for (int j = 0; j < ps.getLength(); j++) {
                    params.put(text((Element) ps.item(j), "param-name"), text((Element) ps.item(j), "param-value"));
                }
            }
        }
        return params;
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** A roundtrip to the bean as logged in by the realm; null logs in no one. */
    protected MockRoundtrip trip(Class<? extends ActionBean> bean, Gebruiker ingelogd) {
        MockRoundtrip trip = new MockRoundtrip(context, bean);
        trip.getRequest().setUserPrincipal(ingelogd);
        return trip;
    }

    /** The first message the handler added, read as the messages tag reads it. */
    protected static String message(ActionBean bean) {
        List<Message> messages = (List<Message>) bean.getContext().getRequest().getAttribute(StripesConstants.REQ_ATTR_MESSAGES);
        return messages.get(0).getMessage(Locale.getDefault());
    }

    protected static Gebruiker login(String username, String password) {
        return (Gebruiker) new GebruikerRealm().authenticate(username, password);
    }

    /** Persists the entities in one committed transaction of this thread. */
    protected static void store(Object... entities) {
        EntityManager em = Stripersist.getEntityManager();
        for (Object entity : entities) {
            em.persist(entity);
        }
        em.getTransaction().commit();
        Stripersist.requestComplete();
    }

    protected static <T> T find(Class<T> type, Object id) {
        try {
            return Stripersist.getEntityManager().find(type, id);
        } finally {
            Stripersist.requestComplete();
        }
    }

    protected static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }
}
