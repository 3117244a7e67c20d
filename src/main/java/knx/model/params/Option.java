/*
 * Value, label, default flag and condition of one choice, filled from an option element and stored
 * in its parameter's option map under the value.
 */
package knx.model.params;

import expression.Expression;

/**
 * A selectable option of a parameter.
 */
public final class Option {
  private String value;
  private String label;
  private boolean isDefault;
  private Expression condition;

  public Option(final String value) {
    this.value = value;
  }

  public final String getValue() {
    return value;
  }

  public final String getLabel() {
    // With no text attribute the value doubles as the label; for example, value "1" is shown as
    // "1".
    return label != null ? label : value;
  }

  public final void setLabel(final String label) {
    this.label = label;
  }

  public final Expression getCondition() {
    return condition;
  }

  public final void setCondition(final Expression condition) {
    this.condition = condition;
  }

  public final boolean isDefault() {
    return isDefault;
  }

  public final void setDefault(final boolean isDefault) {
    this.isDefault = isDefault;
  }
}
