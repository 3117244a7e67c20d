package dialog;

import com.jalrerio.knxview.config.AppConfig;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.JEditorPane;

import i18n.Messages;
import core.FeatureFlags;
import app.ui.IconRegistry;
import util.StringUtils;

public final class AboutDialog extends BaseDialog
{
    /**
     * Parses one feature argument, passes it to FeatureFlags.set and returns false only when the
     * trimmed text is empty. A leading '-' changes the default value from "1" to null, and the
     * default applies only when there is no '='. Examples: "debug" sets ("debug", "1"), "-debug"
     * sets ("debug", null), " x = 5 " sets ("x", "5"), "x=" sets ("x", null), and "-x=5" still
     * sets ("x", "5"). A null argument throws at trim.
     */
    static boolean applyFeatureArg( String featureArg )
    {
        String defaultValue;
        String key;
        String value;

        featureArg = featureArg.trim();

        if( StringUtils.isEmpty( featureArg ) )
        {
            return false;
        }
        else
        {
            if( featureArg.charAt( 0 ) == '-' )
            {
                featureArg = featureArg.substring( 1 );
                defaultValue = null;
            }
            else
            {
                defaultValue = "1";
            }

            int equalsIndex = featureArg.indexOf( '=' );
            if( equalsIndex == -1 )
            {
                key = featureArg;
                value = defaultValue;
            }
            else
            {
                value = featureArg.substring( equalsIndex + 1 ).trim();
                key = featureArg.substring( 0, equalsIndex ).trim();
            }

            FeatureFlags.set( key, "".equals( value ) ? null : value );

            return true;
        }
    }

    public AboutDialog( JFrame parentFrame )
    {
        super( parentFrame, Messages.get( "aboutDialog.title" ) );

        Action featureAction = new FeatureAction( this );
        Action featureListAction = new FeatureFileAction( this, parentFrame );

        KeyStroke featureKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK );
        KeyStroke featureListKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK );

        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire whichever component in the dialog has
        // focus. The input map names must match the action map keys set below.
        this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( featureKeyStroke, "featureDialog" );
        this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( featureListKeyStroke, "featureFileDialog" );
        this.getRootPane().getActionMap().put( "featureDialog", featureAction );
        this.getRootPane().getActionMap().put( "featureFileDialog", featureListAction );

        JLabel iconLabel = new JLabel( IconRegistry.aboutIcon );

        StringBuilder text = new StringBuilder();
        text.append( "<html><b>" );
        text.append( AppConfig.name );
        text.append( " " );
        text.append( AppConfig.version );
        text.append( "</b><br>" );
        text.append( Messages.get( "app.description" ) );
        text.append( "<br><br>" );
        text.append( "<b><a href=\"#\">www.vendorco.example" );
        text.append( "</a></b><br><br><br>" );
        text.append( Messages.format( "app.copyright", AppConfig.copyright ) );
        text.append( "<br><br><br><small>" );
        text.append( Messages.format( "app.date", AppConfig.buildDate ) );
        text.append( "</small><br></html>" );

        JEditorPane contentPane = StringUtils.createHtmlPane( text.toString() );
        // Clicks on the link are handled by AboutLinkListener; the pane itself does not follow
        // them.
        contentPane.addHyperlinkListener( new AboutLinkListener( this ) );
        contentPane.setBackground( Color.white );
        contentPane.setBorder( BorderFactory.createEmptyBorder( 8, 16, 8, 16 ) );

        JButton okButton = new JButton( Messages.get( "dialog.accept" ) );
        okButton.addActionListener( this.okAction );

        JPanel contentAndLogoPanel = new JPanel();
        contentAndLogoPanel.setLayout( new BorderLayout() );
        contentAndLogoPanel.setBackground( Color.white );
        contentAndLogoPanel.add( iconLabel, BorderLayout.WEST );
        // The content goes in EAST rather than CENTER, so it keeps its preferred width instead of
        // stretching.
        contentAndLogoPanel.add( contentPane, BorderLayout.EAST );
        contentAndLogoPanel.add( new JSeparator(), BorderLayout.SOUTH );

        JPanel buttonsPanel = ButtonBarFactory.buildCenteredBar( okButton );
        buttonsPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        JPanel fullContentPane = new JPanel();
        fullContentPane.setLayout( new BorderLayout() );
        fullContentPane.add( contentAndLogoPanel, BorderLayout.NORTH );
        fullContentPane.add( buttonsPanel, BorderLayout.SOUTH );

        finishLayout();
        this.getContentPane().add( fullContentPane );
        this.pack();

        setLocationRelativeTo( parentFrame );
    }


    public final void refresh()
    {
        // The dialog is re-centered on every call because the owner may have moved since it was
        // built.
        this.setLocationRelativeTo( this.getOwner() );
        setVisible( true );
    }
}
