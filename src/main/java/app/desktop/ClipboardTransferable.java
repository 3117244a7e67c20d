/*
 * Wraps one object as clipboard contents offered under a single flavor, or under no flavor at all
 * for the instance that empty() returns. The flavor array is fixed at construction, and
 * getTransferData checks the requested flavor through isDataFlavorSupported before handing out the
 * object, so the empty instance refuses every request with UnsupportedFlavorException.
 */
package app.desktop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard contents holding one object under one flavor.
 */
public final class ClipboardTransferable implements Transferable
{
    private final Object data;
    private final DataFlavor[] flavors;

    //--------------------------------------------------------------------------------

    public ClipboardTransferable( Object data, DataFlavor flavor )
    {
        this.data = data;
        this.flavors = new DataFlavor[] { flavor };
    }


    private ClipboardTransferable()
    {
        this.data = null;
        // An empty array makes isDataFlavorSupported false for every flavor, so the clipboard
        // offers nothing.
        this.flavors = new DataFlavor[0];
    }


    /** Returns contents without any flavor, used to clear the clipboard. */
    public static Transferable empty()
    {
        return new ClipboardTransferable();
    }


    public final DataFlavor[] getTransferDataFlavors()
    {
        // An array clone is returned so a caller cannot change the flavors this instance answers
        // to.
        return flavors.clone();
    }


    public final boolean isDataFlavorSupported( DataFlavor flavor )
    {
        for( DataFlavor supported : flavors )
        {
            if( supported.equals( flavor ) )
            {
                return true;
            }
        }
        return false;
    }


    public final Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
    {
        if( !isDataFlavorSupported( flavor ) )
        {
            throw new UnsupportedFlavorException( flavor );
        }
        return data;
    }
}
