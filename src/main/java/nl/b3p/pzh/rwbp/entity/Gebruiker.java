/*
 * JPA entity for a login account that also serves as the security Principal. GebruikerRealm finds
 * a row by username and passwordhash and returns it, and getName hands back the username. Where
 * the user belongs comes from optional links to a gemeente, regio or provincie plus the rijk and
 * beheerder flags, and resolveProvincie walks those links to one provincie.
 */
package nl.b3p.pzh.rwbp.entity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.servlet.http.HttpServletRequest;

import nl.b3p.pzh.rwbp.MD5Hasher;

/**
 * User of the application and the login principal. Access is given by gemeente, regio,
 * provincie, rijk or beheerder.
 */
@Entity
public class Gebruiker implements Principal, Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Matched exactly by GebruikerRealm's login query and returned by getName.
     */
    private String username;

    private String fullname;

    private String email;

    private String phone;

    /**
     * Lower-case hex MD5 of the password.
     */
    private String passwordhash;

    @ManyToOne
    @JoinColumn(name = "gemeenteid")
    private Gemeente gemeente;

    @ManyToOne
    @JoinColumn(name = "regioid")
    private Regio regio;

    @ManyToOne
    @JoinColumn(name = "provincieid")
    private Provincie provincie;

    /**
     * Primitive boolean, so it defaults to false and never reads as null.
     */
    private boolean rijk;

    private boolean beheerder;

    @Override
    public String getName() {
        return username;
    }

    /**
     * Hashes through MD5Hasher, the same function GebruikerRealm applies at login, so the stored
     * and the checked hash match. The change reaches the database only when this entity is
     * persisted or merged and flushed.
     */
    public void changePassword(HttpServletRequest request, String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        passwordhash = MD5Hasher.MD5(password);
    }

    /**
     * The own provincie, else the one of the gemeente, else the one of the regio, else null.
     */
    public Provincie resolveProvincie() {
        // Order decides: with both an own provincie and a gemeente in another provincie, the own
        // one wins.
        if (provincie != null) {
            return provincie;
        }
        // A gemeente without a provincie falls through to the regio instead of returning null.
        if (gemeente != null && gemeente.getProvincie() != null) {
            return gemeente.getProvincie();
        }
        // regio.getProvincie() may itself be null, and is then returned as null.
        if (regio != null) {
            return regio.getProvincie();
        }
        return null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPasswordhash() {
        return passwordhash;
    }

    public void setPasswordhash(String passwordhash) {
        this.passwordhash = passwordhash;
    }

    public Gemeente getGemeente() {
        return gemeente;
    }

    public void setGemeente(Gemeente gemeente) {
        this.gemeente = gemeente;
    }

    public Regio getRegio() {
        return regio;
    }

    public void setRegio(Regio regio) {
        this.regio = regio;
    }

    public Provincie getProvincie() {
        return provincie;
    }

    public void setProvincie(Provincie provincie) {
        this.provincie = provincie;
    }

    public boolean isRijk() {
        return rijk;
    }

    public void setRijk(boolean rijk) {
        this.rijk = rijk;
    }

    public boolean isBeheerder() {
        return beheerder;
    }

    public void setBeheerder(boolean beheerder) {
        this.beheerder = beheerder;
    }
}
