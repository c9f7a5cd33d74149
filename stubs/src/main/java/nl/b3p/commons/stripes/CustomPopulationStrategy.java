/* Stand-in for the maker's nl.b3p.commons.stripes.CustomPopulationStrategy (not served): names the PopulationStrategy for the form tags of one action bean. */
package nl.b3p.commons.stripes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sourceforge.stripes.tag.PopulationStrategy;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomPopulationStrategy {

    Class<? extends PopulationStrategy> value();
}
