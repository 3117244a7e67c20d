/*
 * Adapts an ItemCollection to Iterable by delegating iterator() to it, so it can drive a for-each
 * loop.
 */
package app.project.xml;

import java.util.Iterator;

import app.project.collection.ItemCollection;

final class WrappedIterable implements Iterable {
  WrappedIterable(final ItemCollection source) {
    this.source = source;
  }

  public final Iterator iterator() {
    return source.iterator();
  }

  private final ItemCollection source;
}
