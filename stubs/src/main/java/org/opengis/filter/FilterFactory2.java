/* Stand-in for GeoAPI's org.opengis.filter.FilterFactory2: the filters and expressions the export builds. */
package org.opengis.filter;

import java.util.List;

import org.opengis.filter.expression.Expression;

public interface FilterFactory2 {

    Filter equals(Expression expr1, Expression expr2);

    Expression property(String name);

    Expression literal(Object value);

    Filter or(List<Filter> filters);
}
