package widgets;

import java.text.ParseException;

/**
 * Integer editor: digits only (and a leading '-' when negative values are in
 * range), value an Integer within the range; empty text means null only when
 * the field is optional.
 */
public class IntegerField extends ValueField {
  /**
   * Lowest value.
   */
  private int min = Integer.MIN_VALUE;

  /**
   * Highest value.
   */
  private int max = Integer.MAX_VALUE;

  /**
   * Whether empty text (null) is a valid value.
   */
  private boolean optional;

  /**
   * Creates a field for any integer, not optional.
   */
  public IntegerField() {
    setHorizontalAlignment(RIGHT);
  }

  /**
   * Sets the accepted range.
   * 
   * @param min
   *          lowest value.
   * @param max
   *          highest value.
   */
  public void setRange(int min, int max) {
    this.min = min;
    this.max = max;
  }

  /**
   * Sets whether an empty field (value null) is valid.
   * 
   * @param optional
   *          true to allow no value.
   */
  public void setOptional(boolean optional) {
    this.optional = optional;
  }

  @Override
  protected boolean isAcceptable(String text) {
    return text.matches(min < 0 ? "-?[0-9]*" : "[0-9]*");
  }

  @Override
  protected Object parse(String text) throws ParseException {
    if (text.isEmpty()) {
      if (optional) {
        return null;
      }
      throw new ParseException(text, 0);
    }
    return Integer.valueOf((int) parseLong(text, min, max));
  }

  @Override
  protected Object convert(Object value) {
    return toInteger(value);
  }
}
