/*
 * Edits one address string in a single labeled field, with Accept and Cancel wired to the base
 * dialog's actions and Accept as the Enter default. getAddress returns the text exactly as typed,
 * with no checks.
 */
package dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

import i18n.Messages;

public final class PhysicalAddressDialog extends BaseDialog
{
    private JTextField addressField;


    //--------------------------------------------------------------------------------

    public PhysicalAddressDialog( JFrame parentFrame, String address )
    {
        super( parentFrame, Messages.get( "physicalAddress.title" ) );

        addressField = new JTextField( address );

        JButton okButton = new JButton( Messages.get( "dialog.accept" ) );
        okButton.addActionListener( this.okAction );

        JButton cancelButton = new JButton( Messages.get( "dialog.cancel" ) );
        cancelButton.addActionListener( this.cancelAction );

        JPanel buttonBar = ButtonBarFactory.buildCenteredBar( okButton, cancelButton );

        // The label column is right-aligned and at least 40dlu wide, followed by a 4dlu gap and a
        // field column of at least 80dlu that takes any extra width. The empty row spec lets
        // DefaultFormBuilder add a row each time append is called.
        FormLayout labelsLayout = new FormLayout(
            "right:max(pref;40dlu), 4dlu, fill:max(pref;80dlu):grow",
            "" );

        DefaultFormBuilder builder = new DefaultFormBuilder( labelsLayout );
        builder.append( Messages.get( "physicalAddress.address" ), addressField );

        // The form and the buttons go straight onto the root pane, 20 pixels apart, inside a
        // 10-pixel margin.
        JRootPane rootPane = this.getRootPane();
        rootPane.setLayout( new BorderLayout( 0, 20 ) );
        rootPane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        rootPane.add( builder.getPanel(), BorderLayout.CENTER );
        rootPane.add( buttonBar, BorderLayout.SOUTH );

        rootPane.setDefaultButton( okButton );

        finishLayout();
    }


    public final String getAddress()
    {
        return addressField.getText();
    }
}
