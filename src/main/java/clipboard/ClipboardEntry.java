/*
 * Serializable pair of key and value that ClipboardConfigStore puts on the clipboard and reads
 * back field by field.
 */
package clipboard;

import java.io.Serializable;

class ClipboardEntry implements Serializable
{
    final String key;
    final String value;

    //--------------------------------------------------------------------------------

    ClipboardEntry( String key, String value )
    {
        this.key = key;
        this.value = value;
    }
}
