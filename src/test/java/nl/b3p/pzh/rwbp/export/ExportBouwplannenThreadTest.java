package nl.b3p.pzh.rwbp.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;

import net.sourceforge.stripes.mock.MockHttpServletRequest;
import net.sourceforge.stripes.mock.MockHttpServletResponse;
import net.sourceforge.stripes.mock.MockRoundtrip;

import nl.b3p.pzh.rwbp.RwbpTestSupport;
import nl.b3p.pzh.rwbp.stripes.ExportActionBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class ExportBouwplannenThreadTest extends RwbpTestSupport {

    private GreenMail smtp;

    @Before
    public void startSmtp() {
        // ExportConfigServlet's mailhost is localhost, on the default SMTP port
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    private String export(String... plannen) throws Exception {
        MockRoundtrip trip = trip(ExportActionBean.class, login("beheerder", "welkom01"));
        trip.setParameter("geselecteerdePlannen", plannen);
        for (String flag : new String[]{"exporteenvoudig", "exportvolledig", "exportperperiode", "exportpertype",
                "rapportpertype", "rapportperperiode", "rapporthov"}) {
            trip.setParameter(flag, "true");
        }
        trip.execute("export");
        assertTrue(trip.getValidationErrors().isEmpty());
        assertTrue(smtp.waitForIncomingEmail(60000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("beheerder@localhost", mail.getAllRecipients()[0].toString());
        Matcher link = Pattern.compile("href=\"([^\"]*)/download\\?filename=(\\w+)&").matcher(GreenMailUtil.getBody(mail));
        assertTrue(GreenMailUtil.getBody(mail), link.find());
        assertTrue(link.group(1).endsWith("://localhost:8080/rwbp"));
        return link.group(2);
    }

    private static List<String> lines(File dir, String file) throws Exception {
        return Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void exportOfTwoPlansIsMailedAndDownloadedOnce() throws Exception {
        File dir = new File(ExportConfigServlet.getCachePath(), export("1", "2"));

        for (String type : new String[]{"eenvoudig", "volledig", "planningperperiode", "pertype"}) {
            for (String ext : new String[]{".shp", ".shx", ".dbf"}) {
                assertTrue(type + ext, new File(dir, type + "/" + type + "_overzicht_shape" + ext).length() > 100);
            }
            assertTrue(lines(dir, type + "/" + type + "_overzicht_shape.prj").get(0).startsWith("PROJCS[\"Amersfoort / RD New\""));
        }
        List<String> volledig = lines(dir, "volledig/volledig_totaal_uitgebreid.csv");
        assertEquals(3, volledig.size());
        assertTrue(volledig.get(1).startsWith("1;") && volledig.get(2).startsWith("2;") || volledig.get(1).startsWith("2;"));
        assertTrue(volledig.get(1).matches(".*;\\d\\d-\\d\\d-\\d{4}(;.*)?"));
        List<String> opmerkingen = lines(dir, "volledig/volledig_opmerkingen.csv");
        assertTrue(opmerkingen.get(0).endsWith(";prive"));
        assertEquals(2, opmerkingen.size());
        assertTrue(opmerkingen.get(1).endsWith("Prive notitie bij Plan Noord"));
        assertEquals(4, lines(dir, "pertype/pertype_overzicht.csv").size());
        for (String rapport : new String[]{"pertype", "planningperperiode", "planninghov"}) {
            assertTrue(new String(Files.readAllBytes(new File(dir, rapport + "/" + rapport + "_rapport.pdf").toPath()),
                    StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
        assertTrue(new File(dir, "pertype/pertype_rapportage.xls").isFile());

        MockHttpServletRequest request = new MockHttpServletRequest("/rwbp", "/download");
        request.setMethod("GET");
        request.getParameterMap().put("filename", new String[]{dir.getName()});
        MockHttpServletResponse response = new MockHttpServletResponse();
        new DownloadServlet().service(request, response);
        List<String> entries = new ArrayList<String>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getOutputBytes()));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            entries.add(e.getName());
        }
        assertTrue(entries.toString(), entries.contains("volledig/volledig_overzicht_shape.shp"));
        assertTrue(entries.contains("pertype/pertype_rapport.pdf"));
        assertFalse(dir.exists());

        response = new MockHttpServletResponse();
        new DownloadServlet().service(request, response);
        assertEquals(404, response.getStatus());
    }

    @Test
    public void exportWithoutPlansIsRequired() throws Exception {
        MockRoundtrip trip = trip(ExportActionBean.class, login("beheerder", "welkom01"));
        trip.execute("export");
        assertTrue(trip.getValidationErrors().containsKey("geselecteerdePlannen"));
    }
}
