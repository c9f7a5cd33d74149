/*
 * JPA entity tying a service row to one Provincie through the provincieid foreign key; beyond its
 * key it holds no data of its own.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Service shown to the users of a provincie.
 */
@Entity
public class ProvincieService {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * No cascade is set, so the Provincie must be stored separately.
     */
    @ManyToOne
    @JoinColumn(name = "provincieid")
    private Provincie provincie;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Provincie getProvincie() {
        return provincie;
    }

    public void setProvincie(Provincie provincie) {
        this.provincie = provincie;
    }
}
