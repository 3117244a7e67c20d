/*
 * Keeps one key/value pair on the system clipboard, wrapped in a ClipboardEntry and tagged with
 * its own DataFlavor so only readers asking for that flavor find it. set places the entry and
 * records ownership. AWT calls lostOwnership when anything else replaces the contents, and clear
 * uses that flag to wipe only what this store put there.
 */
package clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import app.desktop.ClipboardTransferable;
import logging.Log;

public final class ClipboardConfigStore implements ClipboardOwner, ConfigStore
{
    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Readers and writers must share this flavor; hasValue, getKey and getValue all look the entry
     * up by it.
     */
    private DataFlavor flavor = new DataFlavor( ClipboardEntry.class, "vendorco-config Object" );

    private boolean owned;


    //--------------------------------------------------------------------------------

    public final boolean hasValue()
    {
        return clipboard.isDataFlavorAvailable( flavor );
    }


    public final String getKey()
    {
        try
        {
            // Each getter reads the clipboard afresh, so key and value can come from different
            // entries if the contents change between calls. Any failure, such as a missing flavor,
            // an I/O error or a wrong type, is logged and yields null.
            return ((ClipboardEntry) clipboard.getData( flavor )).key;
        }
        catch( Exception e )
        {
            Log.error( e );
            return null;
        }
    }


    public final String getValue()
    {
        try
        {
            return ((ClipboardEntry) clipboard.getData( flavor )).value;
        }
        catch( Exception e )
        {
            Log.error( e );
            return null;
        }
    }


    public final void set( String key, String value )
    {
        ClipboardEntry entry = new ClipboardEntry( key, value );
        ClipboardTransferable transferable = new ClipboardTransferable( entry, flavor );
        clipboard.setContents( transferable, this );
        owned = true;
    }


    public final void lostOwnership( Clipboard clipboard, Transferable transferable )
    {
        owned = false;
    }


    public final void clear()
    {
        // Skipping when not owned keeps clear from erasing data that another program has copied
        // since.
        if( owned )
        {
            clipboard.setContents( ClipboardTransferable.empty(), this );
        }
    }
}
