package widgets;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.plaf.basic.BasicFormattedTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Password editor: free text shown as one '*' per character. Value String.
 */
public class PasswordField extends ValueField {
  /**
   * Character drawn for each character of the text.
   */
  private static final char ECHO = '*';

  /**
   * Creates the field.
   * 
   * @param columns
   *          visible width in characters.
   */
  public PasswordField(int columns) {
    setColumns(columns);
  }

  /**
   * Keeps the masking UI whatever the look and feel.
   */
  @Override
  public void updateUI() {
    // Called by the JComponent constructor and on every look-and-feel change. This replaces that
    // look and feel's UI, so masking is never lost.
    setUI(new MaskedUI());
  }

  /**
   * Text field UI whose view masks the text.
   */
  private static final class MaskedUI extends BasicFormattedTextFieldUI {
    @Override
    public View create(Element elem) {
      return new MaskedView(elem);
    }
  }

  /**
   * Field view drawing the echo character instead of the text.
   */
  private static final class MaskedView extends FieldView {
    MaskedView(Element elem) {
      super(elem);
    }

    @Override
    protected float drawUnselectedText(Graphics2D g, float x, float y, int start, int end) {
      Container c = getContainer();
      // When the field is disabled, the disabled text colour is used.
      g.setColor(c.isEnabled() ? c.getForeground() : ((JTextComponent) c).getDisabledTextColor());
      // One echo per character of the model, whatever the real text would measure.
      return drawEcho(g, x, y, end - start);
    }

    @Override
    protected float drawSelectedText(Graphics2D g, float x, float y, int start, int end) {
      g.setColor(((JTextComponent) getContainer()).getSelectedTextColor());
      return drawEcho(g, x, y, end - start);
    }

    /**
     * Draws count echo characters from x.
     */
    private float drawEcho(Graphics2D g, float x, float y, int count) {
      // Measured with the graphics font; positions from echoWidth match as long as that is the
      // field's font.
      float width = g.getFontMetrics().charWidth(ECHO);
      for (int i = 0; i < count; i++) {
        g.drawString(String.valueOf(ECHO), x, y);
        x += width;
      }
      return x;
    }

    /**
     * Width of the echo character in the field's font.
     */
    private int echoWidth() {
      Container c = getContainer();
      FontMetrics metrics = c.getFontMetrics(c.getFont());
      return metrics.charWidth(ECHO);
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) {
      Rectangle alloc = adjustAllocation(a).getBounds();
      // Every character counts as one echo width. With a width of 7, position 3 lies 21 pixels
      // past the start.
      alloc.x += (pos - getStartOffset()) * echoWidth();
      // One pixel wide, enough for a caret.
      alloc.width = 1;
      return alloc;
    }

    @Override
    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
      bias[0] = Position.Bias.Forward;
      Rectangle alloc = adjustAllocation(a).getBounds();
      int width = echoWidth();
      // Adding half a width rounds to the nearest character boundary. With a width of 7, a click
      // 11 pixels in gives (11 + 3) / 7 = 2. A zero width maps every click to offset 0.
      int offset = width > 0 ? ((int) fx - alloc.x + width / 2) / width : 0;
      int length = getDocument().getLength();
      // Clamped to 0..length, so clicks left of or beyond the text land on its ends.
      return getStartOffset() + Math.max(0, Math.min(offset, length));
    }

    @Override
    public float getPreferredSpan(int axis) {
      if (axis == View.X_AXIS) {
        // The width of the masked text, e.g. 8 characters at 7 pixels give 56. The height comes
        // from the normal field view.
        return echoWidth() * getDocument().getLength();
      }
      return super.getPreferredSpan(axis);
    }
  }
}
