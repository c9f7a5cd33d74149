/*
 * JPA entity linking one remark text to the Gebruiker who wrote it, the Bouwplan it is about and
 * an Accesslevel, each through its own foreign key column.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Remark of a Gebruiker on a Bouwplan.
 */
@Entity
public class Bouwplanopmerking {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * No cascade is set on these links, so the Gebruiker, Bouwplan and Accesslevel rows are not
     * saved along with the remark and must be stored on their own.
     */
    @ManyToOne
    @JoinColumn(name = "gebruikerid")
    private Gebruiker gebruiker;

    @ManyToOne
    @JoinColumn(name = "bouwplanid")
    private Bouwplan bouwplan;

    /**
     * Unannotated, so by JPA default it maps to a column named opmerking.
     */
    private String opmerking;

    @ManyToOne
    @JoinColumn(name = "accesslevelid")
    private Accesslevel accesslevel;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Gebruiker getGebruiker() {
        return gebruiker;
    }

    public void setGebruiker(Gebruiker gebruiker) {
        this.gebruiker = gebruiker;
    }

    public Bouwplan getBouwplan() {
        return bouwplan;
    }

    public void setBouwplan(Bouwplan bouwplan) {
        this.bouwplan = bouwplan;
    }

    public String getOpmerking() {
        return opmerking;
    }

    public void setOpmerking(String opmerking) {
        this.opmerking = opmerking;
    }

    public Accesslevel getAccesslevel() {
        return accesslevel;
    }

    public void setAccesslevel(Accesslevel accesslevel) {
        this.accesslevel = accesslevel;
    }
}
