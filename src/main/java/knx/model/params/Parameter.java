/*
 * Holds the definition of one parameter as read from a parameter element: display strings, type
 * name, parsed expressions for readonly, options, if and value, numeric bounds, and flags.
 * ModelHandler fills it through the setters, and the getters expose it to later code. Options and
 * nested object sections are held in collections that are created only when the first element is
 * added. The getters for those collections return empty immutable collections until then, so
 * callers never receive null.
 */
package knx.model.params;

import expression.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines a parameter used in the parsed structure.
 *
 */
public final class Parameter {

    /**
     * Unique id of this parameter
     */
    private String id;

    /**
     * Descriptive name for this parameter.
     */
    private String name;

    /**
     * Info describing this parameter.
     */
    private String info;

    /**
     * Symbolic id of the type of this parameter.
     */
    private String type;

    /**
     * Expression defining whenever this parameter is readonly or not.
     */
    private Expression readonlyCondition;
    /**
     * Parsed from the options attribute.
     */
    private Expression optionsCondition;
    /**
     * Parsed from the if attribute.
     */
    private Expression ifCondition;

    /**
     * Expression defining the value of this parameter.
     */
    private Expression valueCondition;
    /**
     * Bounds stay null when the min or max attribute is absent, and they are read back through
     * getMaximum and getMinimum.
     */
    private Double max;
    private Double min;

    /**
     * Datatype specific format string, if applicable.
     */
    private String format;

    /**
     * Default image of this parameter.
     */
    private String defaultImage;

    /**
     * Icon set of this parameter.
     */
    private String iconset;

    /**
     * Optional trigger associated with this parameter.
     */
    private String trigger;

    /**
     * Name of the filter applied to this parameter.
     */
    private String filter;
    /**
     * Both flags are false unless their attribute reads "true".
     */
    private boolean optional;
    private boolean fixedScale;

    /**
     * Options of this parameter by value.
     */
    private Map options;
    /**
     * ObjectSections declared inside this parameter's element, in document order.
     */
    private List objects;
    /**
     * True for parameters without an id, so the synthetic "$n$" id is never shown as a name.
     */
    private boolean nameHidden;
    private boolean connected;

    public Parameter(final String id) {
        this.id = id;
    }

    public final Expression getReadonlyCondition() {
        return readonlyCondition;
    }

    public final void setReadonlyCondition(final Expression readonlyCondition) {
        this.readonlyCondition = readonlyCondition;
    }

    public final void setMax(final Double value) {
        this.max = value;
    }

    public final void setMin(final Double value) {
        this.min = value;
    }

    /**
     * Falls back to the id only when no name was set and the name is not hidden. For example, id
     * "speed" without text gives "speed", while an anonymous "$0$" gives null.
     */
    public final String getName() {
        if (name == null && !nameHidden) {
            return id;
        }
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setInfo(final String info) {
        this.info = info;
    }

    public final String getInfo() {
        return info;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final String getId() {
        return id;
    }

    public final Expression getOptionsCondition() {
        return optionsCondition;
    }

    public final void setOptionsCondition(final Expression expression) {
        this.optionsCondition = expression;
    }

    public final Expression getIfCondition() {
        return ifCondition;
    }

    public final void setIfCondition(final Expression ifCondition) {
        this.ifCondition = ifCondition;
    }

    public final Double getMaximum() {
        return max;
    }

    public final Double getMinimum() {
        return min;
    }

    public final void setValueCondition(final Expression valueCondition) {
        this.valueCondition = valueCondition;
    }

    public final Expression getValueCondition() {
        return valueCondition;
    }

    public final void setDefaultImage(final String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public final String getDefaultImage() {
        return defaultImage;
    }

    public final void setIconset(final String iconset) {
        this.iconset = iconset;
    }

    public final String getIconset() {
        return iconset;
    }

    public final void setTrigger(final String trigger) {
        this.trigger = trigger;
    }

    public final String getTrigger() {
        return trigger;
    }

    public final void setFilter(final String filter) {
        this.filter = filter;
    }

    public final String getFilter() {
        return filter;
    }

    public final void setOptional(final boolean optional) {
        this.optional = optional;
    }

    public final boolean isOptional() {
        return optional;
    }

    public final void setFixedScale(final boolean fixedScale) {
        this.fixedScale = fixedScale;
    }

    public final boolean isFixedScale() {
        return fixedScale;
    }

    public final String getFormat() {
        return format;
    }

    public final void setFormat(final String format) {
        this.format = format;
    }

    /**
     * The LinkedHashMap keeps document order. Adding an option with an existing value replaces
     * that entry but keeps its original position.
     */
    public final void addOption(final Option option) {
        if (options == null) {
            options = new LinkedHashMap();
        }
        options.put(option.getValue(), option);
    }

    /**
     * Returns the live internal map once an option exists, otherwise a shared immutable empty map.
     */
    public final Map getOptionMap() {
        if (options == null) {
            return Collections.emptyMap();
        }
        return options;
    }

    public final void addObject(final ObjectSection objectSection) {
        if (objects == null) {
            objects = new ArrayList();
        }
        objects.add(objectSection);
    }

    /**
     * Returns the live internal list once an object exists, otherwise an immutable empty list.
     */
    public final List getObjects() {
        if (objects == null) {
            return Collections.emptyList();
        }
        return objects;
    }

    /**
     * Marks this parameter as connected to the datapoint of its element.
     */
    public final void setConnected(final boolean connected) {
        this.connected = connected;
    }

    public final void setNameHidden(final boolean nameHidden) {
        this.nameHidden = nameHidden;
    }
}
