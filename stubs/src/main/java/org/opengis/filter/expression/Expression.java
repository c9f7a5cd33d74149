/* Stand-in for GeoAPI's org.opengis.filter.expression.Expression: a value computed from a feature. */
package org.opengis.filter.expression;

public interface Expression {

    Object evaluate(Object feature);
}
