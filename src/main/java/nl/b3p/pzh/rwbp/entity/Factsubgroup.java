/*
 * JPA entity for a named subgroup that belongs to one Factgroup through the factgroupid foreign
 * key.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Subgroup of a Factgroup (type of dwelling).
 */
@Entity
public class Factsubgroup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String naam;

    /**
     * Owning side of the link. Factgroup keeps no list back, so the subgroups of a group are found
     * only by querying on this field.
     */
    @ManyToOne
    @JoinColumn(name = "factgroupid")
    private Factgroup factgroup;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

    public Factgroup getFactgroup() {
        return factgroup;
    }

    public void setFactgroup(Factgroup factgroup) {
        this.factgroup = factgroup;
    }
}
