package app.project.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.jalrerio.knxview.config.model.params.ParamItem;

/**
 * Project properties (the lists that parameters offer as options, the platform, the features)
 * and the parameters that depend on them. A parameter bound to a property is told through
 * {@link ParamItem#onChange} whenever the property is set or changes in place.
 */
final class PropertyStore {
  private final PropertyStore parent;
  private final Map values = new HashMap();
  // property name -> (parameter -> keys it was bound with); parameters of removed nodes drop out
  private final Map bindings = new HashMap();

  PropertyStore(PropertyStore parent) {
    this.parent = parent;
  }

  public void clear() {
    values.clear();
    bindings.clear();
  }

  public void put(String name, Object value) {
    values.put(name, value);
    notifyChanged(name);
  }

  /**
   * Binds a parameter to a property; the key is handed back to it on every change.
   */
  public void put(String name, ParamItem param, String key) {
    Map params = (Map) bindings.get(name);
    if (params == null) {
      params = new WeakHashMap();
      bindings.put(name, params);
    }
    Set keys = (Set) params.get(param);
    if (keys == null) {
      keys = new LinkedHashSet();
      params.put(param, keys);
    }
    keys.add(key);
  }

  public Object get(String name) {
    if (!values.containsKey(name) && parent != null) {
      return parent.get(name);
    }
    return values.get(name);
  }

  public void notifyChanged(String name) {
    Map params = (Map) bindings.get(name);
    if (params == null) {
      return;
    }
    // copied: a parameter may bind again while it is told
    List entries = new ArrayList(params.entrySet());
    for (int i = 0; i < entries.size(); i++) {
      Map.Entry entry = (Map.Entry) entries.get(i);
      List keys = new ArrayList((Set) entry.getValue());
      for (int j = 0; j < keys.size(); j++) {
        ((ParamItem) entry.getKey()).onChange(null, name, (String) keys.get(j));
      }
    }
  }
}
