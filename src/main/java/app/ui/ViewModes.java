package app.ui;

/**
 * View modes.
 */
final class ViewModes {
  /**
   * Tree view mode.
   */
  public static final int TREE = 1;

  /**
   * List view mode.
   */
  public static final int LIST = 2;
}
