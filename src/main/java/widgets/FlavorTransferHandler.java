package widgets;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import app.desktop.ClipboardTransferable;

/**
 * Transfer handler dragging one object under one flavor. Subclasses name the
 * object to drag and decide what they accept on a drop.
 */
public abstract class FlavorTransferHandler extends TransferHandler {
  /**
   * Flavor the dragged object is offered under.
   */
  private final DataFlavor exportFlavor;

  /**
   * Creates the handler.
   * 
   * @param exportFlavor
   *          flavor the dragged object is offered under.
   */
  protected FlavorTransferHandler(DataFlavor exportFlavor) {
    this.exportFlavor = exportFlavor;
  }

  /**
   * Returns the object to drag.
   * 
   * @return the object, or null when nothing may be dragged.
   */
  protected abstract Object getDragSource();

  /**
   * Objects are moved.
   */
  @Override
  public int getSourceActions(JComponent c) {
    // Only MOVE is offered; copy gestures start no drag.
    return MOVE;
  }

  /**
   * Offers the drag source under the export flavor.
   * 
   * @return the transferable, or null when nothing may be dragged.
   */
  @Override
  protected Transferable createTransferable(JComponent c) {
    Object source = getDragSource();
    // Returning null gives Swing nothing to transfer, so no drag starts.
    return source == null ? null : new ClipboardTransferable(source, exportFlavor);
  }
}
