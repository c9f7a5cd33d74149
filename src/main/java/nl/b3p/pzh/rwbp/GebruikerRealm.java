package nl.b3p.pzh.rwbp;

import java.security.Principal;
import java.util.List;

import nl.b3p.pzh.rwbp.entity.Gebruiker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.securityfilter.realm.SecurityRealmInterface;
import org.stripesstuff.stripersist.Stripersist;

/**
 * Realm van de securityfilter: controleert gebruikersnaam en wachtwoord tegen de opgeslagen hash
 * van Gebruiker en geeft de Gebruiker zelf terug als principal. Elke Gebruiker heeft de rol
 * "gebruiker".
 */
public class GebruikerRealm implements SecurityRealmInterface {

    private static final Log log = LogFactory.getLog(GebruikerRealm.class);

    /**
     * Returns the matching Gebruiker, or null when no row matches or the lookup throws. The caller
     * never sees an exception, and a failed login is only visible in the log.
     */
    public Principal authenticate(String username, String password) {
        try {
            List<Gebruiker> list = Stripersist.getEntityManager()
                    .createQuery("from Gebruiker where username = :username and passwordhash = :hash")
                    .setParameter("username", username)
                    .setParameter("hash", MD5Hasher.MD5(password))
                    .getResultList();
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            log.error("Fout bij inloggen van " + username, e);
            return null;
        } finally {
            // Runs on every path, including both returns, so each login attempt ends its own
            // Stripersist request.
            Stripersist.requestComplete();
        }
    }

    /**
     * True only for a Gebruiker principal asking for role "gebruiker"; every other role name is
     * refused.
     */
    public boolean isUserInRole(Principal principal, String rolename) {
        return principal instanceof Gebruiker && "gebruiker".equals(rolename);
    }
}
