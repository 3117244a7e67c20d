/*
 * Extends InputDialog with login, password and confirmation fields, appended after the base form
 * and a separator. validateInput checks them in a fixed order and stops at the first failure with
 * an error box; the base validation runs only when all of them pass. saveInput copies the accepted
 * values to static fields, so later dialogs in the same run start pre-filled.
 */
package dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import java.awt.Frame;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import i18n.Messages;
import app.ui.FileDialogs;
import util.StringUtils;

public final class InstallLoginDialog extends InputDialog
{
    /**
     * Shared by every instance: initFields reads these values and saveInput writes them. Both the
     * password and the confirmation field start with savedPassword.
     */
    private static String savedLogin = "";
    private static String savedPassword = "";

    private JTextField loginField;
    private JPasswordField passwordField;
    private JPasswordField confirmField;


    //--------------------------------------------------------------------------------

    public InstallLoginDialog( Frame parentFrame, String title )
    {
        super( parentFrame, title );
    }


    @Override
    protected final void initFields()
    {
        super.initFields();

        loginField = new JTextField( savedLogin );
        passwordField = new JPasswordField( savedPassword );
        confirmField = new JPasswordField( savedPassword );
    }


    @Override
    protected final void buildForm( DefaultFormBuilder builder )
    {
        super.buildForm( builder );

        builder.appendSeparator();

        builder.append( Messages.get( "installLogin.newLogin" ), loginField );
        builder.append( Messages.get( "installLogin.newPassword" ), passwordField );
        builder.append( Messages.get( "installLogin.confirmPassword" ), confirmField );
    }


    public final String getLogin()
    {
        return loginField.getText();
    }


    public final String getPassword()
    {
        return new String( passwordField.getPassword() );
    }


    public final String getConfirmPassword()
    {
        return new String( confirmField.getPassword() );
    }


    @Override
    protected final boolean validateInput()
    {
        String login = loginField.getText();

        // The rules are a login of 4 to 15 characters and a password of 8 to 15, both using only
        // '!' through '~'. For example, "adm" fails the length check and "my login" fails on the
        // space.
        if( !isLengthValid( login, 4, 15 ) )
        {
            return showError( Messages.get( "installLogin.error.newLogin.length" ) );
        }

        if( !isPrintableAscii( login ) )
        {
            return showError( Messages.get( "installLogin.error.newLogin.chars" ) );
        }

        String password = getPassword();

        if( !isLengthValid( password, 8, 15 ) )
        {
            return showError( Messages.get( "installLogin.error.newPassword.length" ) );
        }

        if( !isPrintableAscii( password ) )
        {
            return showError( Messages.get( "installLogin.error.newPassword.chars" ) );
        }

        String confirmPassword = getConfirmPassword();

        // The confirmation must be non-empty and identical, and the comparison is case-sensitive.
        if( StringUtils.isEmpty( confirmPassword ) || !confirmPassword.equals( password ) )
        {
            return showError( Messages.get( "installLogin.error.confirmLogin.match" ) );
        }

        return super.validateInput();
    }


    private static boolean isPrintableAscii( String text )
    {
        int length = text.length();
        for( int i = 0; i < length; i++ )
        {
            char ch = text.charAt( i );

            // Accepts codes 33 to 126, the printable ASCII range without the space. An empty
            // string passes here, but the length checks run before this one.
            if( ch < 33 || ch > 126 )
            {
                return false;
            }
        }

        return true;
    }


    @Override
    protected final void saveInput()
    {
        super.saveInput();

        savedLogin = loginField.getText();
        savedPassword = getPassword();
    }


    private boolean showError( String message )
    {
        // Returning false lets callers write return showError(...) to both report the problem and
        // reject the input.
        FileDialogs.showError( getOwner(), message );
        return false;
    }


    private static boolean isLengthValid( String text, int min, int max )
    {
        // Text that StringUtils.isEmpty reports as empty counts as length 0, so it fails any
        // minimum above zero.
        int length = StringUtils.isEmpty( text ) ? 0 : text.length();
        return length >= min && length <= max;
    }
}
