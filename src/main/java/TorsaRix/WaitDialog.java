/*
 * Shows a small status dialog while Ethernet modules are discovered, then flags modules with a
 * hostname conflict and closes itself. initComponents lays out the icon and message at fixed
 * positions, loads the message and title from the EthernetConfig bundle, and shows the dialog. It
 * then calls AlviZo_2.DoDiscoverModule on the calling thread. Afterwards it marks each DHCP module
 * whose CheckAreHostnamesEqual returns false, then hides and disposes the dialog. Closing the
 * window by hand ends the whole process instead.
 */
package TorsaRix;

import AlviZo.AlviZo_2;
import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class WaitDialog extends JDialog{


	JLabel  jLabel1     = new JLabel();
	JTextArea Discovering = new JTextArea();

	public void initComponents(JFrame Parent, java.util.Vector cards )throws Exception
	{
       	jLabel1.setLocation(new Point(20, 10));
		jLabel1.setVisible(true);
       	jLabel1.setSize(new Dimension(40, 40));

		Discovering.setText( "Discovering Ethernet Devices on the subnet ..." );
       	Discovering.setLocation(new Point(70, 20));
		Discovering.setVisible(true);
		Discovering.setBackground(null);
		Discovering.setFont(new Font("Application", Font.PLAIN, 12));
       	Discovering.setSize(new Dimension(290, 21));

		setLocation(new Point(5, 40));

		setTitle("TorsaRix.WaitDialog");
		setResizable(false);
		getContentPane().setLayout( null );
		setSize( new Dimension(380, 72));
		getContentPane().add( jLabel1 );
		getContentPane().add( Discovering );

		addWindowListener( new java.awt.event.WindowAdapter() {
			public void windowClosing( java.awt.event.WindowEvent e ) {
				thisWindowClosing( e );
				}
			} );
		setResizable(false);
		StringTable table = new StringTable("EthernetConfig");
			Discovering.setText(table.getString( "IDS_SEARCH_HARDWARE_TEXT")                            );
		setTitle( table.getString( "IDS_APP_TITLE")                                                     );

		jLabel1.setIcon( new ImageIcon( getToolkit().getImage( ClassLoader.getSystemResource("images/eagle.gif") ) ) );
		setLocationRelativeTo( Parent );
	    setVisible(true);
		// Painting at once puts the text and icon on screen before discovery takes over this
		// thread.
		paint(this.getGraphics());

		AlviZo_2.DoDiscoverModule( cards );

		// flag modules using DHCP whose hostnames do not match
		for(int i = 0; i < cards.size(); ++i)
		{
			// Every element must be an fpcpacket; any other type makes this cast throw
			// ClassCastException.
			fpcpacket fpc = (fpcpacket)cards.elementAt(i);
			if((fpc.isUsingDHCP()==true)&&(fpc.CheckAreHostnamesEqual()==false))
			{
				fpc.setConflictFlag(true);
			}
		}

		this.setVisible(false);
		dispose();
	}

		/**
		 * Set by addNotify so the menu bar height is added to the dialog's size only once.
		 */
		private boolean mShown = false;
/**
 * On the first notify, grows the dialog by the height of its menu bar, if any.
 */
	public void addNotify()
	{
		super.addNotify();


		// If addNotify runs again, for example when the dialog is shown after being disposed, this
		// return keeps the height from growing a second time.
		if (mShown)
			return;

		JComponent jMenuBar = getJMenuBar();

		if (jMenuBar != null)
		{
			int menuBarHeight = jMenuBar.getPreferredSize().height;
			Dimension size = getSize();
			size.height += menuBarHeight;
			setSize( size );
		}

		mShown = true;
	}

	void thisWindowClosing(WindowEvent e)
	{
			this.setVisible( false );
			dispose();
			// Ends the whole application, not just this dialog.
			System.exit(0);
	}

}
