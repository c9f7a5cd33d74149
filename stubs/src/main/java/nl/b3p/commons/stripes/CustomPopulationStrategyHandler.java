/*
 * Stand-in for the maker's nl.b3p.commons.stripes support (not served): the PopulationStrategy
 * configured in web.xml; hands each form field to the strategy that the action bean's
 * @CustomPopulationStrategy names, else to Stripes' default.
 */
package nl.b3p.commons.stripes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.exception.StripesJspException;
import net.sourceforge.stripes.tag.DefaultPopulationStrategy;
import net.sourceforge.stripes.tag.InputTagSupport;
import net.sourceforge.stripes.tag.PopulationStrategy;

public class CustomPopulationStrategyHandler implements PopulationStrategy {

    private Configuration configuration;
    private final Map<Class<?>, PopulationStrategy> strategies = new ConcurrentHashMap<Class<?>, PopulationStrategy>();

    public void init(Configuration configuration) throws Exception {
        this.configuration = configuration;
    }

    public Object getValue(InputTagSupport tag) throws StripesJspException {
        ActionBean bean = tag.getActionBean();
        CustomPopulationStrategy custom = bean == null ? null : bean.getClass().getAnnotation(CustomPopulationStrategy.class);
        Class<? extends PopulationStrategy> type = custom == null ? DefaultPopulationStrategy.class : custom.value();
        PopulationStrategy strategy = strategies.get(type);
        if (strategy == null) {
            try {
                strategy = type.newInstance();
                strategy.init(configuration);
            } catch (Exception e) {
                throw new StripesJspException("Kan PopulationStrategy " + type + " niet maken", e);
            }
            strategies.put(type, strategy);
        }
        return strategy.getValue(tag);
    }
}
