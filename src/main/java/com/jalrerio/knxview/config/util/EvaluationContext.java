package com.jalrerio.knxview.config.util;

import com.jalrerio.knxview.config.model.params.ParamItem;

import app.project.tree.ConfigTreeNode;
import core.FeatureFlags;
import core.Project;
import knx.model.params.ModelLoader;

/**
 * Context in which the expressions of one parameter are evaluated. While an expression is
 * evaluated for a purpose ("if", "options", "value", "readonly"), the parameter becomes bound to
 * every value it reads, and is told of their changes with that purpose.
 */
public final class EvaluationContext {

	private final ParamItem item;

	private final ModelLoader loader;

	private String purpose;

	public EvaluationContext(ParamItem item, ModelLoader loader) {
		this.item = item;
		this.loader = loader;
	}

	/**
	 * Returns the model, which holds the option filters.
	 */
	public ModelLoader getLoader() {
		return loader;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	/**
	 * Value of a parameter of the same element (<code>$name</code>).
	 */
	public Object getVariable(String name) {
		ConfigTreeNode node = item.getNode();
		// The binding is made only during an evaluation and before the read, so the parameter
		// hears of changes to this name with the purpose it was read for.
		if(purpose != null)
			node.addListener(name, item, purpose);
		return node.getProperty(name);
	}

	/**
	 * Value of a project property (<code>%name</code>).
	 */
	public Object getProperty(String name) {
		// As in getVariable, the parameter is passed only while a purpose is set.
		return Project.getInstance().getProjectTree().putProperty(name, purpose != null ? item : null, purpose);
	}

	/**
	 * State of a feature flag (<code>@global:name</code>).
	 */
	public Object getGlobal(String name) {
		// No binding is made here, so a flag change does not reach the parameter through this
		// read.
		return Boolean.valueOf(FeatureFlags.isEnabled(name));
	}
}
