/*
 * Shows a modeless icon-and-message dialog centred over the given frame while
 * AlviZo_2.SendFirmwareDone runs on the calling thread, then hides and disposes it and returns
 * that call's result. initComponents does all the work in one call: it places both components at
 * fixed positions, takes the title and message from the string table, and forces a paint before
 * the slow call. addNotify grows the dialog once for a menu bar if one is set.
 */
package GalviRix;

import AlviZo.AlviZo_2;

import NorvoTix.StringTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class WaitDialog extends JDialog 
{
    JTextArea       jTextArea1 = new JTextArea();
    JLabel          jLabel1 = new JLabel();
    final StringTable strings;

    public WaitDialog() 
    {
        super();
        strings = new StringTable("FirmwareUpdate");
    }
    
    public int initComponents(JFrame mainFrame) throws Exception 
    {
        jTextArea1.setText("Configuring the Ethernet Device for the new Firmware. This will take up to 1 minute to complete ...");
        jTextArea1.setSelectedTextColor(Color.black);
        jTextArea1.setLineWrap(true);
        jTextArea1.setLocation(new Point(70 ,10));
        jTextArea1.setForeground(null);
        jTextArea1.setVisible(true);
        // A null background makes the text area inherit the dialog's background, so the message
        // reads as plain text rather than an input box.
        jTextArea1.setBackground(null);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setSelectionColor(new Color(204, 204, 255));
        jTextArea1.setCaretColor(Color.black);
        jTextArea1.setFont(new Font("Application", Font.PLAIN, 12));
        jTextArea1.setDisabledTextColor(new Color(153, 153, 153));
        jTextArea1.setSize(new Dimension(250 ,50));
        
        jLabel1.setLocation(new Point(20 ,10));
        jLabel1.setVisible(true);
        jLabel1.setHorizontalAlignment(SwingConstants.LEADING);
        // The 50-pixel-wide label at x=20 ends at x=70, exactly where the text area starts.
        jLabel1.setSize(new Dimension(50 ,50));
        jLabel1.setHorizontalTextPosition(SwingConstants.TRAILING);
        	
    	this.setLocation(new Point(0, 0));
        setTitle("NI Ethernet Device Firmware Update");
        setResizable(false);
        getContentPane().setLayout(null);
        setSize(new Dimension(334 ,82));
       	getContentPane().add(jTextArea1);
        getContentPane().add(jLabel1);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });
        setResizable(false);
        setTitle(strings.getString("IDS_APP_TITLE"));
        jTextArea1.setText(strings.getString("IDS_CONFIGURING_BOX"));
        jLabel1.setIcon(new ImageIcon(this.getToolkit().getImage(
        	ClassLoader.getSystemResource("images/eagle.gif"))));
        //center the dialog
        setLocationRelativeTo(mainFrame);
        setVisible(true); // sets the dialog to the top of the windows
        // The following call blocks this thread; if that is the event dispatch thread, no queued
        // repaint would run until it returned, so painting directly keeps the message visible
        // during the wait.
        paint(this.getGraphics()); // draw the window right this minute
		
		// finish configuring the device (slow)
        int retValue = AlviZo_2.SendFirmwareDone(); 
        // The dialog is released first, then SendFirmwareDone's code is handed back to the caller
        // unchanged.
        setVisible(false);
        dispose();
        return retValue;
    }
    
    //intercepting the addnotify, handle the JDialog's menu bar
    private boolean mShown = false;
    @Override
    public void addNotify() 
    {
        super.addNotify();
        // Keeps the menu bar height from being added again if addNotify runs for a recreated peer.
        if (mShown) 
        	return;

        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null) 
        {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }
        mShown = true;
    }
    
    /*-----------------------------------------------------------------*/
    /*     Clicking the 'X' is ignored while the device is configured  */
    /*-----------------------------------------------------------------*/
    void thisWindowClosing(WindowEvent e) 
    {
    }
}
