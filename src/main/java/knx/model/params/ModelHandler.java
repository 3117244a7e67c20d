/*
 * SAX handler that builds the parameter model directly into its ModelLoader's package-private
 * fields while the XML is read. startElement creates sections, parameters, options and objects and
 * stores them as the loader's current section, parameter and option, so nested elements attach to
 * whatever is open. endElement clears those pointers again. Insertable references are only
 * collected during the parse and are linked when the closing model element arrives, once every
 * section is known. Warnings and errors are rethrown, so any schema problem stops the parse.
 */
package knx.model.params;

import expression.Constant;
import core.FeatureFlags;
import tree.SizeType;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class ModelHandler extends DefaultHandler {
  private ModelLoader loader;

  ModelHandler(final ModelLoader loader) {
    super();
    this.loader = loader;
  }

  @Override
  public final void startElement(final String uri, final String localName, final String qName, final Attributes attrs)
      throws SAXException {

    if (qName.equals("parameter-types")) {
      // The package applies to every later parameter-type element. For example, package "a.b" with
      // class "Foo" registers "a.b.Foo"; without a package the class name is used as given.
      loader.defaultPackage = attrs.getValue("package");
    }

    if (qName.equals("parameter-type")) {
      final String className = attrs.getValue("class");
      String qualifiedName = loader.defaultPackage != null ? loader.defaultPackage + "." + className : className;
      loader.typeRegistry.registerType(attrs.getValue("name"), qualifiedName);

    } else if (qName.equals("section")) {
      // Both counters restart per section: objectCount orders the section's objects, and
      // paramCounter numbers its parameters that have no id.
      loader.objectCount = 0;
      loader.paramCounter = 0;
      loader.currentSection = new Section(attrs.getValue("type"), loader);
      loader.currentSection.setId(attrs.getValue("id"));
      loader.currentSection.setInsertable(Boolean.parseBoolean(attrs.getValue("insertable")));
      // Sections are keyed by their type, not their id, and getSection looks them up the same way.
      // A second section of the same type replaces the first.
      loader.sectionsById.put(loader.currentSection.getType(), loader.currentSection);

    } else if (qName.equals("section-ref")) {
      String expression;
      String feature;

      // skip the section ref when its global feature flag is off
      if ((expression = attrs.getValue("if")) != null && expression.startsWith("@global:")) {
        // Strips the 8-character "@global:" prefix, so "@global:foo" checks flag "foo". A missing
        // if, or any other expression, always keeps the reference.
        feature = expression.substring(8);
        if (!FeatureFlags.isEnabled(feature)) {
          return;
        }
      }

      // Requires an enclosing section element, because currentSection is the only target.
      loader.currentSection.addSectionRef(attrs.getValue("type"));

    } else if (qName.equals("insertable")) {
      InsertableRef ref = new InsertableRef();
      ref.type = attrs.getValue("type");
      ref.condition = loader.expressionParser.parse(attrs.getValue("if"));
      // Keyed by the declaring section, so a second insertable in the same section replaces the
      // first.
      loader.insertables.put(loader.currentSection, ref);

    } else if (qName.equals("parameter")) {

      final String type = attrs.getValue("type");
      // Types come only from earlier parameter-type elements, so these must appear before any
      // parameter that uses them.
      if (!loader.typeRegistry.isRegistered(type)) {
        throw new SAXException("Invalid parameter type " + type);
      }

      final String paramId = attrs.getValue("id");
      // A parameter without an id gets a synthetic one, "$0$", "$1$" and so on within the section.
      // nameHidden then keeps getName from showing that id.
      loader.currentParameter = loader.currentSection.addParameter((paramId != null ? paramId
          : "$" + loader.paramCounter++ + "$"));
      loader.currentParameter.setNameHidden(paramId == null);
      loader.currentParameter.setType(type);
      loader.currentParameter.setName(attrs.getValue("text"));
      loader.currentParameter.setInfo(attrs.getValue("info"));
      loader.currentParameter.setReadonlyCondition(loader.expressionParser.parse(attrs.getValue("readonly")));
      loader.currentParameter.setMin(parseOptionalDouble(attrs, "min"));
      loader.currentParameter.setMax(parseOptionalDouble(attrs, "max"));
      // Boolean.parseBoolean yields true only for "true", ignoring case. An absent attribute gives
      // false.
      loader.currentParameter.setOptional(Boolean.parseBoolean(attrs.getValue("optional")));
      loader.currentParameter.setFixedScale(Boolean.parseBoolean(attrs.getValue("fixedScale")));
      loader.currentParameter.setValueCondition(loader.expressionParser.parse(attrs.getValue("value")));
      loader.currentParameter.setIfCondition(loader.expressionParser.parse(attrs.getValue("if")));
      loader.currentParameter.setTrigger(attrs.getValue("trigger"));
      loader.currentParameter.setFilter(attrs.getValue("filter"));
      loader.currentParameter.setDefaultImage(attrs.getValue("defaultImage"));
      loader.currentParameter.setIconset(attrs.getValue("iconset"));
      loader.currentParameter.setOptionsCondition(loader.expressionParser.parse(attrs.getValue("options")));
      loader.currentParameter.setFormat(attrs.getValue("format"));

    } else if (qName.equals("option")) {
      loader.currentOption = new Option(attrs.getValue("value"));
      loader.currentOption.setLabel(attrs.getValue("text"));
      loader.currentOption.setCondition(loader.expressionParser.parse(attrs.getValue("if")));
      loader.currentOption.setDefault(Boolean.parseBoolean(attrs.getValue("default")));
      // Requires an enclosing parameter. Options are keyed by value, so a repeated value replaces
      // the earlier option.
      loader.currentParameter.addOption(loader.currentOption);

    } else if (qName.equals("object")) {
      final ObjectSection objectSection = new ObjectSection("entityType.obj", loader);
      objectSection.setId(attrs.getValue("id"));
      objectSection.setSizeType(SizeType.parse(attrs.getValue("size")));
      objectSection.setDefaultFlags(attrs.getValue("defaultFlags"));
      // Numbers objects in document order within the current section, starting at 0.
      objectSection.setOrder(loader.objectCount++);

      // common object parameters

      Parameter param;

      // Every object gets this fixed parameter set. The size parameter's value is a constant
      // holding the parsed size type, and the other parameters keep their id as their displayed
      // name.
      param = createParam(objectSection, "size", "bitSize");
      param.setName("generic.size");
      param.setValueCondition(new Constant(objectSection.getSizeType()));

      createParam(objectSection, "commObj.flag.s", "boolean");
      createParam(objectSection, "commObj.flag.c", "boolean");
      createParam(objectSection, "commObj.flag.r", "boolean");
      createParam(objectSection, "commObj.flag.w", "boolean");
      createParam(objectSection, "commObj.flag.t", "boolean");
      createParam(objectSection, "commObj.flag.u", "boolean");

      createParam(objectSection, "commObj.addressesHeader", "separator");

      param = createParam(objectSection, "addresses", "links");
      param.setName("*commObj.addresses.address,generic.name");

      // An object inside a parameter belongs to that parameter; otherwise it goes to the open
      // section. If neither is open, it is attached nowhere.
      if (loader.currentParameter != null) {
        loader.currentParameter.addObject(objectSection);

      } else if (loader.currentSection != null) {
        loader.currentSection.addObject(objectSection);
      }
    }
  }

  @Override
  public final void endElement(final String uri, final String localName, final String qName) {
    if (qName.equals("option")) {
      loader.currentOption = null;

    } else if (qName.equals("parameter")) {
      loader.currentParameter = null;

    } else if (qName.equals("section")) {
      loader.currentSection = null;

    } else if (qName.equals("model")) {
      // Runs at the end of the model because a referenced section may be declared after the
      // insertable that names it. ref.type must name a declared section type. That section becomes
      // insertable under the ref's condition, and the declaring section is set as its parent,
      // which is what getTemplate searches for.
      for (Iterator iter = loader.insertables.entrySet().iterator(); iter.hasNext();) {
        final Map.Entry pair = (Map.Entry) iter.next();
        InsertableRef ref = (InsertableRef) pair.getValue();
        Section parent = loader.getSection(ref.type);
        parent.setInsertable(true);
        parent.setCondition(ref.condition);
        ((Section) pair.getKey()).setParent(parent);
      }
    }
  }

  @Override
  public final void warning(final SAXParseException e) throws SAXParseException {
    // Rethrowing even warnings ends the parse; ModelLoader catches the SAXParseException and logs
    // it with its line number.
    throw e;
  }

  @Override
  public final void error(final SAXParseException e) throws SAXParseException {
    throw e;
  }

  @Override
  public final void fatalError(final SAXParseException e) throws SAXParseException {
    throw e;
  }

  /**
   * Returns null when the attribute is absent. Non-numeric text throws NumberFormatException from
   * the Double constructor.
   */
  private static Double parseOptionalDouble(final Attributes attrs, final String attrName) {
    String value;

    if ((value = attrs.getValue(attrName)) == null) {
      return null;
    }
    return new Double(value);
  }

  /**
   * Leaves the name unset, so getName falls back to the id unless a name is set afterwards.
   */
  private static Parameter createParam(final ObjectSection objectSection, final String paramId, final String type) {
    Parameter param;

    param = objectSection.addParameter(paramId);
    param.setType(type);
    return param;
  }
}
