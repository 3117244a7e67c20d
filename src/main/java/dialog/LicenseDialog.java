/*
 * Asks for an activation key while showing the read-only system id and an HTML explanation whose
 * links open the activation page for that id. The components sit directly on the root pane in one
 * form column, with Accept and Cancel wired to the base dialog's actions. getActivationKey returns
 * the typed key in normalized form.
 */
package dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

import i18n.Messages;
import util.StringUtils;

public final class LicenseDialog extends BaseDialog
{
    private JTextField systemIdField;
    private JTextField activationKeyField;
    private JButton acceptButton;
    private JButton cancelButton;


    //--------------------------------------------------------------------------------

    public LicenseDialog( JFrame parentFrame, String systemId )
    {
        super( parentFrame, Messages.get( "license.title" ) );

        systemIdField = new JTextField( systemId );
        systemIdField.setEditable( false );

        activationKeyField = new JTextField();

        // The components occupy odd rows 1, 3, 5, 7 and 9. The even rows are fixed gaps of 10, 1,
        // 6, 1 and 3 dlu between the text, labels and fields.
        FormLayout labelsLayout = new FormLayout( "fill:pref:grow", "pref, 10dlu, pref, 1dlu, pref, 6dlu, pref, 1dlu, pref, 3dlu" );
        CellConstraints labelsConstraints = new CellConstraints();

        {
            JPanel labelsPanel = new JPanel( labelsLayout );

            JEditorPane textPane = StringUtils.createHtmlPane( Messages.get( "license.text" ) );
            // systemId is passed in as the serial that the listener appends to the activation URL.
            textPane.addHyperlinkListener( new ActivationLinkListener( this, systemId ) );

            labelsPanel.add( textPane, labelsConstraints.xy( 1, 1 ) );

            labelsPanel.add( new JLabel( Messages.get( "license.systemId" ) ), labelsConstraints.xy( 1, 3 ) );
            labelsPanel.add( systemIdField, labelsConstraints.xy( 1, 5 ) );
            labelsPanel.add( new JLabel( Messages.get( "license.activationKey" ) ), labelsConstraints.xy( 1, 7 ) );
            labelsPanel.add( activationKeyField, labelsConstraints.xy( 1, 9 ) );

            acceptButton = new JButton( Messages.get( "dialog.accept" ) );
            acceptButton.addActionListener( this.okAction );

            cancelButton = new JButton( Messages.get( "dialog.cancel" ) );
            cancelButton.addActionListener( this.cancelAction );

            JPanel buttonBar = ButtonBarFactory.buildCenteredBar( acceptButton, cancelButton );

            JRootPane rootPane = this.getRootPane();
            rootPane.setLayout( new BorderLayout( 0, 20 ) );
            rootPane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
            rootPane.add( labelsPanel, BorderLayout.CENTER );
            rootPane.add( buttonBar, BorderLayout.SOUTH );
            validate();

            // As the default button, Accept is triggered by pressing Enter in the dialog.
            getRootPane().setDefaultButton( acceptButton );
        }

        finishLayout();
        setResizable( false );
    }


    public final String getActivationKey()
    {
        // The typed text goes through StringUtils.removeAll with the characters '-' and ' ', and
        // the result is trimmed before it is returned.
        return StringUtils.removeAll( activationKeyField.getText(), "- " ).trim();
    }
}
