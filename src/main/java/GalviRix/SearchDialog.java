/*
 * Shows a small modeless dialog with an icon and a search message while a subnet discovery runs,
 * then closes it and returns the discovery's result. initComponents does all the work in one call:
 * it places the two components at fixed positions, shows the dialog centred over the given frame,
 * packs the dotted address into a 32-bit value and passes it with the packet to
 * AlviZo_2.DoDiscoverAcrossSubnet on the calling thread.
 */
package GalviRix;

import AlviZo.AlviZo_2;
import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/*-------------------------------------------------------------------*/
/*     Class Definition for search dialog, extends JDialog           */
/*-------------------------------------------------------------------*/
public class SearchDialog extends JDialog 
{
    /* Local Data Declarations */
    JLabel     iconLabel = new JLabel();
    JTextArea  messageTextArea = new JTextArea();
    /**
     * Looked up by key for the message text and the title that initComponents shows.
     */
    final StringTable strings;
    
    /*-------------------------------------------------------------------*/
    /*     Constructor Prototype                                         */
    /*-------------------------------------------------------------------*/
    public SearchDialog() 
    {
    	strings = new StringTable("FirmwareUpdate");
    }
    
    /*-------------------------------------------------------------------*/
    /*     InitComponents Method, sets and places all fields & components */
    /*-------------------------------------------------------------------*/
    public int initComponents(JFrame mainFrame, String IPaddress, fpcpacket m_packet) throws Exception 
    {
        iconLabel.setLocation(new Point(20, 10));
        iconLabel.setVisible(true);
        iconLabel.setHorizontalAlignment(SwingConstants.LEADING);
        iconLabel.setSize(new Dimension(40 ,40));
        iconLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        	//message text
        messageTextArea.setText("jTextArea1");
        messageTextArea.setLineWrap(true);
        messageTextArea.setLocation(new Point(60 ,10));
        messageTextArea.setVisible(true);
        messageTextArea.setBackground(null);
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setFont(new Font("Application", Font.PLAIN, 12));
        messageTextArea.setSize(new Dimension(240,60));
        messageTextArea.setEditable(false);
    	setLocation(new Point(0, 0));
        setTitle("NI Ethernet Device Firmware Update");
        setResizable(false);
        // With no layout manager each component appears only at the location and size set above,
        // so those values alone place it.
        getContentPane().setLayout(null);
        setSize(new Dimension(295 ,74));
       	getContentPane().add(iconLabel);
        getContentPane().add(messageTextArea);
        
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });
        setResizable(false);
        // Replaces the placeholder text set earlier with the search message from the string table,
        // and the title below likewise replaces the literal one.
        messageTextArea.setText(strings.getString("IDS_SEARCH_THIS_SUBNET"));
        setTitle(strings.getString("IDS_APP_TITLE"));
        iconLabel.setIcon(new ImageIcon(this.getToolkit().getImage(
        		ClassLoader.getSystemResource("images/eagle.gif"))));

    	//center the dialog
        setLocationRelativeTo(mainFrame);
        // The no-argument JDialog constructor makes a modeless dialog, so this returns at once and
        // discovery runs while the dialog stays on screen.
        setVisible(true);
		
	    try
	    {
			long ip = 0;		
			InetAddress hostname = InetAddress.getByName(IPaddress);
			byte IPaddr[] = hostname.getAddress();
			ip |= IPaddr[3] & 0xFF;
			ip |= (long)(IPaddr[2] & 0xFF) << 8;
			ip |= (long)(IPaddr[1] & 0xFF) << 16;
			ip |= (long)(IPaddr[0] & 0xFF) << 24;
	        @SuppressWarnings("static-access")
			int retValue = AlviZo_2.DoDiscoverAcrossSubnet(ip, m_packet);
	        setVisible(false);
	        dispose();
	        return retValue;
	    }
	    catch(Exception e)
	    {
	        // An unknown host name or a failure in discovery lands here; the dialog is still
	        // closed, and FPC_ERROR is returned below instead of the exception.
	        setVisible(false);
	        dispose();
	    }
	    return AlviZo_2.FPC_ERROR;
    }
     
    //intercepting the addnotify, handle the JDialog's menu bar
    private boolean mShown = false;
    @Override
    public void addNotify() 
    {
        super.addNotify();
        // addNotify can run again when the peer is recreated, so the flag keeps the height from
        // growing a second time.
        if (mShown) 
            return;

        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null) 
        {
            // Adds the menu bar's height so the content area keeps the height set in
            // initComponents.
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }
        mShown = true;
    }
        
    /*-----------------------------------------------------------------*/
    /*     This method will hide the Dialog when the 'X' is clicked    */
    /*-----------------------------------------------------------------*/
    void thisWindowClosing(WindowEvent e) 
    {
    	setVisible(false);
    }
}
