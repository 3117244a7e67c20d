package com.jalrerio.knxview.config.model.params;

import java.util.HashMap;
import java.util.Map;

import app.project.tree.ConfigTreeNode;
import knx.model.params.Parameter;

/**
 * Registry of the parameter types of the model: each type name maps to the class of its items.
 */
public final class PropertyStore {
	private final Map classNames = new HashMap();

	public void registerType(String typeName, String className) {
		classNames.put(typeName, className);
	}

	public boolean isRegistered(String typeName) {
		return classNames.containsKey(typeName);
	}

	/**
	 * Creates the item of the registered type of a parameter definition, bound to its element.
	 */
	public ParamItem createItem(ConfigTreeNode owner, Parameter def) {
		String className = (String) classNames.get(def.getType());
		if (className == null)
			throw new IllegalArgumentException("Unregistered parameter type " + def.getType());
		ParamItem item;
		try {
			item = (ParamItem) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create parameter type " + className, e);
		}
		item.init(owner, def);
		return item;
	}
}
