package widgets;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.border.LineBorder;

/**
 * Editor of a KNX telegram value, typed by the datapoint type.
 * <p>
 * Values: Integer for DPT1 (0..1), DPT2 (0..3) and DPT3 (-7..7); String for
 * DPT4 (one character) and DPT16 (at most 14 characters); Date for DPT10
 * (HH:mm:ss) and DPT11 (dd/MM/yyyy); otherwise a Number.
 * <p>
 * The scale code ({@link #getScaleCode()}, also set by
 * {@link #setEditorType(int)}) tells the project writer and reader how a
 * number is sent: 8 = percentage, Integer 0..100 sent as 0..255; 10 = angle,
 * Integer 0..360 sent as 0..255; 0 = Integer 0..255 sent as it is; -1 (and
 * any other code) = a decimal number (Double) sent as it is. DPT5 takes 8, 10
 * or 0 from its format "100", "360" or "255"; with no such format it takes 0
 * when the scale is fixed and -1 when it is free. Other datapoint types take
 * -1, and their numbers are Doubles within the type's range (whole numbers
 * only for the integer types).
 */
public class TelegramField extends ValueField {
  /**
   * Kind of value: Integer.
   */
  private static final int INTEGER = 0;

  /**
   * Kind of value: whole number kept as a Double.
   */
  private static final int WHOLE = 1;

  /**
   * Kind of value: decimal number kept as a Double.
   */
  private static final int DECIMAL = 2;

  /**
   * Kind of value: time of day (Date).
   */
  private static final int TIME = 3;

  /**
   * Kind of value: date (Date).
   */
  private static final int DATE = 4;

  /**
   * Kind of value: String.
   */
  private static final int TEXT = 5;

  /**
   * Whether the field stands alone in a panel (true) or sits in a table cell.
   */
  private final boolean decorated;

  /**
   * Whether a DPT5 value without a limiting format is a raw 0..255 byte.
   */
  private final boolean fixedScale;

  /**
   * Whether an empty field (value null) is valid.
   */
  private final boolean optional;

  /**
   * Current kind of value.
   */
  private int kind = DECIMAL;

  /**
   * Lowest number accepted.
   */
  private double min = -Double.MAX_VALUE;

  /**
   * Highest number accepted.
   */
  private double max = Double.MAX_VALUE;

  /**
   * Highest number of characters of a text value.
   */
  private int maxLength;

  /**
   * Scale code.
   */
  private int code = -1;

  /**
   * Time format (DPT10).
   */
  private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  /**
   * Date format (DPT11).
   */
  private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

  /**
   * Value last given to {@link #setValue(Object)}, before conversion.
   */
  private Object source;

  /**
   * The conversion of source, while no edit has replaced it.
   */
  private Object converted;

  /**
   * Creates a field whose value is not optional.
   * 
   * @param decorated
   *          true for a field standing in a panel, false in a table cell.
   * @param fixedScale
   *          whether a DPT5 value without a limiting format is a 0..255 byte.
   */
  public TelegramField(boolean decorated, boolean fixedScale) {
    this(decorated, fixedScale, false);
  }

  /**
   * Creates a field.
   * 
   * @param decorated
   *          true for a field standing in a panel (it shows the accepted
   *          input as a tool tip), false in a table cell (a plain line
   *          border).
   * @param fixedScale
   *          whether a DPT5 value without a limiting format is a 0..255 byte.
   * @param optional
   *          whether an empty field (value null) is valid.
   */
  public TelegramField(boolean decorated, boolean fixedScale, boolean optional) {
    this.decorated = decorated;
    this.fixedScale = fixedScale;
    this.optional = optional;
    if (!decorated) {
      setBorder(new LineBorder(Color.black));
    }
  }

  /**
   * Selects the datapoint type and format; the value is converted to it.
   * 
   * @param dpt
   *          "DPT1" .. "DPT16".
   * @param format
   *          "100", "360", "255", "free" or null.
   */
  public void setDpt(String dpt, String format) {
    // Reset first so that every type except DPT5 ends with the plain decimal code -1. Only the
    // DPT5 branch overwrites it, through scale.
    code = -1;
    // A null type falls through to the default: a free decimal number with no bounds.
    switch (dpt == null ? "" : dpt) {
      case "DPT1":
        use(INTEGER, 0, 1);
        break;
      case "DPT2":
        use(INTEGER, 0, 3);
        break;
      case "DPT3":
        use(INTEGER, -7, 7);
        break;
      case "DPT4":
        useText(1);
        break;
      case "DPT5":
        if ("100".equals(format)) {
          scale(8);
        } else if ("360".equals(format)) {
          scale(10);
        } else {
          // The format "255" or a fixed scale gives the raw byte code 0. Any other format on a
          // free scale gives -1.
          scale("255".equals(format) || fixedScale ? 0 : -1);
        }
        break;
      case "DPT6":
        use(WHOLE, -128, 127);
        break;
      case "DPT7":
        use(WHOLE, 0, 65535);
        break;
      case "DPT8":
        use(WHOLE, -32768, 32767);
        break;
      case "DPT9":
        use(DECIMAL, -671088.64, 670760.96);
        break;
      case "DPT10":
        use(TIME, 0, 0);
        break;
      case "DPT11":
        use(DATE, 0, 0);
        break;
      case "DPT12":
        // The upper bound is above the int range, so this type must stay WHOLE (a long kept as a
        // Double), never INTEGER.
        use(WHOLE, 0, 4294967295.0);
        break;
      case "DPT13":
        use(WHOLE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        break;
      case "DPT16":
        useText(14);
        break;
      default:
        use(DECIMAL, -Double.MAX_VALUE, Double.MAX_VALUE);
        break;
    }
    // Reconverts the current value to the new kind and range, and updates the tool tip.
    refresh();
  }

  /**
   * Sets the scale code directly (scene rows); the value is converted to it.
   * 
   * @param code
   *          scale code, as {@link #getScaleCode()}.
   */
  public void setEditorType(int code) {
    scale(code);
    refresh();
  }

  /**
   * Returns the scale code used by the project writer and reader.
   * 
   * @return 8 percentage, 10 angle, 0 raw byte, -1 (or other) plain decimal.
   */
  public int getScaleCode() {
    return code;
  }

  @Override
  public void setValue(Object value) {
    // Recorded after the superclass has stored the value. refresh then compares getValue() with
    // converted by identity to tell an unedited value from an edit.
    super.setValue(value);
    source = value;
    converted = getValue();
  }

  /**
   * Selects the kind of value for a scale code.
   */
  private void scale(int scaleCode) {
    // The code is set before use() so that describe() sees it when picking the unit.
    code = scaleCode;
    switch (scaleCode) {
      case 8:
        use(INTEGER, 0, 100);
        break;
      case 10:
        use(INTEGER, 0, 360);
        break;
      case 0:
        use(INTEGER, 0, 255);
        break;
      default:
        use(DECIMAL, -Double.MAX_VALUE, Double.MAX_VALUE);
        break;
    }
  }

  /**
   * Selects a kind of value with its range.
   */
  private void use(int newKind, double low, double high) {
    kind = newKind;
    min = low;
    max = high;
  }

  /**
   * Selects text values of at most length characters.
   */
  private void useText(int length) {
    // use() sets the range to 0..0. The length limit is what applies to text.
    use(TEXT, 0, 0);
    maxLength = length;
  }

  /**
   * Converts the value to the current kind (from the value last given, unless
   * the user has edited it since) and updates the tool tip. An empty field
   * is left alone, so no empty value reaches the parameter before its own.
   */
  private void refresh() {
    Object value = getValue();
    // A field that is empty and was never given a value stays empty.
    if (value != null || source != null) {
      // An unedited value is rebuilt from the original, so nothing is lost across type changes.
      // For example, 2.5 shows as 2 under a WHOLE type and comes back as 2.5 under DECIMAL.
      setValue(value == converted ? source : value);
    }
    if (decorated) {
      setToolTipText(describe());
    }
  }

  /**
   * Describes the accepted input, or null when there is nothing to say.
   */
  private String describe() {
    switch (kind) {
      case TIME:
        return "HH:mm:ss";
      case DATE:
        return "dd/MM/yyyy";
      case TEXT:
        return null;
      default:
        // An unbounded decimal has no useful range to show, so it gets no tool tip.
        if (max == Double.MAX_VALUE) {
          return null;
        }
        // Only the percentage (8) and angle (10) codes carry a unit.
        String unit = code == 8 ? " %" : code == 10 ? " \u00b0" : "";
        return plain(min) + " .. " + plain(max) + unit;
    }
  }

  /**
   * Writes a number without exponent or needless decimals.
   */
  private static String plain(double number) {
    // BigDecimal.valueOf cannot take NaN or infinity, so these keep their usual text.
    if (Double.isNaN(number) || Double.isInfinite(number)) {
      return String.valueOf(number);
    }
    // For example, 100.0 gives "100", 670760.96 stays "670760.96", and 1.0E7 gives "10000000".
    return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
  }

  @Override
  protected boolean isAcceptable(String text) {
    // A minus sign is allowed only when the range goes below zero. Text that is not yet complete,
    // such as "" or "-", passes here, and parse rejects it.
    String sign = min < 0 ? "-?" : "";
    switch (kind) {
      case INTEGER:
      case WHOLE:
        return text.matches(sign + "[0-9]*");
      case DECIMAL:
        return text.matches(sign + "[0-9]*\\.?[0-9]*");
      case TIME:
        // Allows at most the eight characters of HH:mm:ss, made of digits and colons only.
        return text.matches("[0-9:]{0,8}");
      case DATE:
        return text.matches("[0-9/]{0,10}");
      default:
        // Text kinds are limited only by length.
        return text.length() <= maxLength;
    }
  }

  @Override
  protected Object parse(String text) throws ParseException {
    // An empty field means null when optional. Only a multi-character text (DPT16) takes it as an
    // empty string. Numbers, times, dates and DPT4 reject it.
    if (text.isEmpty()) {
      if (optional) {
        return null;
      }
      if (kind == TEXT && maxLength > 1) {
        return text;
      }
      throw new ParseException(text, 0);
    }
    switch (kind) {
      case INTEGER:
        // Every range bound used with INTEGER and WHOLE is a whole number within long, so these
        // casts keep it exactly.
        return Integer.valueOf((int) parseLong(text, (long) min, (long) max));
      case WHOLE:
        return Double.valueOf(parseLong(text, (long) min, (long) max));
      case DECIMAL:
        double number;
        try {
          number = Double.parseDouble(text);
        } catch (NumberFormatException e) {
          throw new ParseException(text, 0);
        }
        if (number < min || number > max) {
          throw new ParseException(text, 0);
        }
        return Double.valueOf(number);
      case TIME:
      case DATE:
        Date date = parseDate(text);
        if (date == null) {
          throw new ParseException(text, 0);
        }
        return date;
      default:
        return text;
    }
  }

  /**
   * Parses the whole text as a time or date, or returns null.
   */
  private Date parseDate(String text) {
    DateFormat dateOrTime = kind == TIME ? timeFormat : dateFormat;
    // A strict parse rejects dates like 31/02 instead of rolling them into the next month.
    dateOrTime.setLenient(false);
    ParsePosition position = new ParsePosition(0);
    Date date = dateOrTime.parse(text, position);
    // The parse stops at the first character it cannot use. Requiring the whole text to be
    // consumed rejects trailing input such as "01/02/2020/".
    return position.getIndex() == text.length() ? date : null;
  }

  @Override
  protected String format(Object value) {
    switch (kind) {
      case TIME:
        return timeFormat.format(value);
      case DATE:
        return dateFormat.format(value);
      case WHOLE:
        // Whole numbers show without the ".0" a Double would print.
        return String.valueOf(((Number) value).longValue());
      case DECIMAL:
        return plain(((Number) value).doubleValue());
      default:
        return value.toString();
    }
  }

  @Override
  protected Object convert(Object value) {
    if (value == null) {
      return null;
    }
    switch (kind) {
      case INTEGER:
        return toInteger(value);
      case WHOLE:
      case DECIMAL:
        // a whole number keeps what the field shows of it
        if (value instanceof Number) {
          // longValue cuts toward zero, so 2.5 becomes 2.0 and -2.7 becomes -2.0.
          return Double.valueOf(kind == WHOLE ? ((Number) value).longValue() : ((Number) value).doubleValue());
        }
        try {
          // Text is parsed, then converted again as a Number so the WHOLE cut applies. Unreadable
          // text gives null.
          return convert(Double.valueOf(value.toString().trim()));
        } catch (NumberFormatException e) {
          return null;
        }
      case TIME:
      case DATE:
        if (value instanceof Date) {
          return value;
        }
        if (value instanceof Number) {
          // A number is taken as milliseconds since the epoch.
          return new Date(((Number) value).longValue());
        }
        return parseDate(value.toString().trim());
      default:
        return value.toString();
    }
  }
}
