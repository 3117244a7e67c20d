package app.project.tree;

/**
 * A group address read from an ETS export, as previewed before it is imported.
 */
public final class ImportedObject {
  /**
   * Address style: 3 for three-level addresses (main/middle/group), 2 for two-level ones.
   */
  public int type;

  /**
   * Row colour: when indexed, {@link #value} is the colour index; otherwise the colour is built
   * from the alpha and red channels and {@link #value}.
   */
  public boolean indexed;
  public int value;
  public int alpha;
  public int red;

  /**
   * Names of the three address levels, from main group down to group address.
   */
  public String mainName;
  public String intermediateName;
  public String groupName;

  /**
   * Address text, such as "1/2/3".
   */
  public String address;
}
