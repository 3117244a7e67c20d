package widgets;

import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Typed value editor.
 * <p>
 * The text is checked at two levels. Each edit must leave a text that
 * {@link #isAcceptable(String)} allows (for example no letters in a number),
 * otherwise it is refused with the look and feel's error feedback. A text
 * that {@link #parse(String)} turns into a value is committed at once, so
 * {@link #getValue()} follows the valid text typed so far and the "value"
 * property change is fired. A text that is acceptable but not valid (such as
 * "-" in a number field) is reverted to the last value when the field loses
 * the focus.
 * <p>
 * Without overrides the value is the text as a String.
 */
public abstract class ValueField extends JFormattedTextField {
  /**
   * Creates the field with its formatter.
   */
  protected ValueField() {
    setFocusLostBehavior(COMMIT_OR_REVERT);
    setFormatterFactory(new DefaultFormatterFactory(new ValueFormatter()));
  }

  /**
   * Sets the value shown, after converting it with {@link #convert(Object)}.
   * 
   * @param value
   *          new value, null for none.
   */
  @Override
  public void setValue(Object value) {
    super.setValue(convert(value));
  }

  /**
   * Tells whether the text may be typed at all.
   * 
   * @param text
   *          the whole text after the edit.
   * @return true if the edit is allowed.
   */
  protected boolean isAcceptable(String text) {
    return true;
  }

  /**
   * Turns a text into a value.
   * 
   * @param text
   *          the whole text.
   * @return the value.
   * @throws ParseException
   *           if the text is not a valid value.
   */
  protected Object parse(String text) throws ParseException {
    return text;
  }

  /**
   * Turns a value into the text shown.
   * 
   * @param value
   *          the value, never null.
   * @return the text.
   */
  protected String format(Object value) {
    return value.toString();
  }

  /**
   * Converts a value given by the program into the type this field keeps.
   * 
   * @param value
   *          the value, may be null.
   * @return the converted value, or null.
   */
  protected Object convert(Object value) {
    return value == null ? null : value.toString();
  }

  /**
   * Parses a whole number within bounds.
   * 
   * @param text
   *          text to parse.
   * @param min
   *          lowest value.
   * @param max
   *          highest value.
   * @return the number.
   * @throws ParseException
   *           if the text is not a number within the bounds.
   */
  static long parseLong(String text, long min, long max) throws ParseException {
    long number;
    try {
      number = Long.parseLong(text);
    } catch (NumberFormatException e) {
      throw new ParseException(text, 0);
    }
    if (number < min || number > max) {
      throw new ParseException(text, 0);
    }
    return number;
  }

  /**
   * Converts a Number or a String holding a number to an Integer.
   * 
   * @param value
   *          value to convert.
   * @return the Integer, or null if the value is no number.
   */
  static Integer toInteger(Object value) {
    if (value instanceof Number) {
      return Integer.valueOf(((Number) value).intValue());
    }
    if (value != null) {
      try {
        return Integer.valueOf(new BigDecimal(value.toString().trim()).intValue());
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Formatter calling the field's parse and format, committing each valid
   * edit.
   */
  private final class ValueFormatter extends DefaultFormatter {
    /**
     * Filter refusing edits the field does not accept.
     */
    private DocumentFilter filter;

    ValueFormatter() {
      setOverwriteMode(false);
      setCommitsOnValidEdit(true);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
      return parse(text == null ? "" : text);
    }

    @Override
    public String valueToString(Object value) {
      return value == null ? "" : format(value);
    }

    @Override
    protected DocumentFilter getDocumentFilter() {
      if (filter == null) {
        filter = new AcceptFilter(super.getDocumentFilter());
      }
      return filter;
    }
  }

  /**
   * Document filter checking the text an edit would leave, then passing the
   * edit to the formatter's own filter (which commits valid values).
   */
  private final class AcceptFilter extends DocumentFilter {
    /**
     * Formatter's filter.
     */
    private final DocumentFilter next;

    AcceptFilter(DocumentFilter next) {
      this.next = next;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
        throws BadLocationException {
      if (accepts(fb, offset, 0, text)) {
        next.insertString(fb, offset, text, attrs);
      }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
      if (accepts(fb, offset, length, null)) {
        next.remove(fb, offset, length);
      }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException {
      if (accepts(fb, offset, length, text)) {
        next.replace(fb, offset, length, text, attrs);
      }
    }

    /**
     * Checks the text left by replacing length characters at offset.
     */
    private boolean accepts(FilterBypass fb, int offset, int length, String text)
        throws BadLocationException {
      Document doc = fb.getDocument();
      String old = doc.getText(0, doc.getLength());
      String result = old.substring(0, offset) + (text == null ? "" : text)
          + old.substring(offset + length);
      if (isAcceptable(result)) {
        return true;
      }
      UIManager.getLookAndFeel().provideErrorFeedback(ValueField.this);
      return false;
    }
  }
}
