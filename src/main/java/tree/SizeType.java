package tree;

/**
 * Datapoint size of a communication object, written as a token such as "1b" (one bit) or
 * "2B" (two bytes).
 */
public final class SizeType {
  private final String size;
  private final int count;

  private SizeType(String size, int count) {
    this.size = size;
    this.count = count;
  }

  /**
   * Parses a size token: a number followed by "b" for bits or "B" for bytes.
   */
  public static SizeType parse(String text) {
    if (text == null) {
      return null;
    }
    char unit = text.charAt(text.length() - 1);
    int number = Integer.parseInt(text.substring(0, text.length() - 1));
    if (unit == 'b') {
      return new SizeType(text, number);
    } else if (unit == 'B') {
      return new SizeType(text, number * 8);
    }
    throw new IllegalArgumentException("Invalid size: " + text);
  }

  /**
   * Returns the size token.
   */
  public String getSize() {
    return size;
  }

  /**
   * Returns the size in bits.
   */
  public int getCount() {
    return count;
  }

  @Override
  public String toString() {
    // Bytes are shown only for whole multiples of 8 bits: 16 gives "2 byte", 12 gives "12 bit", 0
    // gives "0 bit".
    return count < 8 || count % 8 != 0 ? count + " bit" : count / 8 + " byte";
  }
}
