/*
 * Holds a read-only view of a map together with a capacity number.
 */
package app.ui;

import java.util.Collections;
import java.util.Map;

/**
 * Wrapper.
 */
public final class ImmutableMapView {
  private int capacity = 10;
  private Map entries;

  public ImmutableMapView(Map entries, int capacity) {
    // The wrapped map itself stays mutable, and its changes show through this view.
    this.entries = Collections.unmodifiableMap(entries);
    this.capacity = capacity;
  }

  public final int getCapacity() {
    return capacity;
  }

  public final Map getEntries() {
    return entries;
  }
}
