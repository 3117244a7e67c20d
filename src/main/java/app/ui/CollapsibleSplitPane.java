/*
 * Split pane that can hide its bottom component and later restore it, along with its divider size
 * and position. Hiding stores the component, divider size and location in fields, and showing
 * restores them.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JSplitPane;

public final class CollapsibleSplitPane extends JSplitPane {
  private int savedDividerLocation;
  private int savedDividerSize;
  private Component savedBottom;

  /**
   * Shows the bottom part of the split pane when true, hides it otherwise.
   */
  public final void setBottomVisible(boolean bottomVisible) {
    if (!bottomVisible) {
      // A non-null savedBottom means the pane is already hidden, so repeated hide calls keep the
      // first saved state.
      if (savedBottom == null) {
        int loc = getDividerLocation();
        if (loc != -1) {
          boolean vertical = (orientation == JSplitPane.VERTICAL_SPLIT);
          Dimension size = getSize();
          // -1 means no location has been set. Otherwise the location is stored as the distance
          // from the far edge, so the bottom keeps its size: a height of 500 and location 350 save
          // 150.
          loc = vertical ? (size.height - loc) : (size.width - loc);
        }
        savedDividerLocation = loc;
        savedDividerSize = getDividerSize();
        setDividerSize(0);
        savedBottom = getBottomComponent();
        setBottomComponent(null);
      }
    } else {
      if (savedBottom != null) {
        setBottomComponent(savedBottom);
        savedBottom = null;
        setDividerSize(savedDividerSize);
        int loc = savedDividerLocation;
        if (loc != -1) {
          final boolean isVertical = (orientation == JSplitPane.VERTICAL_SPLIT);
          Dimension size = getSize();
          // This is the reverse of the conversion at hide time: if the pane has grown to a height
          // of 600, the saved 150 places the divider at 450.
          loc = isVertical ? (size.height - loc) : (size.width - loc);
          setDividerLocation(loc);
        }
      }
    }
  }
}
