/*
 * JPA entity naming one setting and its kind; ProvincieVariable rows reference it through their
 * variableid column.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Named setting; its value per provincie is in ProvincieVariable.
 */
@Entity
public class ConfigurableVariable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * EnumType.STRING stores the constant's name, such as GENERAL, so renaming a VariableType
     * constant breaks reading existing rows.
     */
    @Enumerated(EnumType.STRING)
    private VariableType type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VariableType getType() {
        return type;
    }

    public void setType(VariableType type) {
        this.type = type;
    }
}
