/*
 * Enumerates UI component kinds, each pairing a short type name with a component id, with linear
 * lookups from either string back to its constant that return null when nothing matches.
 */
package app.project.xml;

enum ComponentType {
	NONE("none", "componentId.undefined"),
	INDICATOR("indicator", "componentId.indicator"),
	BUTTON("button", "componentId.pushButton"),
	REGULATION_BAR("bar", "componentId.regulation"),
	KEYPAD("keypad", "componentId.numberKeypad"),
	TEXT_KEYBOARD("text", "componentId.textKeypad"),
	DIMMER("dimmer", "componentId.lamp"),
	SHUTTER("shutter", "componentId.blind"),
	COLOR("color", "componentId.color"),
	TEMPERATURE("temperature", "componentId.temperature");

	ComponentType(final String typeName, final String componentId) {
		this.componentId = componentId;
		this.typeName = typeName;
	}

	static public ComponentType[] copyValues() {
		return values();
	}

	/**
	 * Calls equals on each stored id, so a null argument matches nothing and returns null rather
	 * than throwing.
	 */
	static public ComponentType fromComponentId(String componentId) {
		for (final ComponentType type : copyValues())
			if (type.componentId.equals(componentId))
				return type;
		return null;
	}

	public static ComponentType fromTypeName(String typeName) {
		for (final ComponentType type : copyValues())
			if (type.typeName.equals(typeName)) return type;
		return null;
	}

	final String typeName, componentId;
}
