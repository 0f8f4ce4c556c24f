/*
 * Asks the user how to settle a device whose configured hostname differs from the one its DHCP
 * server gave it, then opens PropertiesFrame in the chosen mode. The constructor loads every text.
 * initComponents must then be called before the dialog is shown: it builds a fixed-size,
 * null-layout window, swaps the literal texts for the loaded ones through setComponentText, and
 * groups the four radio buttons with the first one selected. Pressing OK reads that group to pick
 * a mode, or just closes the dialog. addNotify grows the window once for a menu bar, guarded by
 * mShown.
 */
package TorsaRix;

import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Dialog opened for a device whose conflict flag is set. It offers four choices. The first three
 * open PropertiesFrame in modes 1, 3 and 2, and the fourth only closes the dialog.
 */
public class SettingsDlg extends JDialog {
  JTextArea messageTextArea = new JTextArea();
  JPanel jPanel1 = new JPanel();
  JRadioButton changeHostnameRadioButton = new JRadioButton();
  JTextArea jTextArea3 = new JTextArea();
  JRadioButton useStaticRadioButton = new JRadioButton();
  JRadioButton editHostnameRadioButton = new JRadioButton();
  JTextArea jTextArea5 = new JTextArea();
  JRadioButton keepHostnameRadioButton = new JRadioButton();
  JTextArea jTextArea6 = new JTextArea();
  JTextArea jTextArea4 = new JTextArea();
  JPanel jPanel2 = new JPanel();
  JButton okButton = new JButton();
  /**
   * Holds both the source of the two hostnames in the message and the device handed to
   * PropertiesFrame. setComponentText calls methods on it, so a null packet fails inside
   * initComponents.
   */
  fpcpacket packet;
  MessageFormat Hostname_Message;

  final String changeHostnameText;
  final String editHostnameText;
  final String keepHostnameText;
  final String useStaticText;
  final String okText;
  final String titleText;



  /**
   * All texts are read here, once, into final fields. The literal texts in initComponents are
   * replaced by setComponentText.
   */
  public SettingsDlg(fpcpacket p) {
	super();
	packet = p;
  	StringTable strings = new StringTable("EthernetConfig");
  	changeHostnameText = strings.getString("IDS_DHCP_FIX_DIALOG_1");
  	editHostnameText = strings.getString("IDS_DHCP_FIX_DIALOG_3");

  	keepHostnameText = strings.getString("IDS_DHCP_FIX_DIALOG_4");
  	useStaticText = strings.getString("IDS_DHCP_FIX_DIALOG_2");

  	okText = strings.getString("IDS_OK");
    titleText = strings.getString("IDS_APP_TITLE");
  	// Argument 0 is the packet's hostname and argument 1 its DHCP hostname, as passed in
  	// setComponentText.
  	Hostname_Message = new MessageFormat(strings.getString("IDS_HOSTNAME_CORRECTION_STRING"));

  }

/**
 * Every child is placed by absolute position and size. These only fit the 389 by 379 window set
 * below, which setResizable(false) keeps fixed.
 */
public void initComponents() throws Exception{
    messageTextArea.setWrapStyleWord(true);
    messageTextArea.setLineWrap(true);
    messageTextArea.setVisible(true);
    messageTextArea.setEditable(false);
    messageTextArea.setSize(new Dimension(350, 110));
    messageTextArea.setRows(5);
    messageTextArea.setFont(new Font("Application", Font.PLAIN, 12));
    messageTextArea.setText("The device uses DHCP and is configured to use the hostname . However, the DNS server assigned it the hostname . Your device must be configured with a valid hostname to function properly.");
    // A null background makes the text area take its parent's colour, so the read-only text looks
    // like a label and not an input box.
    messageTextArea.setBackground(null);
    messageTextArea.setLocation(new Point(15, 20));
    jPanel1.setSize(new Dimension(350, 170));
    jPanel1.setLocation(new Point(15, 130));
    jPanel1.setVisible(true);
    // Null layout. Each radio button is paired with the text area at about the same y: change
    // hostname with area 3 (4/12), use static with area 4 (38/40), edit hostname with area 5
    // (79/92), keep hostname with area 6 (117/130).
    jPanel1.setLayout(null);
    changeHostnameRadioButton.setVisible(true);
    changeHostnameRadioButton.setSize(new Dimension(20, 30));
    changeHostnameRadioButton.setRolloverEnabled(false);
    changeHostnameRadioButton.setLocation(new Point(0, 4));
    jTextArea3.setWrapStyleWord(true);
    jTextArea3.setLineWrap(true);
    jTextArea3.setVisible(true);
    jTextArea3.setEditable(false);
    jTextArea3.setSize(new Dimension(330, 20));
    jTextArea3.setFont(new Font("Application", Font.PLAIN, 12));
    jTextArea3.setText("Change the device hostname to match the DNS entry");
    jTextArea3.setBackground(null);
    jTextArea3.setLocation(new Point(20, 12));
    useStaticRadioButton.setVisible(true);
    useStaticRadioButton.setSize(new Dimension(20, 20));
    useStaticRadioButton.setRolloverEnabled(false);
    useStaticRadioButton.setLocation(new Point(0, 38));
    editHostnameRadioButton.setVisible(true);
    editHostnameRadioButton.setSize(new Dimension(20, 40));
    editHostnameRadioButton.setRolloverEnabled(false);
    editHostnameRadioButton.setLocation(new Point(0, 79));
    jTextArea5.setWrapStyleWord(true);
    jTextArea5.setLineWrap(true);
    jTextArea5.setVisible(true);
    jTextArea5.setEditable(false);
    jTextArea5.setSize(new Dimension(330, 30));
    jTextArea5.setFont(new Font("Application", Font.PLAIN, 12));
    jTextArea5.setText("Edit the current hostname. Contact your network administrator for a valid hostname.");
    jTextArea5.setBackground(null);
    jTextArea5.setLocation(new Point(20, 92));
    keepHostnameRadioButton.setVisible(true);
    keepHostnameRadioButton.setSize(new Dimension(20, 40));
    keepHostnameRadioButton.setRolloverEnabled(false);
    keepHostnameRadioButton.setLocation(new Point(0, 117));
    jTextArea6.setWrapStyleWord(true);
    jTextArea6.setLineWrap(true);
    jTextArea6.setVisible(true);
    jTextArea6.setEditable(false);
    jTextArea6.setSize(new Dimension(330, 30));
    jTextArea6.setFont(new Font("Application", Font.PLAIN, 12));
    jTextArea6.setText("Keep the existing hostname.  Contact your network administrator to update the DNS table.");
    jTextArea6.setBackground(null);
    jTextArea6.setLocation(new Point(20, 130));
    jTextArea4.setWrapStyleWord(true);
    jTextArea4.setLineWrap(true);
    jTextArea4.setVisible(true);
    jTextArea4.setEditable(false);
    jTextArea4.setSize(new Dimension(330, 50));
    jTextArea4.setFont(new Font("Application", Font.PLAIN, 12));
    jTextArea4.setText("Use static network parameters instead of DHCP. Contact your network administrator to obtain a valid IP address, subnet and gateway");
    jTextArea4.setBackground(null);
    jTextArea4.setLocation(new Point(20, 40));
    jPanel2.setSize(new Dimension(83, 30));
    // Sits under jPanel1, which runs from y 130 to 300 (130 plus its height of 170), leaving a 10
    // pixel gap.
    jPanel2.setLocation(new Point(150, 310));
    jPanel2.setVisible(true);
    jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    okButton.setVisible(true);
    okButton.setRolloverEnabled(false);
    okButton.setText("OK");
    this.setLocation(new Point(5, 40));
    this.getContentPane().setLayout(null);
    // This title is a placeholder: setComponentText later replaces it with the title read from the
    // string table.
    this.setTitle("TorsaRix.SettingsDlg");
    jPanel1.add(changeHostnameRadioButton, null);
    jPanel1.add(jTextArea3, null);
    jPanel1.add(useStaticRadioButton, null);
    jPanel1.add(editHostnameRadioButton, null);
    jPanel1.add(jTextArea5, null);
    jPanel1.add(keepHostnameRadioButton, null);
    jPanel1.add(jTextArea6, null);
    jPanel1.add(jTextArea4, null);
    jPanel2.add(okButton, null);
    this.getContentPane().add(messageTextArea, null);
    this.getContentPane().add(jPanel1, null);
    this.getContentPane().add(jPanel2, null);
    // The content pane has no layout manager, so nothing is sized from preferred sizes. Each child
    // keeps only the size set above, and a child without one would have zero size and not be seen.
    setSize(new Dimension(389, 379) );

    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButtonActionPerformed(e);
    }
    });
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
    }
    });
    this.setResizable(false);
    // Must come after the literal setText calls above. If it ran before them, those literals would
    // overwrite the loaded texts.
    setComponentText();
    //setup the group button
    ButtonGroup group = new ButtonGroup();
    group.add(changeHostnameRadioButton);
    group.add(useStaticRadioButton);
    group.add(editHostnameRadioButton);
    group.add(keepHostnameRadioButton);

    changeHostnameRadioButton.setSelected(true);



}
  /**
   * Swing calls this when the window's native peer is created, which can happen again after
   * dispose if the dialog is shown once more. mShown makes the height change happen only the first
   * time. For example, with a menu bar 20 pixels high, the height goes from 379 to 399 once, not
   * by another 20 on each call.
   */
  public void addNotify() {
    super.addNotify();
    if(mShown)
      return;
    JComponent jMenuBar = getJMenuBar();
    if(jMenuBar != null) {
      int height = jMenuBar.getPreferredSize().height;
      Dimension size = getSize();
      size.height += height;
      setSize(size);
    }
    mShown = true;
  }
  /**
   * Closing this dialog does not exit the program.
   */
  void thisWindowClosing(WindowEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * The chosen radio button picks the PropertiesFrame mode: 1 changes the hostname, 2 uses static
   * settings, 3 edits the hostname.
   */
  public void okButtonActionPerformed(ActionEvent e) {
    try{
    	PropertiesFrame pf;
		if(changeHostnameRadioButton.isSelected()){
		pf = new PropertiesFrame(packet,1);
		}else if(useStaticRadioButton.isSelected()){
		pf = new PropertiesFrame(packet,2);
		}else if(editHostnameRadioButton.isSelected()){
		pf = new PropertiesFrame(packet,3);
	}else {
		   // Fourth option: keep the hostname and open nothing.
		   this.setVisible(false);
		   this.dispose();
		   return;
	}
	// The frame is built before setLocationRelativeTo, so it already has its size when it is
	// centred on this dialog.
	pf.initComponents();
	pf.setLocationRelativeTo(this);
	// This dialog is hidden before the modal frame is shown. It is disposed only after setVisible
	// returns, when the frame has closed.
	this.setVisible(false);
	pf.setModal(true);
	pf.setVisible(true);
	this.dispose();
    } catch (Exception e1) { e1.printStackTrace();}
  }

  public void setComponentText() {
  	Object[] arguments = {packet.getHostnameString(),packet.getDHCPhostname()};

  	 // Each argument is inserted as a plain string in place of its placeholder. A null hostname is
  	 // printed as the word null.
  	 messageTextArea.setText(Hostname_Message.format(arguments));
   	 jTextArea3.setText(changeHostnameText);
   	 jTextArea5.setText(editHostnameText);
   	 jTextArea6.setText(keepHostnameText);
   	 jTextArea4.setText(useStaticText);
   	 okButton.setText(okText);
   	 setTitle(titleText);


  }
  /**
   * Field initialisers run before the constructor body, so this is false before addNotify can
   * first read it, even though it is declared last.
   */
  private boolean mShown = false;
}
