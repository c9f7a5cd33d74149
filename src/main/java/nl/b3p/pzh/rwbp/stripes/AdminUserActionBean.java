/*
 * Backs the admin page where Gebruiker accounts are created, edited and deleted, and every handler
 * forwards back to the same JSP. Before binding, loadEntity loads the user named by the request
 * and drops it if the logged-in gebruiker may not change it. createLists, marked for the same
 * stage and also called after save and delete, fills the select-box lists scoped to that
 * gebruiker. view starts a new user and selectGebruiker derives toegang from a loaded one. save,
 * after validateGebruiker passes, assigns access, checks rights, persists and commits, while
 * delete detaches or removes dependent rows before removing the user.
 */
package nl.b3p.pzh.rwbp.stripes;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;

import net.sourceforge.stripes.action.Before;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.SimpleMessage;
import net.sourceforge.stripes.action.StrictBinding;
import net.sourceforge.stripes.controller.LifecycleStage;
import net.sourceforge.stripes.tag.BeanFirstPopulationStrategy;
import net.sourceforge.stripes.validation.EmailTypeConverter;
import net.sourceforge.stripes.validation.LocalizableError;
import net.sourceforge.stripes.validation.SimpleError;
import net.sourceforge.stripes.validation.Validate;
import net.sourceforge.stripes.validation.ValidateNestedProperties;
import net.sourceforge.stripes.validation.ValidationErrors;
import net.sourceforge.stripes.validation.ValidationMethod;

import nl.b3p.commons.stripes.CustomPopulationStrategy;
import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.Bouwplanopmerking;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Provincie;
import nl.b3p.pzh.rwbp.entity.Regio;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.stripesstuff.stripersist.Stripersist;

/**
 * With StrictBinding only properties carrying a Validate annotation are bound from the request,
 * which is why bare Validate() markers sit on fields that have no rules. The population strategy
 * makes form tags show bean values before request values.
 */
@StrictBinding
@CustomPopulationStrategy(BeanFirstPopulationStrategy.class)
public class AdminUserActionBean extends ViewerActionBean {

    private static final Log log = LogFactory.getLog(AdminUserActionBean.class);

    /**
     * Number read from the session attribute exportAantal on each createLists call, so the page
     * can show it.
     */
    private Long exportAantal;

    /**
     * Select-box contents, rebuilt by createLists according to the logged-in gebruiker's rights.
     * Each starts empty so the JSP never reads null.
     */
    private List<Gebruiker> gebruikersList = new ArrayList();
    private List<Provincie> provinciesList = new ArrayList();
    private List<Gemeente> gemeenteList = new ArrayList();
    private List<Regio> regioList = new ArrayList();

    /**
     * Nested rules only apply on the save event. The id entry has no rules but lets user.id bind
     * under strict binding.
     */
    @ValidateNestedProperties({
        @Validate(field = "id", on = "save"),
        @Validate(field = "username", required = true, maxlength = 255, on = "save"),
        @Validate(field = "fullname", required = true, maxlength = 255, on = "save"),
        @Validate(field = "email", required = true, converter = EmailTypeConverter.class, maxlength = 255, on = "save"),
        @Validate(field = "phone", maxlength = 255, on = "save")
    })
    private Gebruiker user;

    /**
     * True means save assigns access from toegang and validateGebruiker checks the username
     * against all users. view sets it true and selectGebruiker sets it false.
     */
    @Validate()
    private boolean nieuweGebruiker = true;
    @Validate(maxlength = 255)
    private String wachtwoord;
    /**
     * Expected values are gemeente, regio, provincie, beheerder and rijk. save does nothing for
     * any other value.
     */
    @Validate(required = true, on = "save")
    private String toegang;
    /**
     * Ids chosen in the select boxes; save looks each one up only when toegang names its kind.
     */
    @Validate()
    private Integer gemeente;
    @Validate()
    private Integer regio;
    @Validate()
    private Integer provincie;

    private final String JSP_USER = "/WEB-INF/jsp/admin/user.jsp";

    /**
     * Resets to a blank user, so the form opens for a new account.
     */
    @DefaultHandler
    public Resolution view() {
    	this.nieuweGebruiker=true;
        this.user = new Gebruiker();
        return new ForwardResolution(JSP_USER);
    }

    /**
     * Relies on loadEntity having loaded user before binding.
     */
    public Resolution selectGebruiker() {
    	this.nieuweGebruiker=false;
        // The checks run in a fixed order, so a user with both a gemeente and a regio shows as
        // gemeente. If none match, toegang keeps whatever value was bound from the request.
        if (this.user != null) {
            if (this.user.getGemeente() != null) {
                this.toegang = "gemeente";
            } else if (this.user.getRegio() != null) {
                this.toegang = "regio";
            } else if (this.user.getProvincie() != null) {
                this.toegang = "provincie";
            } else if (this.user.isRijk()) {
            	this.toegang= "rijk";
            } else if (this.user.isBeheerder()) {
            	this.toegang="beheerder";
            }
        }
        return new ForwardResolution(JSP_USER);
    }

    /**
     * Runs before binding so nested user.* fields are bound onto the stored entity rather than
     * onto a new Gebruiker.
     */
    @Before(stages = LifecycleStage.BindingAndValidation)
    public void loadEntity() {
        Integer gebruikerId = null;
        Integer id = null;

        // A missing parameter also lands here, because Integer.parseInt(null) throws
        // NumberFormatException.
        try {
            gebruikerId = Integer.parseInt(context.getRequest().getParameter("gebruikerid"));
        } catch (NumberFormatException e) {
            // ignore
        }

        try {
            id = Integer.parseInt(context.getRequest().getParameter("user.id"));
        } catch (NumberFormatException e) {
            // ignore
        }

        // user.id wins over gebruikerid: for gebruikerid=3 and user.id=5, user 5 is loaded.
        if (id != null) {
            gebruikerId = id;
        }

        if (gebruikerId != null) {
            EntityManager em = Stripersist.getEntityManager();
            // find returns null for an unknown id. hasRightsToChange refuses a null g unless the
            // logged-in user is beheerder.
            user = em.find(Gebruiker.class, gebruikerId);

            // On refusal user is nulled, so the later handlers receive no entity to change.
            if (!hasRightsToChange(gebruiker, user)) {
                user = null;
                getContext().getMessages().add(
                        new SimpleError("U heeft geen rechten om deze gebruiker aan te passen"));
            }
        }
    }

    /**
     * Any error return leaves the transaction uncommitted.
     */
    public Resolution save() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        EntityManager em = Stripersist.getEntityManager();
        

        // A null wachtwoord leaves the stored password as it is.
        if (wachtwoord != null) {
            user.changePassword(context.getRequest(), wachtwoord);
        }

        // Bouw toegang op aan de hand van de select boxes
        ValidationErrors errors = context.getValidationErrors();

        // Access is only set for new users, so editing an existing user never changes their
        // gemeente, regio, provincie or flags.
        if (nieuweGebruiker) {
            if (toegang.equals("gemeente")) {
            	// A missing id for the chosen kind adds a field error and returns to the form
            	// before anything is persisted.
            	if (gemeente==null) {
            		errors.add("gemeente", new LocalizableError("validation.required.valueNotPresent"));
            		return new ForwardResolution(JSP_USER);
            	}
                Gemeente gem = em.find(Gemeente.class, this.gemeente);
                user.setGemeente(gem);
            } else if (toegang.equals("regio")) {
            	if (regio==null) {
            		errors.add("regio", new LocalizableError("validation.required.valueNotPresent"));
            		return new ForwardResolution(JSP_USER);
            	}
                Regio reg = em.find(Regio.class, this.regio);
                user.setRegio(reg);
            } else if (toegang.equals("provincie")) {
            	if (provincie==null) {
            		errors.add("provincie", new LocalizableError("validation.required.valueNotPresent"));
            		return new ForwardResolution(JSP_USER);
            	}
                Provincie p = em.find(Provincie.class, this.provincie);
                user.setProvincie(p);
            } else if (toegang.equals("beheerder")) {
                user.setBeheerder(true);
            } else if (toegang.equals("rijk")) {
                user.setRijk(true);
            }
        }

        // Runs after access is assigned, so the rights rule judges the user as it will be stored.
        // For example, a provincial admin cannot create a user in another provincie.
        if (!hasRightsToChange(gebruiker, user)) {
        	getContext().getMessages().add(
                    new SimpleError("U heeft niet voldoende rechten om deze gebruiker te wijzigen."));
            return new ForwardResolution(JSP_USER);
        }
        
        
        // The flush writes the user before createLists queries, so a new or renamed user already
        // appears in gebruikersList.
        em.persist(user);
        em.flush();

        createLists();
        em.getTransaction().commit();

        SimpleMessage me = new SimpleMessage("Opslaan gelukt");
        context.getMessages().add(me);

        return new ForwardResolution(JSP_USER);
    }

    /**
     * A null user, for example one refused in loadEntity, simply re-shows the page.
     */
    public Resolution delete() {
        if (user != null) {
            // Comparing by id stops the logged-in gebruiker from deleting their own account.
            if (Objects.equals(user.getId(), gebruiker.getId())) {
                getContext().getMessages().add(
                        new SimpleError("Het is niet mogelijk om de gebruiker te verwijderen waar u ook mee bent ingelogd"));
            } else {
                if (hasRightsToChange(gebruiker, user)) {
                    EntityManager em = Stripersist.getEntityManager();
                    // Bouwplannen of the user are kept but lose their gebruiker link.
                    // Bouwplanopmerkingen of the user are removed outright, so no row still points
                    // at the user when it is removed.
                    List<Bouwplan> bps = em.createQuery("FROM Bouwplan where gebruiker = :geb", Bouwplan.class).setParameter("geb", user).getResultList();
                    for (Bouwplan bp : bps) {
                        bp.setGebruiker(null);
                        em.persist(bp);
                    }

                    List<Bouwplanopmerking> opmerkingen = em.createQuery("FROM Bouwplanopmerking where gebruiker = :geb", Bouwplanopmerking.class).setParameter("geb", user).getResultList();
                    for (Bouwplanopmerking opmerking : opmerkingen) {
                        em.remove(opmerking);
                    }

                    em.remove(user);
                    em.getTransaction().commit();
                    // Clearing user and rebuilding the lists makes the page show an empty form and
                    // a user list without the deleted entry.
                    user = null;
                    createLists();
                } else {
                    getContext().getMessages().add(
                            new SimpleError("Het is niet mogelijk om de gebruiker te verwijderen waar u ook mee bent ingelogd"));
                }
            }
        }
        return new ForwardResolution(JSP_USER);
    }

    /**
     * Every list is replaced, not appended to, so calling this after save or delete within a
     * request reflects the new state.
     */
    @Before(stages = LifecycleStage.BindingAndValidation)
    private void createLists() {
        EntityManager em = Stripersist.getEntityManager();

        // A beheerder gets all gemeenten, regio's and provincies. A provincial gebruiker gets only
        // those of their own provincie, and anyone else gets empty lists.
        if (gebruiker.isBeheerder()) {
            gemeenteList = em.createQuery("from Gemeente order by naam").getResultList();
        } else {
            if (gebruiker.getProvincie() != null) {
                gemeenteList = em.createQuery("from Gemeente WHERE provincie = :provincie order by naam")
                        .setParameter("provincie", gebruiker.getProvincie()).getResultList();
            } else {
                gemeenteList = new ArrayList();
            }
        }

        if (gebruiker.isBeheerder()) {
            regioList = em.createQuery("from Regio order by naam").getResultList();
        } else {
            if (gebruiker.getProvincie() != null) {
                regioList = em.createQuery("select r from Regio r join r.provincie p where p = :provincie order by r.naam")
                        .setParameter("provincie", gebruiker.getProvincie()).getResultList();
            } else {
                regioList = new ArrayList();
            }
        }

        // A gebruiker who is not beheerder, not rijk and has no provincie leaves gebruikersList
        // unchanged, initially empty.
        if (gebruiker.isBeheerder()) {
            gebruikersList = em.createQuery("from Gebruiker order by username").getResultList();
        } else if (gebruiker.isRijk()) {
        	gebruikersList = em.createQuery("from Gebruiker where rijk = :r and beheerder = false")
                    .setParameter("r", true).getResultList();
        } else if (gebruiker.getProvincie() != null) {
            // The left join keeps users without a gemeente, so a user matches through their
            // gemeente's provincie, their own provincie or a regio in that provincie. Beheerders
            // are always excluded.
            gebruikersList = em.createQuery("select g from Gebruiker g left join g.gemeente gem WHERE g.beheerder = false and (gem.provincie = :provincie OR g.provincie = :provincie OR g.regio in (select r from Regio r join r.provincie p where p = :provincie)) order by username")
                    .setParameter("provincie", gebruiker.getProvincie()).getResultList();
        }

        if (gebruiker.isBeheerder()) {
            provinciesList = em.createQuery("from Provincie order by naam").getResultList();
        } else {
            if (gebruiker.getProvincie() != null) {
                // The list is rebuilt, so a second call in the same request (save, delete) does
                // not add the provincie twice.
                provinciesList = new ArrayList();
                provinciesList.add(gebruiker.getProvincie());
            } else {
                provinciesList = new ArrayList();
            }
        }

        // The cast requires the session attribute to be a Long or absent; absent gives null.
        exportAantal = (Long) context.getRequest().getSession().getAttribute("exportAantal");
    }

    /**
     * Runs only for save and only after the field validations pass.
     */
    @ValidationMethod(on = "save")
    public void validateGebruiker() {
        EntityManager em = Stripersist.getEntityManager();
        
        ValidationErrors errors = context.getValidationErrors();

        // Check voor gebruikersnaam
        List users = null;

        // When editing, the user's own id is excluded, so keeping one's name is not a duplicate.
        // For user 7 named jan, only other users named jan count.
        if (!nieuweGebruiker) {
            users = em.createQuery("from Gebruiker where username = :username and id != :id")
                    .setParameter("username", user.getUsername())
                    .setParameter("id", user.getId()).getResultList();
        } else {
            users = em.createQuery("from Gebruiker where username = :username")
                    .setParameter("username", user.getUsername()).getResultList();
        }

        if (users != null && users.size() > 0) {
            errors.add("gebruikersnaam", new LocalizableError("validation.field.notUnique"));
        }

        // Rejects a password equal to the username. A null wachtwoord never matches, since
        // equals(null) is false.
        if (user.getUsername().equals(wachtwoord)) {
            errors.add("gebruikersnaam en wachtwoord", new LocalizableError("validation.field.notTheSame"));
        }
    }

    public boolean isNieuweGebruiker() {
        return nieuweGebruiker;
    }

    public void setNieuweGebruiker(boolean nieuweGebruiker) {
        this.nieuweGebruiker = nieuweGebruiker;
    }

    public Integer getProvincie() {
        return provincie;
    }

    public void setProvincie(Integer provincie) {
        this.provincie = provincie;
    }

    public Long getExportAantal() {
        return exportAantal;
    }

    public void setExportAantal(Long exportAantal) {
        this.exportAantal = exportAantal;
    }

    public List<Gebruiker> getGebruikersList() {
        return gebruikersList;
    }

    public void setGebruikersList(List<Gebruiker> gebruikersList) {
        this.gebruikersList = gebruikersList;
    }

    public Integer getGemeente() {
        return gemeente;
    }

    public void setGemeente(Integer gemeente) {
        this.gemeente = gemeente;
    }

    public Integer getRegio() {
        return regio;
    }

    public void setRegio(Integer regio) {
        this.regio = regio;
    }

    public String getToegang() {
        return toegang;
    }

    public void setToegang(String toegang) {
        this.toegang = toegang;
    }

    public String getWachtwoord() {
        return wachtwoord;
    }

    public void setWachtwoord(String wachtwoord) {
        this.wachtwoord = wachtwoord;
    }

    public List<Provincie> getProvinciesList() {
        return provinciesList;
    }

    public void setProvinciesList(List<Provincie> provinciesList) {
        this.provinciesList = provinciesList;
    }

    public List<Gemeente> getGemeenteList() {
        return gemeenteList;
    }

    public void setGemeenteList(List<Gemeente> gemeenteList) {
        this.gemeenteList = gemeenteList;
    }

    public List<Regio> getRegioList() {
        return regioList;
    }

    public void setRegioList(List<Regio> regioList) {
        this.regioList = regioList;
    }

    public Gebruiker getUser() {
        return user;
    }

    public void setUser(Gebruiker user) {
        this.user = user;
    }

    /**
     * Grants changes in order: a beheerder login may change anyone. Otherwise a null or beheerder
     * target is refused. A provincial login may change a user whose resolved provincie has the
     * same id as its own, and a rijk login may change a rijk user. Anything else is refused.
     */
    private boolean hasRightsToChange(Gebruiker login, Gebruiker g) {
        // 0. Beheerder mag alles, dan hoeft de rest niet meer afgevinkt te worden
        if (login.isBeheerder()) {
            return true;
        }

        // 1. Beheerder mag gebruiker niet wijzigen, tenzij via een beheerder
        if (g == null || g.isBeheerder()) {
            return false;
        }

        // 2. Provinciaal gebruiker mag gebruikers in de eigen provincie wijzigen
        if (login.getProvincie() != null) {
            Provincie p = g.resolveProvincie();
            if (p != null && p.getId().equals(login.getProvincie().getId())) {
                return true;
            }
        }

        // 3. Rijk mag rijksuser wijzigen
        if (login.isRijk() && g.isRijk()) {
            return true;
        }

        return false;
    }
}
