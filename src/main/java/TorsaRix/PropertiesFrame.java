/*
 * Shows a modal-style Swing dialog for one network device, described by an fpcpacket: its serial
 * number, Ethernet address and firmware version, plus editable hostname, comment and DHCP or
 * manual IPv4 settings. The constructor loads localized strings, and initComponents must then be
 * called to build the fixed-position layout and fill the fields from the packet. Key presses and
 * radio changes set changePending. OK validates the hostname, builds a copy of the packet from the
 * form, sends it with AlviZo_2.DoConfigureModule and, on success, asks the device to reboot and
 * notifies the original packet's observers.
 */
package TorsaRix;

import AlviZo.AlviZo_2;
import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog whose layout is built by initComponents, not by the constructor. Every panel uses
 * absolute pixel positions.
 */
public class PropertiesFrame extends JDialog 
{

    JLabel jLabel25 = new JLabel();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel2 = new JLabel();
    JLabel serialValueLabel = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel ethernetValueLabel = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel firmwareValueLabel = new JLabel();
    JPanel jPanel1 = new JPanel();
    JRadioButton dhcpRadioButton = new JRadioButton();
    JRadioButton manualIpRadioButton = new JRadioButton();
    JPanel jPanel2 = new JPanel();
    JButton CancelButton = new JButton();
    JButton OKButton = new JButton();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField jTextHostname = new JTextField();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel8 = new JLabel();
    WholeNumberField jTextIP1 = new WholeNumberField();
    WholeNumberField jTextIP2 = new WholeNumberField();
    WholeNumberField jTextIP3 = new WholeNumberField();
    WholeNumberField jTextIP4 = new WholeNumberField();
    JLabel jLabel9 = new JLabel();
    WholeNumberField jTextSubnet1 = new WholeNumberField();
    WholeNumberField jTextSubnet2 = new WholeNumberField();
    WholeNumberField jTextSubnet3 = new WholeNumberField();
    WholeNumberField jTextSubnet4 = new WholeNumberField();
    JLabel jLabel10 = new JLabel();
    WholeNumberField jTextGateway1 = new WholeNumberField();
    WholeNumberField jTextGateway2 = new WholeNumberField();
    WholeNumberField jTextGateway3 = new WholeNumberField();
    WholeNumberField jTextGateway4 = new WholeNumberField();
    JLabel jLabel11 = new JLabel();
    WholeNumberField jTextDNS1 = new WholeNumberField();
    WholeNumberField jTextDNS2 = new WholeNumberField();
    WholeNumberField jTextDNS3 = new WholeNumberField();
    WholeNumberField jTextDNS4 = new WholeNumberField();
    JLabel jLabel13 = new JLabel();
    JLabel jLabel14 = new JLabel();
    JLabel jLabel15 = new JLabel();
    JLabel jLabel16 = new JLabel();
    JLabel jLabel17 = new JLabel();
    JLabel jLabel18 = new JLabel();
    JLabel jLabel19 = new JLabel();
    JLabel jLabel20 = new JLabel();
    JLabel jLabel21 = new JLabel();
    JLabel jLabel22 = new JLabel();
    JLabel jLabel23 = new JLabel();
    JLabel jLabel24 = new JLabel();
    JTextField jTextComment = new JTextField();
    JLabel jLabel12 = new JLabel();

    /**
     * Packet the dialog was opened for. It supplies the initial form values and is told about a
     * committed change; it is not edited directly.
     */
    private fpcpacket packet;
    /**
     * Copy of packet built from the form on OK and sent to the device. It is null until OK is
     * pressed with a valid hostname and pending changes.
     */
    public fpcpacket newpacket;

    /**
     * Set only when DoConfigureModule returns FPC_SUCCESS. It decides whether OK notifies
     * observers and closes the dialog.
     */
    private boolean changedCommited = false;
    /**
     * True once the user types in any text field, switches the addressing mode away from the
     * packet's current one, or opens the dialog in mode 1 or 2. When it is false, OK closes
     * without sending anything.
     */
    boolean changePending = false;
    
    /**
     * Set by constructor mode 1: the hostname field starts with the packet's DHCP hostname instead
     * of its stored hostname.
     */
    private boolean changetoDHCPName = false;
    /**
     * Set by constructor mode 2: the manual radio starts selected and all address fields start at
     * zero instead of the packet's values.
     */
    private boolean changetoManualIP = false;
    private boolean hostnamechanged = false;
    private boolean exitFlag = true;

    private StringTable strings;
    /**
     * Pattern for the illegal-hostname message. It is formatted with hostnames, whose single
     * element is the rejected name.
     */
    private MessageFormat Hostname_Message;

    /**
     * One-element argument array for Hostname_Message. It is created in setComponentText, so it is
     * null until initComponents has run.
     */
    private Object[] hostnames;
    
    /**
     * Localized texts, fixed in the constructor and applied to the components by setComponentText,
     * which replaces the English placeholders set in initComponents.
     */
    final String commentText;
    final String ipSettingsText;
    final String obtainIpText;
    final String hostnameText;
    final String firmwareText;
    final String networkText;
    final String ipAddressText;
    final String subnetText;
    final String gatewayText;
    final String serialText;
    final String colonText;
    final String ethernetText;
    final String cancelText;
    final String okText;
    final String dnsText;
    final String titleText;
	final String propText;

    /**
     * Localized error and status texts shown by the display methods after OK.
     */
    final String deviceNotFoundMessage;
    final String deviceNotConfigModeMessage;
    final String inUseMessage;
    final String rebootNotificationMessage;
    final String rebootErrorMessage;
    
    /**
     * Guards addNotify so that the menu-bar height is added to the dialog size only the first time
     * a peer is created.
     */
    private boolean mShown = false;


    /**
     * Construct the frame
     */
    public PropertiesFrame(fpcpacket packet , int mode) 
    {
        
        // The constructor only stores state and loads strings. The caller must call initComponents
        // before showing the dialog. Mode 1 and mode 2 match the mode numbers later passed to
        // DoConfigureModule for DHCP and manual; any other mode opens the dialog with the packet's
        // own settings.
        this.packet = packet;
        
        if(mode == 1)
        {
            changetoDHCPName = true;
        }
        else if(mode == 2)
        {
            changetoManualIP = true;
        }
        
   
        // Every localized string comes from the "EthernetConfig" table.
        strings = new StringTable("EthernetConfig");

        commentText = strings.getString("IDS_COMMENT_OPT");
        ipSettingsText = strings.getString("IDS_OBTAIN_IP_OPTION_2");
        obtainIpText = strings.getString("IDS_OBTAIN_IP_OPTION_1");
        hostnameText = strings.getString("IDS_HOSTNAME");
        firmwareText = strings.getString("IDS_FIRMWARE_VERSION");
        networkText = strings.getString("IDS_NETWORK_SETTINGS");
        ipAddressText = strings.getString("IDS_IP");
        subnetText = strings.getString("IDS_SUBNET_MASK");
        gatewayText = strings.getString("IDS_GATEWAY");
        serialText = strings.getString("IDS_SERIAL_NUMBER");
        colonText = strings.getString("IDS_COLON");
        ethernetText = strings.getString("IDS_ETHERNET_ADDRESS");
        cancelText = strings.getString("IDS_CANCEL");
        okText = strings.getString("IDS_OK");
        dnsText = strings.getString("IDS_DNS_SERVER");
        propText = strings.getString("IDS_SPACE_PROPERTIES");
        
        deviceNotFoundMessage = strings.getString("IDS_DEVICE_NOT_CONNECTED");
        deviceNotConfigModeMessage = strings.getString("IDS_SERIAL_NO_CONFIG");
        inUseMessage = strings.getString("IDS_DEVICE_USED_BY_DIFFERENT_USER");
        rebootNotificationMessage = strings.getString("IDS_REBOOT_NOTIFICATION");
        rebootErrorMessage = strings.getString("IDS_REBOOT_ERROR");

        Hostname_Message = new MessageFormat(strings.getString("IDS_ILLEGAL_HOSTNAME_CHARACTERS"));
        
        // The title combines the device's model description with the localized properties word,
        // and every message box uses it as its caption.
        titleText = this.packet.getModel_descString()+" "+propText;
    }

    /**
     * Component initialization
     *
     * @throws java.lang.Exception
     */
    public void initComponents() throws Exception 
    {
        // Builds the layout, wires the listeners, then loads values from the packet. The English
        // texts set here are placeholders that setComponentText overwrites further down. The
        // packet values are loaded last so that the programmatic setText calls don't count as user
        // edits: those come only through the key listener.
        jLabel25.setSize(new Dimension(140, 30));
        jLabel25.setLocation(new Point(20, 10));
        jLabel25.setVisible(true);
        jLabel25.setText("Network Settings");



        jPanel4.setSize(new Dimension(310, 70));
        jPanel4.setLocation(new Point(30, 40));
        jPanel4.setVisible(true);
        // Three rows of label and value pairs: serial, Ethernet address and firmware.
        jPanel4.setLayout(new GridLayout(3, 2, 0, 0));

        jLabel2.setVisible(true);
        jLabel2.setText("Serial number:");
        jLabel2.setForeground(Color.black);

        serialValueLabel.setVisible(true);
        serialValueLabel.setForeground(Color.black);

        jLabel4.setVisible(true);
        jLabel4.setText("Ehernet address:");
        jLabel4.setForeground(Color.black);

        ethernetValueLabel.setVisible(true);
        ethernetValueLabel.setForeground(Color.black);

        jLabel6.setVisible(true);
        jLabel6.setText("Firmware version:");
        jLabel6.setForeground(Color.black);

        firmwareValueLabel.setVisible(true);
        firmwareValueLabel.setForeground(Color.black);



        jPanel1.setSize(new Dimension(330, 70));
        jPanel1.setLocation(new Point(30, 150));
        jPanel1.setVisible(true);
        // Two rows, one for each addressing radio button.
        jPanel1.setLayout(new GridLayout(2, 0, 0, 0));

        dhcpRadioButton.setVisible(true);
        dhcpRadioButton.setRolloverEnabled(false);
        dhcpRadioButton.setText("Obtain an IP address automatically (DHCP)");

        manualIpRadioButton.setVisible(true);
        manualIpRadioButton.setRolloverEnabled(false);
        manualIpRadioButton.setText("Use the following IP settings:");



        jPanel2.setSize(new Dimension(190, 30));
        jPanel2.setLocation(new Point(180, 380));
        jPanel2.setVisible(true);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        CancelButton.setVisible(true);
        CancelButton.setRolloverEnabled(false);
        CancelButton.setText("Cancel");

        OKButton.setVisible(true);
        OKButton.setRolloverEnabled(false);
        OKButton.setText("OK");

        jPanel6.setVisible(true);
        jPanel6.setLayout(null);



        jPanel3.setSize(new Dimension(310, 30));
        jPanel3.setLocation(new Point(30, 110));
        jPanel3.setVisible(true);
        // A null layout places the hostname label and field by the pixel positions given below.
        jPanel3.setLayout(null);

        jLabel1.setSize(new Dimension(90, 32));
        jLabel1.setLocation(new Point(0, 0));
        jLabel1.setVisible(true);
        jLabel1.setText("Hostname:    ");
        jLabel1.setForeground(Color.black);

        jTextHostname.setVisible(true);
        jTextHostname.setSize(new Dimension(180, 27));
        jTextHostname.setLocation(new Point(130, 0));



        jPanel5.setSize(new Dimension(350, 100));
        jPanel5.setLocation(new Point(20, 220));
        jPanel5.setVisible(true);
        // A null layout for the four address rows. Each row is 26 px below the previous one, with
        // four 34 px octet fields starting at x=180 and spaced 40 px apart.
        jPanel5.setLayout(null);

        jLabel8.setSize(new Dimension(180, 21));
        jLabel8.setEnabled(false);
        jLabel8.setLocation(new Point(0, 0));
        jLabel8.setVisible(true);
        jLabel8.setText("IP address:");
        jLabel8.setForeground(Color.black);

        // The address fields and their labels start disabled, matching the DHCP choice.
        // manualIpRadioButtonStateChanged or setFrameForIpManual enables them.
        jTextIP1.setEnabled(false);
        jTextIP1.setVisible(true);
        jTextIP1.setSize(new Dimension(34, 21));
        jTextIP1.setLocation(new Point(180, 0));

        jTextIP2.setEnabled(false);
        jTextIP2.setVisible(true);
        jTextIP2.setSize(new Dimension(34, 21));
        jTextIP2.setLocation(new Point(220, 0));

        jTextIP3.setEnabled(false);
        jTextIP3.setVisible(true);
        jTextIP3.setSize(new Dimension(34, 21));
        jTextIP3.setLocation(new Point(260, 0));

        jTextIP4.setEnabled(false);
        jTextIP4.setVisible(true);
        jTextIP4.setSize(new Dimension(34, 21));
        jTextIP4.setLocation(new Point(300, 0));

        jLabel9.setSize(new Dimension(180, 21));
        jLabel9.setEnabled(false);
        jLabel9.setLocation(new Point(0, 26));
        jLabel9.setVisible(true);
        jLabel9.setText("Subnet mask:");
        jLabel9.setForeground(Color.black);

        jTextSubnet1.setEnabled(false);
        jTextSubnet1.setVisible(true);
        jTextSubnet1.setSize(new Dimension(34, 21));
        jTextSubnet1.setLocation(new Point(180, 26));

        jTextSubnet2.setEnabled(false);
        jTextSubnet2.setVisible(true);
        jTextSubnet2.setSize(new Dimension(34, 21));
        jTextSubnet2.setLocation(new Point(220, 26));

        jTextSubnet3.setEnabled(false);
        jTextSubnet3.setVisible(true);
        jTextSubnet3.setSize(new Dimension(34, 21));
        jTextSubnet3.setLocation(new Point(260, 26));

        jTextSubnet4.setEnabled(false);
        jTextSubnet4.setVisible(true);
        jTextSubnet4.setSize(new Dimension(34, 21));
        jTextSubnet4.setLocation(new Point(300, 26));

        jLabel10.setSize(new Dimension(180, 21));
        jLabel10.setEnabled(false);
        jLabel10.setLocation(new Point(0, 52));
        jLabel10.setVisible(true);
        jLabel10.setText("Gateway:");
        jLabel10.setForeground(Color.black);

        jTextGateway1.setEnabled(false);
        jTextGateway1.setVisible(true);
        jTextGateway1.setSize(new Dimension(34, 21));
        jTextGateway1.setLocation(new Point(180, 52));

        jTextGateway2.setEnabled(false);
        jTextGateway2.setVisible(true);
        jTextGateway2.setSize(new Dimension(34, 21));
        jTextGateway2.setLocation(new Point(220, 52));

        jTextGateway3.setEnabled(false);
        jTextGateway3.setVisible(true);
        jTextGateway3.setSize(new Dimension(34, 21));
        jTextGateway3.setLocation(new Point(260, 52));

        jTextGateway4.setEnabled(false);
        jTextGateway4.setVisible(true);
        jTextGateway4.setSize(new Dimension(34, 21));
        jTextGateway4.setLocation(new Point(300, 52));

        jLabel11.setSize(new Dimension(180, 21));
        jLabel11.setEnabled(false);
        jLabel11.setLocation(new Point(0, 78));
        jLabel11.setVisible(true);
        jLabel11.setText("DNS server:");
        jLabel11.setForeground(Color.black);

        jTextDNS1.setEnabled(false);
        jTextDNS1.setVisible(true);
        jTextDNS1.setSize(new Dimension(34, 21));
        jTextDNS1.setLocation(new Point(180, 78));

        jTextDNS2.setEnabled(false);
        jTextDNS2.setVisible(true);
        jTextDNS2.setSize(new Dimension(34, 21));
        jTextDNS2.setLocation(new Point(220, 78));

        jTextDNS3.setEnabled(false);
        jTextDNS3.setVisible(true);
        jTextDNS3.setSize(new Dimension(34, 21));
        jTextDNS3.setLocation(new Point(260, 78));

        jTextDNS4.setEnabled(false);
        jTextDNS4.setVisible(true);
        jTextDNS4.setSize(new Dimension(34, 21));
        jTextDNS4.setLocation(new Point(300, 78));

        // Dot separators between octet fields, placed in the gaps at x=215, 255 and 295 on each
        // row. They are added in a mixed order but their positions are fixed.
        jLabel13.setSize(new Dimension(5, 30));
        jLabel13.setLocation(new Point(215, 0));
        jLabel13.setVisible(true);
        jLabel13.setText(".");

        jLabel14.setSize(new Dimension(5, 30));
        jLabel14.setLocation(new Point(255, 0));
        jLabel14.setVisible(true);
        jLabel14.setText(".");

        jLabel15.setSize(new Dimension(5, 30));
        jLabel15.setLocation(new Point(295, 0));
        jLabel15.setVisible(true);
        jLabel15.setText(".");

        jLabel16.setSize(new Dimension(5, 30));
        jLabel16.setLocation(new Point(215, 26));
        jLabel16.setVisible(true);
        jLabel16.setText(".");

        jLabel17.setSize(new Dimension(5, 30));
        jLabel17.setLocation(new Point(295, 26));
        jLabel17.setVisible(true);
        jLabel17.setText(".");

        jLabel18.setSize(new Dimension(5, 30));
        jLabel18.setLocation(new Point(255, 26));
        jLabel18.setVisible(true);
        jLabel18.setText(".");

        jLabel19.setSize(new Dimension(5, 30));
        jLabel19.setLocation(new Point(255, 52));
        jLabel19.setVisible(true);
        jLabel19.setText(".");

        jLabel20.setSize(new Dimension(5, 30));
        jLabel20.setLocation(new Point(295, 52));
        jLabel20.setVisible(true);
        jLabel20.setText(".");

        jLabel21.setSize(new Dimension(5, 30));
        jLabel21.setLocation(new Point(215, 52));
        jLabel21.setVisible(true);
        jLabel21.setText(".");

        jLabel22.setSize(new Dimension(5, 30));
        jLabel22.setLocation(new Point(215, 78));
        jLabel22.setVisible(true);
        jLabel22.setText(".");

        jLabel23.setSize(new Dimension(5, 30));
        jLabel23.setLocation(new Point(255, 78));
        jLabel23.setVisible(true);
        jLabel23.setText(".");

        jLabel24.setSize(new Dimension(5, 30));
        jLabel24.setLocation(new Point(295, 78));
        jLabel24.setVisible(true);
        jLabel24.setText(".");

        jTextComment.setVisible(true);
        jTextComment.setSize(new Dimension(190, 27));
        jTextComment.setLocation(new Point(170, 340));

        jLabel12.setSize(new Dimension(130, 30));
        jLabel12.setLocation(new Point(20, 335));
        jLabel12.setVisible(true);
        jLabel12.setText("Comment (optional):");

        setLocation(new Point(5, 40));
        getContentPane().setLayout(null);
        // This title is temporary; setComponentText replaces it with titleText.
        setTitle("TorsaRix.PropertiesFrame");

        jPanel4.add(jLabel2);
        jPanel4.add(serialValueLabel);
        jPanel4.add(jLabel4);
        jPanel4.add(ethernetValueLabel);
        jPanel4.add(jLabel6);
        jPanel4.add(firmwareValueLabel);
        jPanel1.add(dhcpRadioButton);
        jPanel1.add(manualIpRadioButton);
        jPanel2.add(CancelButton);
        jPanel2.add(OKButton);
        jPanel2.add(jPanel6);
        jPanel3.add(jLabel1);
        jPanel3.add(jTextHostname);
        jPanel5.add(jLabel8);
        jPanel5.add(jTextIP1);
        jPanel5.add(jTextIP2);
        jPanel5.add(jTextIP3);
        jPanel5.add(jTextIP4);
        jPanel5.add(jLabel9);
        jPanel5.add(jTextSubnet1);
        jPanel5.add(jTextSubnet2);
        jPanel5.add(jTextSubnet3);
        jPanel5.add(jTextSubnet4);
        jPanel5.add(jLabel10);
        jPanel5.add(jTextGateway1);
        jPanel5.add(jTextGateway2);
        jPanel5.add(jTextGateway3);
        jPanel5.add(jTextGateway4);
        jPanel5.add(jLabel11);
        jPanel5.add(jTextDNS1);
        jPanel5.add(jTextDNS2);
        jPanel5.add(jTextDNS3);
        jPanel5.add(jTextDNS4);
        jPanel5.add(jLabel13);
        jPanel5.add(jLabel14);
        jPanel5.add(jLabel15);
        jPanel5.add(jLabel16);
        jPanel5.add(jLabel17);
        jPanel5.add(jLabel18);
        jPanel5.add(jLabel19);
        jPanel5.add(jLabel20);
        jPanel5.add(jLabel21);
        jPanel5.add(jLabel22);
        jPanel5.add(jLabel23);
        jPanel5.add(jLabel24);
        getContentPane().add(jLabel25);
        getContentPane().add(jPanel4);
        getContentPane().add(jPanel1);
        getContentPane().add(jPanel2);
        getContentPane().add(jPanel3);
        getContentPane().add(jPanel5);
        getContentPane().add(jTextComment);
        getContentPane().add(jLabel12);
        // Fixed dialog size. setResizable(false) below keeps the absolute layout from being
        // stretched.
        setSize(new Dimension(384, 447));

        // Listen for Cancel Button events
        CancelButton.addActionListener( new ActionListener() {  // anon. inner class
            public void actionPerformed(ActionEvent e) 
            { CancelButtonActionPerformed(e); }});	       // route to method

        // Listen for OK Button events
        OKButton.addActionListener( new ActionListener() {  // anon. inner class
            public void actionPerformed(ActionEvent e) 
            { OKButtonActionPerformed(e); }});	       // route to method
        
        // Listen for main window events
        addWindowListener( new WindowAdapter() {  // anon. inner class
            public void windowClosing(WindowEvent e) 
            { thisWindowClosing(e); }});	  // route window close event 

        // Listen for dhcpRadioButton events
        dhcpRadioButton.addActionListener( new ActionListener() {  // anon. inner class
            public void actionPerformed(ActionEvent e) 
            { dhcpRadioButtonStateChanged(); }});	       // route to method
            
        // Listen for manualIpRadioButton events
        manualIpRadioButton.addActionListener( new ActionListener() {  // anon. inner class
            public void actionPerformed(ActionEvent e) 
            { manualIpRadioButtonStateChanged(); }});	       // route to method
            
        setResizable( false );



        // Applies the localized texts and creates the hostnames array that
        // displayBadHostnameMessage depends on.
        setComponentText();


        // listen for key strokes in the textfields
        KeyAdapter ka = new KeyAdapter(){
            public void keyTyped(KeyEvent e)
            {
                changePending = true;
            }
        };

        jTextHostname.addKeyListener(ka);
        jTextComment.addKeyListener(ka);
        
        jTextIP1.addKeyListener(ka);
        jTextIP2.addKeyListener(ka);
        jTextIP3.addKeyListener(ka);
        jTextIP4.addKeyListener(ka);

        jTextSubnet1.addKeyListener(ka);
        jTextSubnet2.addKeyListener(ka);
        jTextSubnet3.addKeyListener(ka);
        jTextSubnet4.addKeyListener(ka);

        jTextGateway1.addKeyListener(ka);
        jTextGateway2.addKeyListener(ka);
        jTextGateway3.addKeyListener(ka);
        jTextGateway4.addKeyListener(ka);

        jTextDNS1.addKeyListener(ka);
        jTextDNS2.addKeyListener(ka);
        jTextDNS3.addKeyListener(ka);
        jTextDNS4.addKeyListener(ka);


        // Makes the two radio buttons mutually exclusive. Their action listeners run only on user
        // clicks, not on setSelected.
        ButtonGroup bg = new ButtonGroup();
	    bg.add(manualIpRadioButton);
        bg.add(dhcpRadioButton);

        // In mode 1 the DHCP hostname is offered as the new name, and the change counts as pending
        // even if the user types nothing.
        if(changetoDHCPName)
        {
            jTextHostname.setText(packet.getDHCPhostname());
            changePending = true;
        }
        else
        {
            jTextHostname.setText(packet.getHostnameString());
        }
        
        // In mode 2 the packet's addresses are not loaded: the fields are enabled and zeroed, and
        // the change counts as pending so that OK sends it.
        if(changetoManualIP)
        {
            manualIpRadioButton.setSelected(true);
            setFrameForIpManual();
            changePending = true;
        }
        else
        {
            // Splits the packet's packed 32-bit addresses into the octet fields. They are filled
            // even when DHCP is in use, so the disabled fields show the current values.
            setIpText(packet.getIp());
            setSubnetText(packet.getSubnet());
            setGatewayText(packet.getGateway());
            setDnsText(packet.getDns());

            
            // Under DHCP only the radio is selected, because the fields are already disabled from
            // the setup above.
            if(packet.isUsingDHCP())
            {
                dhcpRadioButton.setSelected(true);
            }
            else
            {
                manualIpRadioButton.setSelected(true);
                // setSelected fires no action event, so the handler is called directly to enable
                // the fields. The packet is not using DHCP here, so the call leaves changePending
                // unchanged.
                manualIpRadioButtonStateChanged();
            }
      }

      ethernetValueLabel.setText(packet.getEthernetString());
      // The serial number is shown as uppercase hexadecimal, for example 6699 becomes "1A2B".
      serialValueLabel.setText(Long.toHexString(packet.getSerial()).toUpperCase());
      jTextComment.setText(packet.getCommentString());
      firmwareValueLabel.setText(packet.getFirmwareString());

    }

   /**
    * Runs when the native peer is created. The first time only, it grows the height by the
    * preferred height of any menu bar, so a menu bar doesn't take space from the content laid out
    * at fixed positions.
    */
   public void addNotify() {
       super.addNotify();
       if ( mShown )
           return;
       JComponent comp = getJMenuBar();
       if ( comp != null ) {
           Dimension size = comp.getPreferredSize();
           setSize( getSize().width, getSize().height + size.height );
       }
       mShown = true;
   }

    // Hide and dispose the dialog when the window is closed
    void thisWindowClosing(WindowEvent e) 
    {
        // The window close button discards edits the same way Cancel does: nothing is sent and
        // observers are not notified.
        setVisible( false );
        dispose();
    }

    public void OKButtonActionPerformed(ActionEvent e) 
    {
        // With no pending change, OK just closes. Otherwise the dialog stays open on a bad
        // hostname or a device-state error, and closes only after success or a connection error.
        if(changePending)
        {
            //apply changes
            int needReboot = 0;
            
            String tempHostname = jTextHostname.getText();
            // Fixed-size buffers: 64 bytes for the comment and 32 for the hostname. Shorter text
            // leaves the remaining bytes zero.
            byte[] commentBuffer = new byte[64];
            byte[] hostnameBuffer = new byte[32];
            
            // getBytes uses the platform default charset. The name is cut to 32 bytes and the rest of
            // hostnameBuffer stays zero. The validation below checks the full string, so a valid
            // name longer than 32 bytes is sent truncated without a message.
            byte[] hostnameBytes = tempHostname.getBytes();
            System.arraycopy(hostnameBytes, 0, hostnameBuffer, 0, (hostnameBytes.length > 32 ? 32 : hostnameBytes.length));
            
            // A rejected hostname returns before newpacket is built, so nothing is sent and the
            // user can correct the name in the still-open dialog.
            if(!isValidHostname(tempHostname))
            {
                displayBadHostnameMessage(tempHostname);
                return;
            }
            

            // Starts from a copy of the original packet, so fields the form doesn't edit keep
            // their values.
            newpacket = new fpcpacket(packet); 
            
            newpacket.setFormat(fpcpacket.FPC_NILANGID_ASCII);
            // All four addresses are read from the form even when DHCP is selected. In that case
            // they hold the packet's current values, or zeros in mode 2. The mode argument below
            // tells the device which to use.
            newpacket.setIp(getIpFromFrame());
            newpacket.setSubnet(getSubnetFromFrame());
            newpacket.setGateway(getGatewayFromFrame());
            newpacket.setDns(getDnsFromFrame());
            newpacket.setHostname(hostnameBuffer);
            
            // Same handling as the hostname: default-charset bytes, cut to 64 and zero-padded, so
            // a longer comment is silently shortened.
            byte[] commentBytes = jTextComment.getText().getBytes();
            int len = commentBytes.length;
            System.arraycopy(commentBytes, 0, commentBuffer, 0, (len > 64 ? 64: len));
            newpacket.setUser_comment(commentBuffer);
            
            try
           {
                // Mode 1 asks the device to use DHCP and mode 2 the manual settings. The return
                // code drives the switch below.
                if(dhcpRadioButton.isSelected())
                {
                    needReboot = AlviZo_2.DoConfigureModule(newpacket , 1);
                }
                else
                {
                    needReboot = AlviZo_2.DoConfigureModule(newpacket , 2);
                }
                
            }
            catch(Exception ex1)
            {
                // A failed send is a failure, shown as a broken connection.
                needReboot = AlviZo_2.FPC_ERROR;
            }

            // FPC_SUCCESS commits and reboots, FPC_ERROR or FPC_TIMEOUT reports a lost connection
            // and closes, and any other code is looked up in the state flags of newpacket.
            switch(needReboot)
            {
                case AlviZo_2.FPC_SUCCESS:// no errors

                    // The change counts as committed as soon as the configuration is accepted, so
                    // observers are notified and the dialog closes even if the reboot request
                    // below fails.
                    changedCommited = true;

                    try
                    {
                        // The reboot targets the device by the Ethernet address carried in
                        // newpacket. Any return code other than FPC_SUCCESS, or an exception,
                        // shows the reboot error.
                        if(AlviZo_2.Reboot(newpacket.getEthernet()) == AlviZo_2.FPC_SUCCESS)//no error
                        {
                             displayRebootInProgress();
                        }
                        else//unknown error
                        {
                            displayRebootError();
                        }
                        
                    }
                    catch(Exception ex1)
                    {
                        displayRebootError();
                    }
                
                    break;

                case AlviZo_2.FPC_ERROR:
                // A connection error also closes the dialog, and changedCommited stays false, so
                // observers are not notified.
                case AlviZo_2.FPC_TIMEOUT:// connection broken

                    displayBadConnectionMessage();
                    setVisible( false );
                    dispose();
                    break;

                // For other codes, the config-state flag is checked before the in-use flag, and at
                // most one message is shown. If neither flag is set, nothing is shown. The dialog
                // stays open either way so the user can retry.
                default:

                    if(newpacket.isInConfigState())
                    {
                        displayNotConfiguredMessage();
                    }
                    else if(newpacket.isInUse())
                    {
                        displayInUseMessage();
                    }
                    break;
            }
                
            
            if(changedCommited)
            {
                // Observers are notified through the original packet, not newpacket, after a
                // successful configuration.
                packet.setChanged();
                packet.notifyObservers();
                    
                setVisible( false );
                dispose();
            }
        }
        else
        {
            //no changes made, just close
            
            setVisible( false );
            dispose();
        }
       
    }

    public void CancelButtonActionPerformed(ActionEvent e) 
    {
            // Closes without sending anything and without notifying observers, whatever changes
            // are pending.
            setVisible( false );
            dispose();
            
    }

    /**
     * Enables the four address rows for editing and keeps their current values. A change becomes
     * pending only when the packet currently uses DHCP, that is, when this click is a real switch
     * of mode.
     */
    public void manualIpRadioButtonStateChanged()
    {
        jLabel8.setEnabled(true);
        jTextIP1.setEnabled(true);
        jTextIP2.setEnabled(true);
        jTextIP3.setEnabled(true);
        jTextIP4.setEnabled(true);

        jLabel9.setEnabled(true);
        jTextSubnet1.setEnabled(true);
        jTextSubnet2.setEnabled(true);
        jTextSubnet3.setEnabled(true);
        jTextSubnet4.setEnabled(true);

        jLabel10.setEnabled(true);
        jTextGateway1.setEnabled(true);
        jTextGateway2.setEnabled(true);
        jTextGateway3.setEnabled(true);
        jTextGateway4.setEnabled(true);

        jLabel11.setEnabled(true);
        jTextDNS1.setEnabled(true);
        jTextDNS2.setEnabled(true);
        jTextDNS3.setEnabled(true);
        jTextDNS4.setEnabled(true);

        if(packet.isUsingDHCP())
        {
            changePending = true;
        }
    }

    /**
     * Disables the address rows without clearing them. Their values are still read on OK but sent
     * with DHCP mode 1. A change becomes pending only when the packet currently uses manual
     * addressing.
     */
    public void dhcpRadioButtonStateChanged()
    {
        jLabel8.setEnabled(false);
        jTextIP1.setEnabled(false);
        jTextIP2.setEnabled(false);
        jTextIP3.setEnabled(false);
        jTextIP4.setEnabled(false);

        jLabel9.setEnabled(false);
        jTextSubnet1.setEnabled(false);
        jTextSubnet2.setEnabled(false);
        jTextSubnet3.setEnabled(false);
        jTextSubnet4.setEnabled(false);

        jLabel10.setEnabled(false);
        jTextGateway1.setEnabled(false);
        jTextGateway2.setEnabled(false);
        jTextGateway3.setEnabled(false);
        jTextGateway4.setEnabled(false);

        jLabel11.setEnabled(false);
        jTextDNS1.setEnabled(false);
        jTextDNS2.setEnabled(false);
        jTextDNS3.setEnabled(false);
        jTextDNS4.setEnabled(false);

        // Switching back to the packet's own mode doesn't clear changePending set by an earlier
        // switch.
        if(!packet.isUsingDHCP())
        {
            changePending = true;
        }
    }

    /**
     * Checks the name character by character. For example, "a" passes, "a-b" passes, while "-a",
     * "a-" and "a_b" fail. Character.isLetter and isLetterOrDigit follow Unicode categories, so
     * non-ASCII letters and digits also pass these checks.
     */
    public boolean isValidHostname(String name)
    {   //a hostname can not be shorter than one character
        //a hostname must begin with a letter
        //a hostname can contain only letters(A-Z a-z)number(0-9) and the hyphen(-)
        //a hostname can not have a hyphen in its first or last character
        //a hostname can not contain a zero-bit character (zero is NUL not ASCII 0)
        
        char[] test;
        int len = 0;
        
        if(name.length()<=0)
        {
            return false;// string has length of 0
        }
        
        test = name.toCharArray();
        // len is the index of the last character. For a one-character name it is 0, so both end
        // checks test the same character and the loop below doesn't run.
        len = test.length-1; //marker for last character
        
        if(!Character.isLetter(test[0]))
        {
            return false; //first char is not a letter
        }
        
        if(!Character.isLetterOrDigit(test[len]))
        {
            return false; //last char is not aletter or number
        }
        
        // Only the inner characters are scanned here, because the first and last were checked
        // above. A hyphen is accepted only in these positions.
        for(int i = 1 ; i < len ; i++)
        {
            if(!Character.isLetterOrDigit(test[i]) )
            {
                if(test[i] == '-')
                    continue; //char is '-'
                else
                    return false; // is not a letter number or '-'
            }
        }
        return true;
    }

    /**
     * Used for constructor mode 2. It enables the same fields as manualIpRadioButtonStateChanged,
     * but also resets all sixteen octets to "0" and leaves changePending to the caller.
     */
    public void setFrameForIpManual()
    {
        jLabel8.setEnabled(true);
        jTextIP1.setEnabled(true);
        jTextIP2.setEnabled(true);
        jTextIP3.setEnabled(true);
        jTextIP4.setEnabled(true);

        jLabel9.setEnabled(true);
        jTextSubnet1.setEnabled(true);
        jTextSubnet2.setEnabled(true);
        jTextSubnet3.setEnabled(true);
        jTextSubnet4.setEnabled(true);

        jLabel10.setEnabled(true);
        jTextGateway1.setEnabled(true);
        jTextGateway2.setEnabled(true);
        jTextGateway3.setEnabled(true);
        jTextGateway4.setEnabled(true);

        jLabel11.setEnabled(true);
        jTextDNS1.setEnabled(true);
        jTextDNS2.setEnabled(true);
        jTextDNS3.setEnabled(true);
        jTextDNS4.setEnabled(true);


        jTextIP1.setText("0");
        jTextIP2.setText("0");
        jTextIP3.setText("0");
        jTextIP4.setText("0");
        jTextSubnet1.setText("0");
        jTextSubnet2.setText("0");
        jTextSubnet3.setText("0");
        jTextSubnet4.setText("0");
        jTextGateway1.setText("0");
        jTextGateway2.setText("0");
        jTextGateway3.setText("0");
        jTextGateway4.setText("0");
        jTextDNS1.setText("0");
        jTextDNS2.setText("0");
        jTextDNS3.setText("0");
        jTextDNS4.setText("0");
    }

    public long getIpFromFrame()
    {
        long temp = 0;

        temp = temp + jTextIP1.getValue();
        temp = temp << 8;
        temp = temp + jTextIP2.getValue();
        temp = temp << 8;
        temp = temp + jTextIP3.getValue();
        temp = temp << 8;
        temp = temp + jTextIP4.getValue();

        return temp;
    }

    public long getSubnetFromFrame()
    {
        long temp = 0;

        temp = temp + jTextSubnet1.getValue();
        temp = temp << 8;
        temp = temp + jTextSubnet2.getValue();
        temp = temp << 8;
        temp = temp + jTextSubnet3.getValue();
        temp = temp << 8;
        temp = temp + jTextSubnet4.getValue();

        return temp;
    }

    /**
     * Same big-endian packing as getIpFromFrame, applied to the gateway fields.
     */
    public long getGatewayFromFrame()
    {
        long temp = 0;

        temp = temp + jTextGateway1.getValue();
        temp = temp << 8;
        temp = temp + jTextGateway2.getValue();
        temp = temp << 8;
        temp = temp + jTextGateway3.getValue();
        temp = temp << 8;
        temp = temp + jTextGateway4.getValue();

        return temp;
    }

    /**
     * Same big-endian packing as getIpFromFrame, applied to the DNS fields.
     */
    public long getDnsFromFrame()
    {
        long temp = 0;

        temp = temp + jTextDNS1.getValue();
        temp = temp << 8;
        temp = temp + jTextDNS2.getValue();
        temp = temp << 8;
        temp = temp + jTextDNS3.getValue();
        temp = temp << 8;
        temp = temp + jTextDNS4.getValue();

        return temp;
    }

    /**
     * Reverses getIpFromFrame. It takes the low byte for the last field, then shifts right 8 for
     * each earlier field. For example, 3232235786 gives 10, 1, 168, 192 from right to left.
     * Masking with 0xFF ignores any bits above the lowest 32.
     */
    public void setIpText(long ip)
    {
        long temp = ip;

        jTextIP4.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextIP3.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextIP2.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextIP1.setText(Long.toString(temp & 0xFF));
    }

    /**
     * Same low-byte-first split as setIpText, applied to the subnet fields.
     */
    public void setSubnetText(long subnet)
    {
        long temp = subnet;

        jTextSubnet4.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextSubnet3.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextSubnet2.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextSubnet1.setText(Long.toString(temp & 0xFF));
    }

    /**
     * Same low-byte-first split as setIpText, applied to the gateway fields.
     */
    public void setGatewayText(long gateway)
    {
        long temp = gateway;

        jTextGateway4.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextGateway3.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextGateway2.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextGateway1.setText(Long.toString(temp & 0xFF));
    }

    /**
     * Same low-byte-first split as setIpText, applied to the DNS fields.
     */
    public void setDnsText(long dns)
    {
        long temp = dns;

        jTextDNS4.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextDNS3.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextDNS2.setText(Long.toString(temp & 0xFF));
        temp = temp >> 8;

        jTextDNS1.setText(Long.toString(temp & 0xFF));
    }

    public void displayBadHostnameMessage(String name)
    {
        // Reuses the single-element array created by setComponentText, so this must not run before
        // initComponents.
        hostnames[0] = name;

        JOptionPane.showMessageDialog(this, Hostname_Message.format(hostnames), titleText, JOptionPane.ERROR_MESSAGE);
    }
    
    
    /**
     * Reached for FPC_ERROR, FPC_TIMEOUT, or an exception from DoConfigureModule.
     */
    public void displayBadConnectionMessage()
    {
        JOptionPane.showMessageDialog(this, deviceNotFoundMessage, titleText, JOptionPane.ERROR_MESSAGE);
    }

    public void displayNotConfiguredMessage()
    {
        JOptionPane.showMessageDialog(this, deviceNotConfigModeMessage, titleText, JOptionPane.ERROR_MESSAGE);
    }

    public void displayInUseMessage()
    {
        JOptionPane.showMessageDialog(this, inUseMessage, titleText, JOptionPane.ERROR_MESSAGE);
    }


    /**
     * This is the only message shown with PLAIN_MESSAGE. It follows a successful configuration and
     * reboot request.
     */
    public void displayRebootInProgress()
    {
        JOptionPane.showMessageDialog(this, rebootNotificationMessage, titleText, JOptionPane.PLAIN_MESSAGE);
    }

    public void displayRebootError()
    {
        JOptionPane.showMessageDialog(this, rebootErrorMessage, titleText, JOptionPane.ERROR_MESSAGE);
    }
    
    
    
    
    
    /**
     * Replaces the English placeholder texts from initComponents with the localized strings,
     * appending the localized colon to each label. The value labels and the comment label keep
     * their localized captions only after this runs.
     */
    public void setComponentText()
    {
  
        setTitle(titleText); 

        jLabel25.setText(networkText + colonText);
        jLabel2.setText(serialText + colonText);
        jLabel4.setText(ethernetText + colonText);
        jLabel6.setText(firmwareText + colonText);
        dhcpRadioButton.setText(obtainIpText);
        manualIpRadioButton.setText(ipSettingsText + colonText);
        CancelButton.setText(cancelText);
        OKButton.setText(okText);
        
        jLabel1.setText(hostnameText + colonText);
        jLabel8.setText(ipAddressText + colonText);
        jLabel9.setText(subnetText + colonText);
        jLabel10.setText(gatewayText + colonText);
        jLabel11.setText(dnsText + colonText);
        jLabel12.setText(commentText + colonText);
        
        // Creates the argument holder for the hostname message here, so every dialog that has run
        // initComponents has it ready before OK can be pressed.
        hostnames = new Object[1];
    }

}
