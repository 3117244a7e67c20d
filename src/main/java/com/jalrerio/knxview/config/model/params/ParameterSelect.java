/*
 * A select parameter that rebuilds its option list and keeps the current choice valid. Options
 * come from the parameter's own option map, filtered by each option's condition. When that map is
 * empty they come instead from evaluating the options condition, and a loader filter named after
 * the parameter may then narrow them. pickValue chooses the value to keep, and defaultValue falls
 * back to the first option.
 */
package com.jalrerio.knxview.config.model.params;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import knx.model.params.Option;
import knx.model.params.ParameterFilter;

public class ParameterSelect extends ParamItem {
	@Override
	protected final void loadOptions() {
		Collection items = null;

		if (isEnabled()) {
			Map options;

			options = parameter.getOptionMap();
			if (options.isEmpty()) {
				items = (Collection) evaluate(parameter.getOptionsCondition(), "options");
			} else {
				items = new ArrayList();
				for (Iterator iter = options.values().iterator(); iter.hasNext();) {
					Option option = (Option) iter.next();

					if (checkCondition(option.getCondition(), "options"))
						items.add(option.getValue());
				}
			}
			ParameterFilter filter = context.getLoader().getFilter(
					parameter.getName());
			if (filter != null)
				items = filter.filter(this, items);
		}

		// A disabled item, or a null result, ends with no options and a null value.
		if (items == null)
			items = Collections.emptyList();

		Object selectedValue = null;
		if (!items.isEmpty())
			selectedValue = pickValue(items);

		setOptions(new ArrayList(items));
		setValue(selectedValue);
	}

	private Object pickValue(Collection values) {

		// The current value wins if it is still offered; otherwise the first default option's
		// value if it is offered; otherwise the first item. Example: options A, B (default) and C,
		// with B filtered out and no current value, give A.
		if (getValue() != null && values.contains(getValue()))
			return getValue();

		Map options = parameter.getOptionMap();

		for (Iterator iter = options.values().iterator(); iter.hasNext();) {
			Option option = (Option)iter.next();

			if (option.isDefault()) {
				String value = option.getValue();

				if (values.contains(value))
					return value;
				// Only the first default option is consulted.
				break;
			}
		}

		return values.iterator().next();
	}

	@Override
	protected final Object defaultValue() {
		List values = getOptions();

		if (values != null && !values.isEmpty())
			return values.get(0);
		return null;
	}

	@Override
	public ParameterEditor createEditor() {
		return new SelectEditor(this);
	}
}
