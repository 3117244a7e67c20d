/*
 * Lists the devices a DeviceDiscovery finds in a single-selection table. The dialog observes the
 * discovery, which runs only while showDialog waits on the base dialog. Each update replaces every
 * table row with the reported device list, and the change is applied on the Swing event thread.
 */
package dialog;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import discovery.DeviceDiscovery;
import discovery.DeviceInfo;
import i18n.Messages;

public final class DiscoveryDialog extends TableDialog implements Observer
{
    private DeviceDiscovery discovery;
    private DefaultTableModel model;
    private JTable table;


    //--------------------------------------------------------------------------------

    public DiscoveryDialog( JFrame parentFrame )
    {
        super( parentFrame, Messages.get( "discovery.title" ) );

        discovery = new DeviceDiscovery();
        // Registered once here, so every update, each time the dialog is reused, reaches the same
        // table.
        discovery.addObserver( this );

        setWidth( 640 );
    }


    @Override
    protected final JTable createTable()
    {
        model = createModel();
        model.addColumn( Messages.get( "discovery.col.model" ) );
        model.addColumn( Messages.get( "discovery.col.serial" ) );
        model.addColumn( Messages.get( "discovery.col.mac" ) );
        model.addColumn( Messages.get( "discovery.col.firmware" ) );
        model.addColumn( Messages.get( "discovery.col.ip" ) );
        model.addColumn( Messages.get( "discovery.col.port" ) );
        model.addColumn( Messages.get( "discovery.col.runMode" ) );

        table = new JTable( model );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.getTableHeader().setReorderingAllowed( false );

        return table;
    }


    @Override
    public final boolean showDialog()
    {
        discovery.clearDevices();
        // The model exists only after createTable has run.
        if( model != null )
        {
            model.setRowCount( 0 );
        }

        discovery.start();
        boolean accepted = super.showDialog();
        // Stopped after the dialog returns, whether accepted or not.
        discovery.stop();

        return accepted;
    }


    public final void update( Observable observable, Object devices )
    {
        // The argument must be a List of DeviceInfo; other contents fail the casts below.
        final List list = (List) devices;

        SwingUtilities.invokeLater( new Runnable()
        {
            public final void run()
            {
                // Clearing first makes the table mirror the latest full list instead of adding
                // duplicates.
                model.setRowCount( 0 );

                Iterator iterator = list.iterator();
                while( iterator.hasNext() )
                {
                    model.addRow( ( (DeviceInfo) iterator.next() ).toValues() );
                }
            }
        } );
    }
}
