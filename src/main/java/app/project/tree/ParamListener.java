package app.project.tree;

/**
 * Listener of the node shown in the parameter panel.
 */
public interface ParamListener {
  /**
   * The parameters of the node, or which of them are visible, changed.
   */
  void rebuild();

  /**
   * The name of the node changed.
   */
  void refreshHeader();
}
