package com.jalrerio.knxview.config.model.params;

import com.jalrerio.knxview.config.util.EvaluationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.project.tree.ConfigTreeNode;
import expression.Expression;
import expression.ExpressionSupport;
import knx.model.params.Option;
import knx.model.params.Parameter;

/**
 * A parameter of an element of the project: its value, its options, its state and its editor.
 * The expressions of its definition are evaluated in its own context, and it follows the values
 * they read.
 */
public abstract class ParamItem {
	protected Parameter parameter;
	protected EvaluationContext context;
	private ConfigTreeNode node;
	private Object value;
	private boolean enabled = true;
	// one live list: option views keep the reference
	private final List options = new ArrayList();
	private final List views = new ArrayList();
	private final List sourceListeners = new ArrayList();
	private ParameterEditor editor;

	protected ParamItem() {
	}

	/**
	 * Order matters: the context must exist before any expression is evaluated, and the enabled
	 * state and options are settled before the value is computed.
	 */
	final void init(ConfigTreeNode node, Parameter def) {
		this.parameter = def;
		this.node = node;
		context = new EvaluationContext(this, node.getSection().getLoader());
		enabled = checkCondition(parameter.getIfCondition(), "if");
		bindEditable();
		loadOptions();
		// A value expression wins over the default, and either result is coerced like an outside
		// value.
		if (parameter.getValueCondition() != null)
			value = coerce(evaluate(parameter.getValueCondition(), "value"));
		else if (value == null)
			value = coerce(defaultValue());
	}

	public final Parameter getDefinition() {
		return parameter;
	}

	public final ConfigTreeNode getNode() {
		return node;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		setValue(value, true);
	}

	/**
	 * Sets the value; the views are updated too unless they are the ones that changed it.
	 */
	public final void setValue(Object newValue, boolean updateViews) {
		// Coerce before comparing, so an input that converts to the current value changes nothing
		// and notifies no one.
		newValue = coerce(newValue);
		if (newValue == null ? value == null : newValue.equals(value))
			return;
		value = newValue;
		// While the node is being built, the value is stored silently and no view, listener, node
		// or behavior is told.
		if (node.isBuilding())
			return;
		if (updateViews) {
			// Iterate over a copy so that a callback may add or remove views without breaking the
			// loop.
			for (Iterator iter = new ArrayList(views).iterator(); iter.hasNext();)
				((ParameterView) iter.next()).setValue(newValue);
		}
		// Notification order is views, then source listeners, then the node, then the trigger of
		// the definition.
		fireSourceChanged(newValue);
		node.paramChanged(this, false);
		context.getLoader().notifyBehavior(parameter.getTrigger(), this);
	}

	public final List getOptions() {
		return options;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Tells whether the parameter panel shows this parameter: it is enabled and has a name.
	 */
	public final boolean isVisible() {
		String name = parameter.getName();
		return enabled && name != null && name.length() > 0;
	}

	public final boolean isEditable() {
		return parameter.getReadonlyCondition() == null
				|| !ExpressionSupport.truthy(evaluate(parameter.getReadonlyCondition(), "readonly"));
	}

	public final ParameterEditor getEditor() {
		// The editor is created once, on first request, with the current value and editability.
		if (editor == null) {
			editor = createEditor();
			editor.setValue(value);
			editor.setDisabled(!isEditable());
		}
		return editor;
	}

	/**
	 * Message key of the label, or null for a parameter without one (or whose name lists column
	 * keys, marked by a leading '*').
	 */
	public final String getLabelKey() {
		String name = parameter.getName();
		return name == null || name.startsWith("*") ? null : name;
	}

	public final void addView(ParameterView view) {
		if (!views.contains(view))
			views.add(view);
	}

	public final void removeView(ParameterView view) {
		views.remove(view);
	}

	public final void addSourceListener(SourceListener listener) {
		if (!sourceListeners.contains(listener))
			sourceListeners.add(listener);
	}

	public final void removeSourceListener(SourceListener listener) {
		sourceListeners.remove(listener);
	}

	/**
	 * Called when a value this parameter depends on changed. The property is the purpose the
	 * dependency was bound with: "options", "if", "readonly" or "value".
	 */
	public void onChange(ConfigTreeNode item, String event, String property) {
		if (property.equals("options")) {
			loadOptions();
		} else if (property.equals("if")) {
			boolean newEnabled = checkCondition(parameter.getIfCondition(), "if");
			// Only a real change of the enabled state reloads the options and notifies anyone.
			if (newEnabled != enabled) {
				enabled = newEnabled;
				loadOptions();
				if (!node.isBuilding()) {
					for (Iterator iter = new ArrayList(sourceListeners).iterator(); iter.hasNext();)
						((SourceListener) iter.next()).onEnabledChanged(newEnabled);
					node.paramChanged(this, true);
				}
			}
		} else if (property.equals("readonly")) {
			// Unlike the other cases, this one updates the views even while the node is building.
			boolean disabled = !isEditable();
			for (Iterator iter = new ArrayList(views).iterator(); iter.hasNext();)
				((ParameterView) iter.next()).setDisabled(disabled);
		} else if (property.equals("value")) {
			setValue(evaluate(parameter.getValueCondition(), "value"));
		}
	}

	/**
	 * Puts the value the parameter has in a new element back.
	 */
	public final void reset() {
		if (parameter.getValueCondition() != null) {
			setValue(evaluate(parameter.getValueCondition(), "value"));
		} else {
			// Clear first, so the default applies only when the value is still null after null is
			// coerced and the options are reloaded.
			setValue(null);
			loadOptions();
			if (value == null)
				setValue(defaultValue());
		}
	}

	protected final Object evaluate(Expression expression, String purpose) {
		if (expression == null)
			return null;
		// Reads made during this evaluation bind the parameter with this purpose. Clearing it in
		// finally stops later reads from binding, even when the expression throws.
		context.setPurpose(purpose);
		try {
			return expression.evaluate(context);
		} finally {
			context.setPurpose(null);
		}
	}

	protected final boolean checkCondition(Expression expression, String purpose) {
		// A missing condition counts as true.
		return expression == null || ExpressionSupport.truthy(evaluate(expression, purpose));
	}

	protected final void setOptions(List newOptions) {
		// The list is cleared and refilled in place because views hold this list. Source listeners
		// hear the current value again after every load.
		options.clear();
		if (newOptions != null)
			options.addAll(newOptions);
		for (Iterator iter = new ArrayList(views).iterator(); iter.hasNext();)
			((ParameterView) iter.next()).refresh(options);
		fireSourceChanged(value);
	}

	private void fireSourceChanged(Object newValue) {
		for (Iterator iter = new ArrayList(sourceListeners).iterator(); iter.hasNext();)
			((SourceListener) iter.next()).onSourceChanged(newValue);
	}

	/**
	 * Binds the parameter to the project properties it depends on; most depend on none.
	 */
	protected void bindEditable() {
		// only parameters shown differently when a project property changes bind to one
	}

	/**
	 * Loads the options: by default, the values of the options of the definition.
	 */
	protected void loadOptions() {
		List values = new ArrayList();
		for (Iterator iter = parameter.getOptionMap().values().iterator(); iter.hasNext();)
			values.add(((Option) iter.next()).getValue());
		setOptions(values);
	}

	/**
	 * Value of a new parameter without a value expression: by default, the option marked as the
	 * default one.
	 */
	protected Object defaultValue() {
		for (Iterator iter = parameter.getOptionMap().values().iterator(); iter.hasNext();) {
			Option option = (Option) iter.next();
			if (option.isDefault())
				return option.getValue();
		}
		return null;
	}

	/**
	 * Converts a value given from outside (a file, an editor) to the type this parameter holds.
	 */
	protected Object coerce(Object value) {
		return value;
	}

	protected abstract ParameterEditor createEditor();
}
