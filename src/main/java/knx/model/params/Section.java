/*
 * Models one section type: its parameters, nested objects and references to child section types,
 * plus the insertable flag, condition and parent that ModelHandler sets. Its lists are created
 * only when the first entry is added, and their getters return immutable empty lists until then.
 * The stored loader lets a section reach the model that created it.
 */
package knx.model.params;

import expression.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section of the objects described by the parsed xml file.
 */
public class Section {
  private ModelLoader loader;
  private String id;
  private String type;
  private boolean insertable;
  private Expression condition;
  private List parameters;
  private List objects;
  /**
   * Holds child section types as strings. buildTree resolves them through the loader, in order,
   * when it builds a tree.
   */
  private List sectionRefs;
  /**
   * Set only when the model element ends, to the section that declared this one as insertable.
   */
  private Section parent;
  /**
   * Set only for objects, numbering them within their section.
   */
  private int order;

  public Section(final String type, final ModelLoader loader) {
    this.type = type;
    this.loader = loader;
  }

  public final ModelLoader getLoader() {
    return loader;
  }

  public final boolean isInsertable() {
    return insertable;
  }

  public final void setInsertable(final boolean insertable) {
    this.insertable = insertable;
  }

  public final Expression getCondition() {
    return condition;
  }

  public final void setCondition(final Expression condition) {
    this.condition = condition;
  }

  public final String getType() {
    return type;
  }

  public final void setId(final String id) {
    this.id = id;
  }

  public final String getId() {
    return id;
  }

  public final void addObject(final ObjectSection newObj) {
    if (objects == null) {
      objects = new ArrayList();
    }
    objects.add(newObj);
  }

  public final List getObjects() {
    if (objects == null) {
      return Collections.emptyList();
    }
    return objects;
  }

  /**
   * Does not check for duplicate ids; the new parameter is appended after any existing ones and
   * returned for further setup.
   */
  public final Parameter addParameter(final String id) {
    if (parameters == null) {
      parameters = new ArrayList();
    }
    final Parameter param = new Parameter(id);
    parameters.add(param);
    return param;
  }

  public final List getParameters() {
    if (parameters == null) {
      return Collections.emptyList();
    }
    return parameters;
  }

  public final void addSectionRef(final String sectionId) {
    if (sectionRefs == null) {
      sectionRefs = new ArrayList();
    }
    sectionRefs.add(sectionId);
  }

  public final List getSectionRefs() {
    if (sectionRefs == null) {
      return Collections.emptyList();
    }
    return sectionRefs;
  }

  /**
   * The parent section of this instance, if any.
   */
  public final Section getParent() {
    return parent;
  }

  public final void setParent(final Section parent) {
    this.parent = parent;
  }

  public final int getOrder() {
    return order;
  }

  public final void setOrder(final int order) {
    this.order = order;
  }
}
