/*
 * Shows a text prompt over the About dialog and hands the answer to AboutDialog.applyFeatureArg.
 * Cancelling returns null and changes nothing. A blank answer is also ignored, because
 * applyFeatureArg returns false for it.
 */
package dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import i18n.Messages;

final class FeatureAction extends AbstractAction
{
    private AboutDialog dialog;

    //--------------------------------------------------------------------------------

    FeatureAction( AboutDialog dialog )
    {
        super();
        this.dialog = dialog;
    }


    public final void actionPerformed( ActionEvent e )
    {
        String arg = JOptionPane.showInputDialog( dialog, Messages.get( "aboutDialog.featureName" ), Messages.get( "aboutDialog.features" ), JOptionPane.QUESTION_MESSAGE );
        if( arg != null )
        {
            AboutDialog.applyFeatureArg( arg );
        }
    }
}
