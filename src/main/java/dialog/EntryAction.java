/*
 * Icon-only action that, when fired, stores the entry's key as the owner's selectedKey and then
 * calls finish, so the selection is set before finish runs. The entry's key must be a String.
 */
package dialog;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class EntryAction extends AbstractAction
{
    private EntryDialog owner;
    private Map.Entry entry;

    //--------------------------------------------------------------------------------

    EntryAction( EntryDialog owner, String key, Icon icon, Map.Entry entry )
    {
        super( null, icon );
        this.owner = owner;
        this.entry = entry;
    }


    public final void actionPerformed( ActionEvent e )
    {
        owner.selectedKey = (String) entry.getKey();
        owner.finish();
    }
}
