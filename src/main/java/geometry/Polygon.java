package geometry;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Hot-spot outline of a map area, as a list of vertices.
 */
public final class Polygon {
  private final List<Point> points = new ArrayList<Point>();

  /**
   * Returns the live list of vertices.
   */
  public List<Point> getPoints() {
    // Callers change the outline by editing this list.
    return points;
  }

  @Override
  public String toString() {
    // Vertices are written as "x,y" pairs separated by single spaces, e.g. "0,0 10,0 10,5"; no
    // vertices gives "".
    StringBuilder text = new StringBuilder();
    for (Point point : points) {
      if (text.length() > 0) {
        text.append(' ');
      }
      text.append(point.x).append(',').append(point.y);
    }
    return text.toString();
  }
}
