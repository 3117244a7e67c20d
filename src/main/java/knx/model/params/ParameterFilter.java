package knx.model.params;

import com.jalrerio.knxview.config.model.params.ParamItem;

import java.util.Collection;

/**
 * Filters a collection of available values for a {@link ParamItem}.
 */
public interface ParameterFilter {
    /**
     * Returns the values from available to offer for currentSetting.
     */
    Collection filter(ParamItem currentSetting, Collection available);
}
