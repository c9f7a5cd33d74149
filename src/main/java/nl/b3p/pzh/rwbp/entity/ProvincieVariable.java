/*
 * JPA entity storing one setting value as text for one provincie. It joins Provincie through
 * provincieid and ConfigurableVariable through variableid.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Value of a ConfigurableVariable for one provincie.
 */
@Entity
public class ProvincieVariable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "provincieid")
    private Provincie provincie;

    /**
     * The field is named variable, but its column is variableid.
     */
    @ManyToOne
    @JoinColumn(name = "variableid")
    private ConfigurableVariable variable;

    /**
     * Kept as a String whatever the variable's VariableType is, so any number or flag must be
     * parsed from the text.
     */
    private String value;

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

    public ConfigurableVariable getVariable() {
        return variable;
    }

    public void setVariable(ConfigurableVariable variable) {
        this.variable = variable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
