package knx.model.params;

import com.jalrerio.knxview.config.model.params.PropertyStore;
import com.jalrerio.knxview.config.model.params.ParamItem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import app.project.tree.ConfigTreeNode;
import expression.ExpressionParser;

import logging.Log;

import org.xml.sax.SAXParseException;

/**
 * Loads the parameter model from an XML resource and provides access to its sections.
 */
public class ModelLoader {

  /**
   * Result sections by type.
   */
  Map sectionsById = new LinkedHashMap();
  /**
   * Maps each section to its InsertableRef until the model element ends; insertion order is kept.
   */
  Map insertables = new LinkedHashMap();

  private Map behaviors;

  /**
   * Counts the number of objects in the current section. Is reset for each section
   * to allow ordering of the objects.
   */
  int objectCount;

  /**
   * Numbers generated ids for parameters without an id; reset per section.
   */
  int paramCounter;

  /**
   * Section currently being processed.
   */
  Section currentSection = null;

  /**
   * Parameter currently being processed.
   */
  Parameter currentParameter = null;

  /**
   * Option currently being processed.
   */
  Option currentOption = null;

  PropertyStore typeRegistry;
  /**
   * Set by the parameter-types element; when null, class names must already be fully qualified.
   */
  String defaultPackage;
  ExpressionParser expressionParser = new ExpressionParser();
  private HashMap filters = new HashMap();

  /**
   * Creates a new instance of this model loader, parsing the model from the given resource
   * name, which has to be available in the classpath.
   */
  public ModelLoader(final String xmlResourceFileName) {
    // The name is resolved relative to this class's package unless it starts with "/". A missing
    // resource yields a null stream, which makes parsing fail with a RuntimeException.
    this(ModelLoader.class.getResourceAsStream(xmlResourceFileName));
  }

  /**
   * Creates a new instance of this model loader, parsing the model from the contents
   * of the given input stream.
   *
   */
  private ModelLoader(final InputStream input) {
    behaviors = new HashMap();
    typeRegistry = new PropertyStore();

    try {
      final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // The schema is read from model.xsd next to this class, and every document is validated
      // against it.
      final Schema schema = factory.newSchema(ModelLoader.class.getResource("model.xsd"));

      final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      parserFactory.setNamespaceAware(true);
      // external entities are not resolved
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parserFactory.setSchema(schema);

      final SAXParser parser = parserFactory.newSAXParser();
      parser.parse(input, new ModelHandler(this));

    } catch (final SAXParseException e) {
      // Parse errors are only logged with their line number, leaving the model partly loaded; any
      // other failure is rethrown unchecked.
      Log.error(e.getLineNumber() + ":" + e.toString());
    } catch (final Exception e) {
      throw new RuntimeException(e);

    } finally {
      // The stream is always closed here, and close failures are ignored.
      if (input != null) {
        try {
          input.close();
        } catch (final Exception  e) {
          // nothing to do
        }
      }
    }
  }

  /**
   * Builds an instance tree based on the content model.
   */
  private ConfigTreeNode buildTree(final Section section) {
    final ConfigTreeNode node = new ConfigTreeNode(section);
    Iterator iter = section.getSectionRefs().iterator();
    while (iter.hasNext()) {
      // Recursive; every referenced type must be a loaded section, and a cycle of references would
      // recurse without end.
      final Section child = getSection((String) iter.next());
      node.add(buildTree(child));
    }
    return node;
  }

  /**
   * Initializes a tree starting with the provided type.
   */
  public final ConfigTreeNode buildTreeById(final String sectionId) {
    return buildTree(getSection(sectionId));
  }

  /**
   * Uses the correct implementation type for the provided parameter.
   */
  public final ParamItem resolveParameter(final ConfigTreeNode parent, final Parameter def) {
    return typeRegistry.createItem(parent, def);
  }

  public final Section getSection(final String id) {
    return (Section) sectionsById.get(id);
  }

  /**
   * Returns the section whose instances can be inserted into instances of the given one, or
   * null.
   */
  public final Section getTemplate(final Section container) {
    // Returns the first match in section declaration order.
    for (Iterator iter = sectionsById.values().iterator(); iter.hasNext();) {
      final Section section = (Section) iter.next();
      if (section.getParent() == container) {
        return section;
      }
    }
    return null;
  }

  /**
   * Adds a parameter behavior to this parsed model.
   *
   * @param name Behavior name
   * @param behavior Behavior
   */
  public final void putBehavior(final String name, final Behavior behavior) {
    this.behaviors.put(name, behavior);
  }

  /**
   * Calls the behavior registered under the provided name, if enabled, using the provided source.
   */
  public final void notifyBehavior(final String behaviorName, final ParamItem sender) {
    final Behavior behavior;
    // A null name means no behavior; unknown names are ignored.
    if (behaviorName == null) {
      return;
    }
    behavior = (Behavior) behaviors.get(behaviorName);
    if (behavior != null && behavior.isEnabled()) {
      behavior.apply(sender);
    }
  }

  /**
   * Adds the provided filter implementation to the configuration
   *
   * @param name Unique name of the filter
   * @param filter Filter implementation
   */
  public final void putFilter(final String name, final ParameterFilter filter) {
    // A later filter with the same name replaces the earlier one.
    filters.put(name, filter);
  }

  /**
   * Returns the filter with the given name.
   */
  public final ParameterFilter getFilter(final String filterName) {
    if (filterName == null) {
      return null;
    }
    return (ParameterFilter) filters.get(filterName);
  }

}
