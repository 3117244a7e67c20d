/*
 * Section subtype that ModelHandler creates for each object element, adding the size type and
 * default flags read from that element's attributes. ModelHandler also uses the size type as the
 * constant value of the object's size parameter.
 */
package knx.model.params;

import tree.SizeType;

public final class ObjectSection extends Section {

  /**
   * Size type of this object.
   */
  private SizeType sizeType;
  private String defaultFlags;

  public ObjectSection(final String type, final ModelLoader loader) {
    super(type, loader);
  }

  public final SizeType getSizeType() {
    return sizeType;
  }

  public final void setSizeType(final SizeType sizeType) {
    this.sizeType = sizeType;
  }

  public final String getDefaultFlags() {
    return defaultFlags;
  }

  public final void setDefaultFlags(final String defaultFlags) {
    this.defaultFlags = defaultFlags;
  }

}
