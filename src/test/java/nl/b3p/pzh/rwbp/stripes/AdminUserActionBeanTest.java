package nl.b3p.pzh.rwbp.stripes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;

import net.sourceforge.stripes.mock.MockRoundtrip;

import nl.b3p.pzh.rwbp.RwbpTestSupport;
import nl.b3p.pzh.rwbp.SldMapEntry;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Provincie;

import org.junit.Test;

public class AdminUserActionBeanTest extends RwbpTestSupport {

    private static final int DELFT = 1;
    private static final int UTRECHT = 4;
    private static final int ZUID_HOLLAND = 1;

    private Gebruiker beheerder = login("beheerder", "welkom01");

    private Gebruiker gebruiker(Integer gemeente, Integer provincie, boolean isBeheerder) throws Exception {
        Gebruiker g = new Gebruiker();
        g.setUsername(unique("test"));
        g.setFullname("Test");
        g.setEmail("test@localhost");
        g.changePassword(null, "wachtwoord1");
        g.setGemeente(gemeente == null ? null : find(Gemeente.class, gemeente));
        g.setProvincie(provincie == null ? null : find(Provincie.class, provincie));
        g.setBeheerder(isBeheerder);
        store(g);
        return login(g.getUsername(), "wachtwoord1");
    }

    private AdminUserActionBean run(Gebruiker ingelogd, String event, String... params) throws Exception {
        MockRoundtrip trip = trip(AdminUserActionBean.class, ingelogd);
        for (int i = 0; i < params.length; i += 2) {
            trip.setParameter(params[i], params[i + 1]);
        }
        if (event == null) {
            trip.execute();
        } else {
            trip.execute(event);
        }
        return trip.getActionBean(AdminUserActionBean.class);
    }

    private AdminUserActionBean save(Gebruiker ingelogd, String username, String wachtwoord, String toegang, String gemeente) throws Exception {
        return run(ingelogd, "save", "user.username", username, "user.fullname", "Nieuw", "user.email", "nieuw@localhost",
                "wachtwoord", wachtwoord, "toegang", toegang, "gemeente", gemeente);
    }

    @Test
    public void beheerderCreatesGemeenteUserWhoCanLogIn() throws Exception {
        String username = unique("gem");
        AdminUserActionBean bean = save(beheerder, username, "geheim123", "gemeente", "" + DELFT);
        assertTrue(bean.getContext().getValidationErrors().isEmpty());
        assertEquals("Opslaan gelukt", message(bean));
        Gebruiker nieuw = login(username, "geheim123");
        assertEquals("Delft", nieuw.getGemeente().getNaam());
        assertNull(login(username, "verkeerd"));
        assertTrue(bean.getGebruikersList().stream().anyMatch(g -> g.getUsername().equals(username)));

        // the new user gets the viewer context of its gemeente and the provincie's links
        AdminUserActionBean view = run(nieuw, null);
        assertEquals("bouwplan_openbaar,bouwplan_gemeente", view.getLayers());
        assertEquals("gemeenteid=" + DELFT, view.getHttpRequestParams());
        assertEquals("info@example.org", view.getMail());
        assertTrue(view.getGebruikersList().isEmpty());
    }

    @Test
    public void selectAndChangeUser() throws Exception {
        Gebruiker g = gebruiker(DELFT, null, false);
        AdminUserActionBean bean = run(beheerder, "selectGebruiker", "gebruikerid", "" + g.getId());
        assertEquals("gemeente", bean.getToegang());
        assertFalse(bean.isNieuweGebruiker());
        assertEquals(g.getUsername(), bean.getUser().getUsername());

        run(beheerder, "save", "user.id", "" + g.getId(), "nieuweGebruiker", "false", "user.username", g.getUsername(),
                "user.fullname", "Gewijzigd", "user.email", "ander@localhost", "toegang", "gemeente");
        Gebruiker gewijzigd = find(Gebruiker.class, g.getId());
        assertEquals("Gewijzigd", gewijzigd.getFullname());
        assertEquals("Delft", gewijzigd.getGemeente().getNaam());
        assertNotNull(login(g.getUsername(), "wachtwoord1"));
    }

    @Test
    public void deleteUserButNotYourself() throws Exception {
        Gebruiker g = gebruiker(DELFT, null, false);
        run(beheerder, "delete", "user.id", "" + g.getId());
        assertNull(find(Gebruiker.class, g.getId()));

        AdminUserActionBean bean = run(beheerder, "delete", "user.id", "" + beheerder.getId());
        assertTrue(message(bean).contains("niet mogelijk"));
        assertNotNull(find(Gebruiker.class, beheerder.getId()));
    }

    @Test
    public void provincialUserChangesOnlyNonBeheerdersOfItsProvincie() throws Exception {
        Gebruiker provinciaal = gebruiker(null, ZUID_HOLLAND, false);
        Gebruiker inDelft = gebruiker(DELFT, null, false);
        Gebruiker inUtrecht = gebruiker(UTRECHT, null, false);
        Gebruiker andereBeheerder = gebruiker(null, null, true);

        assertNotNull(run(provinciaal, "selectGebruiker", "gebruikerid", "" + inDelft.getId()).getUser());
        // an unknown id is refused as well
        for (Integer id : new Integer[]{inUtrecht.getId(), andereBeheerder.getId(), -1}) {
            AdminUserActionBean bean = run(provinciaal, "selectGebruiker", "gebruikerid", "" + id);
            assertNull(bean.getUser());
            assertTrue(message(bean).contains("geen rechten"));
        }

        AdminUserActionBean view = run(provinciaal, null);
        assertTrue(view.getGebruikersList().stream().anyMatch(g -> g.getId().equals(inDelft.getId())));
        assertFalse(view.getGebruikersList().stream().anyMatch(g -> g.getId().equals(inUtrecht.getId()) || g.isBeheerder()));
        assertEquals(1, view.getProvinciesList().size());

        // save and delete build the lists a second time in the same request
        AdminUserActionBean saved = save(provinciaal, unique("gem"), "geheim123", "gemeente", "" + DELFT);
        assertTrue(saved.getContext().getValidationErrors().isEmpty());
        assertEquals(1, saved.getProvinciesList().size());
    }

    @Test
    public void saveRefusesTakenUsernamePasswordEqualToUsernameAndMissingGemeente() throws Exception {
        assertTrue(save(beheerder, "beheerder", "geheim123", "gemeente", "1").getContext().getValidationErrors()
                .containsKey("gebruikersnaam"));
        String username = unique("gem");
        assertTrue(save(beheerder, username, username, "gemeente", "1").getContext().getValidationErrors()
                .containsKey("gebruikersnaam en wachtwoord"));
        assertTrue(save(beheerder, username, "geheim123", "gemeente", "").getContext().getValidationErrors()
                .containsKey("gemeente"));
        assertTrue(save(beheerder, "", "geheim123", "rijk", "").getContext().getValidationErrors()
                .containsKey("user.username"));
        assertNull(login(username, "geheim123"));
    }

    @Test
    public void sldEntryOfGemeenteUserExpiresAfterEightHours() throws Exception {
        Gebruiker g = gebruiker(DELFT, null, false);
        AdminUserActionBean bean = run(g, null);
        Map<String, SldMapEntry> sldMap = ViewerActionBean.getSldMap(context);
        SldMapEntry entry = sldMap.get(bean.getSldkey_eenvoudig());
        assertEquals("bouwplan_openbaar", entry.getLagen());
        assertEquals("bouwplan_gemeente", entry.getExtraLaag()[0]);
        assertEquals("" + DELFT, entry.getExtraLaagId());
        // a next page of the same user finds the stored entry under the same key
        assertEquals(bean.getSldkey_eenvoudig(), run(g, null).getSldkey_eenvoudig());
        assertTrue(entry == ViewerActionBean.getSldMap(context).get(bean.getSldkey_eenvoudig()));

        entry.setStart(new Date(System.currentTimeMillis() - 8 * 60 * 60 * 1000));
        assertFalse(ViewerActionBean.getSldMap(context).containsKey(bean.getSldkey_eenvoudig()));
    }
}
