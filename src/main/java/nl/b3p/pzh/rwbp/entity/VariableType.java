package nl.b3p.pzh.rwbp.entity;

/**
 * Kind of a ConfigurableVariable.
 */
public enum VariableType {
    /**
     * Stored by name in ConfigurableVariable, so renaming this constant breaks existing rows.
     */
    GENERAL
}
