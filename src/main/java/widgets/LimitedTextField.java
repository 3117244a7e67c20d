package widgets;

/**
 * Free text editor holding at most a given number of characters. Value String.
 */
public class LimitedTextField extends ValueField {
  /**
   * Highest number of characters.
   */
  private final int maxLength;

  /**
   * Creates the field.
   * 
   * @param maxLength
   *          highest number of characters.
   */
  public LimitedTextField(int maxLength) {
    this.maxLength = maxLength;
  }

  @Override
  protected boolean isAcceptable(String text) {
    return text.length() <= maxLength;
  }
}
