package app.project.collection;

/**
 * Collection of project items that can be iterated.
 */
public interface ItemCollection extends Iterable {
}
