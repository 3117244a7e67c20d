package geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import app.project.tree.ConfigTreeNode;
import device.Platform;

/**
 * Keeps the area polygons of each map, and fits them to the display of the current platform.
 */
public final class PolygonManager {
  /**
   * Keyed by identity, so two equal but distinct nodes keep separate polygons.
   */
  private final Map<ConfigTreeNode, Collection<Polygon>> polygons =
      new IdentityHashMap<ConfigTreeNode, Collection<Polygon>>();
  private Platform platform;

  /**
   * Returns the live collection of the area polygons of a map.
   */
  public Collection<Polygon> getFor(ConfigTreeNode map) {
    Collection<Polygon> result = polygons.get(map);
    if (result == null) {
      // The empty list is stored before it is returned, so additions to it persist.
      result = new ArrayList<Polygon>();
      polygons.put(map, result);
    }
    return result;
  }

  /**
   * Sets the platform. When it cannot show the current resolution the maps are cleared, and so
   * are their polygons.
   */
  public void setPlatform(Platform newPlatform) {
    // The first platform never clears anything. After that, polygons are dropped when the new
    // platform cannot show the previous platform's resolution.
    if (platform != null && !newPlatform.supportsResolution(platform.getWidth(), platform.getHeight())) {
      polygons.clear();
    }
    platform = newPlatform;
  }

  public void clear() {
    polygons.clear();
  }
}
