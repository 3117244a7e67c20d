/*
 * Holds the pair in two plain fields for the life of the object, with no clipboard involved.
 */
package clipboard;

public class MemoryConfigStore implements ConfigStore
{
    private String key;
    private String value;


    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }


    public void set( String key, String value )
    {
        this.key = key;
        this.value = value;
    }


    public void clear()
    {
        key = null;
        value = null;
    }


    public boolean hasValue()
    {
        // Only the key decides presence: set(null, "x") leaves hasValue false while getValue still
        // returns "x".
        return key != null;
    }
}
