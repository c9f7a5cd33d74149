/*
 * JPA entity for one kind of fact, holding a name, an in-use flag and a many-to-one link to a
 * Factsubgroup. The database generates the id on insert.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Factsoort waarmee bijgehouden wordt of het voor een woning type, doelgroep of
 * functieductie is.
 */
@Entity
public class Factsoort {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Mapped through the factsubgroupid foreign-key column, so many Factsoort rows can point at
     * the same Factsubgroup.
     */
    @ManyToOne(
            targetEntity = Factsubgroup.class
    )
    @JoinColumn(
            name = "factsubgroupid"
    )
    private Factsubgroup factsubgroup;

    private String naam;

    /**
     * A primitive boolean, so a new instance starts as false and the value can never be null.
     */
    private boolean ingebruik;

    public Factsubgroup getFactsubgroup() {
        return factsubgroup;
    }

    public void setFactsubgroup(Factsubgroup factsubgroup) {
        this.factsubgroup = factsubgroup;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isIngebruik() {
        return ingebruik;
    }

    public void setIngebruik(boolean ingebruik) {
        this.ingebruik = ingebruik;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

}
