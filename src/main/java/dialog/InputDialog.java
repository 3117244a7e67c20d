/*
 * Asks for a server, user and password, and remembers the last accepted values for the next
 * dialog. The constructor calls the protected hooks in order: initFields creates the fields and
 * buildForm lays them out. OK runs validateInput and then saveInput before closing. Subclasses can
 * override these hooks.
 */
package dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import app.ui.FileDialogs;
import i18n.Messages;
import util.StringUtils;

public class InputDialog extends BaseDialog
{
    /**
     * Static, so the values are shared by every instance and prefill each new dialog.
     */
    private static String savedServer = "";
    private static String savedUser = "";
    private static String savedPassword = "";

    private JTextField serverField;
    private JTextField userField;
    private JPasswordField passwordField;


    //--------------------------------------------------------------------------------

    public InputDialog( Frame parentFrame, String title )
    {
        super( parentFrame, title );

        initFields();

        // Two columns around a 4dlu gap: labels right-aligned and at least 40dlu wide, fields at
        // least 120dlu wide and taking any extra width.
        FormLayout layout = new FormLayout( "right:max(pref;40dlu), 4dlu, fill:max(pref;120dlu):grow", "" );
        DefaultFormBuilder builder = new DefaultFormBuilder( layout );
        buildForm( builder );

        JButton okButton = new JButton( Messages.get( "dialog.accept" ) );
        okButton.addActionListener( new ActionListener()
        {
            public final void actionPerformed( ActionEvent e )
            {
                // Invalid input keeps the dialog open and saves nothing.
                if( validateInput() )
                {
                    // Saved before okAction, so the remembered values are only those of an
                    // accepted dialog.
                    saveInput();
                    okAction.actionPerformed( e );
                }
            }
        } );

        JButton cancelButton = new JButton( Messages.get( "dialog.cancel" ) );
        cancelButton.addActionListener( this.cancelAction );

        JPanel panel = new JPanel( new BorderLayout( 0, 20 ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        panel.add( builder.getPanel(), BorderLayout.CENTER );
        panel.add( ButtonBarFactory.buildOKCancelBar( okButton, cancelButton ), BorderLayout.SOUTH );

        this.getContentPane().add( panel );
        // Enter triggers OK, so it goes through the same validation.
        getRootPane().setDefaultButton( okButton );

        finishLayout();
    }


    protected void initFields()
    {
        serverField = new JTextField( savedServer );
        userField = new JTextField( savedUser );
        passwordField = new JPasswordField( savedPassword );
    }


    protected void buildForm( DefaultFormBuilder builder )
    {
        builder.append( Messages.get( "connection.server" ), serverField );
        builder.append( Messages.get( "connection.user" ), userField );
        builder.append( Messages.get( "connection.password" ), passwordField );
    }


    protected boolean validateInput()
    {
        // A server of only spaces counts as blank, since getServer trims.
        if( StringUtils.isBlank( getServer() ) )
        {
            FileDialogs.showError( getOwner(), Messages.get( "connection.error.server" ) );
            return false;
        }

        return true;
    }


    protected void saveInput()
    {
        savedServer = getServer();
        savedUser = getUser();
        savedPassword = getServerPassword();
    }


    public final String getServer()
    {
        return serverField.getText().trim();
    }


    public final String getUser()
    {
        // Unlike the server, the user name is returned untrimmed.
        return userField.getText();
    }


    public final String getServerPassword()
    {
        // Builds a String from the field's characters.
        return new String( passwordField.getPassword() );
    }
}
