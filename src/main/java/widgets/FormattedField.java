package widgets;

import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * Text editor whose value must match a pattern and have a length within
 * bounds; also used for phone numbers. Value String.
 */
public class FormattedField extends ValueField {
  /**
   * Lowest number of characters of a valid value.
   */
  private final int minLength;

  /**
   * Highest number of characters.
   */
  private final int maxLength;

  /**
   * Pattern a valid value matches as a whole.
   */
  private final Pattern format;

  /**
   * Pattern every text typed must match (null: any text).
   */
  private final Pattern typed;

  /**
   * Creates a field for text matching a regular expression.
   * 
   * @param minLength
   *          lowest number of characters.
   * @param maxLength
   *          highest number of characters.
   * @param regexFormat
   *          regular expression a valid value matches.
   */
  public FormattedField(int minLength, int maxLength, String regexFormat) {
    this.minLength = minLength;
    this.maxLength = maxLength;
    this.format = Pattern.compile(regexFormat);
    this.typed = null;
  }

  /**
   * Creates a field for a phone number: digits, with a leading '+' only when
   * plus is true.
   * 
   * @param optional
   *          whether an empty number is valid.
   * @param plus
   *          whether a leading '+' is allowed.
   * @param max
   *          highest number of characters.
   */
  public FormattedField(boolean optional, boolean plus, int max) {
    this.minLength = optional ? 0 : 1;
    this.maxLength = max;
    this.typed = Pattern.compile(plus ? "\\+?[0-9]*" : "[0-9]*");
    this.format = Pattern.compile(plus ? "(\\+?[0-9]+)?" : "[0-9]*");
  }

  @Override
  protected boolean isAcceptable(String text) {
    return text.length() <= maxLength && (typed == null || typed.matcher(text).matches());
  }

  @Override
  protected Object parse(String text) throws ParseException {
    if (text.length() < minLength || text.length() > maxLength || !format.matcher(text).matches()) {
      throw new ParseException(text, 0);
    }
    return text;
  }
}
