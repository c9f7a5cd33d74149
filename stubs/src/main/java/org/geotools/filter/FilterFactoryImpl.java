/* Stand-in for GeoTools' org.geotools.filter.FilterFactoryImpl: property, literal, equals and or, evaluated on features. */
package org.geotools.filter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;

/**
 * Offers only equals, property, literal and or; equals converts nothing across types, so the
 * string "5" never equals the number 5, whereas GeoTools converts values before comparing.
 */
public class FilterFactoryImpl implements FilterFactory2 {

    public Filter equals(Expression expr1, Expression expr2) {
        return f -> same(expr1.evaluate(f), expr2.evaluate(f));
    }

    public Expression property(String name) {
        return f -> {
            Property p = f instanceof Feature ? ((Feature) f).getProperty(name) : null;
            return p == null ? null : p.getValue();
        };
    }

    public Expression literal(Object value) {
        return f -> value;
    }

    public Filter or(List<Filter> filters) {
        List<Filter> copy = new ArrayList<Filter>(filters);
        return f -> copy.stream().anyMatch(c -> c.evaluate(f));
    }

    /** Numbers are compared by value, so Integer 5 equals Long 5 and BigDecimal 5.0. */
    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
        }
        return a.equals(b);
    }
}
