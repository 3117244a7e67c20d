/*
 * Contract for a single-slot key/value store: set replaces the pair, clear empties it, and
 * hasValue tests whether it is present.
 */
package clipboard;

public interface ConfigStore
{
    String getKey();
    String getValue();

    void set( String key, String value );
    void clear();

    boolean hasValue();
}
