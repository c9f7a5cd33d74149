/*
 * JPA entity with only an identity key; Bouwplan references it through its gebruikgegevensid
 * column without cascade, so rows are stored separately.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Publication level of a Bouwplan's data.
 */
@Entity
public class Gebruikgegevens {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
