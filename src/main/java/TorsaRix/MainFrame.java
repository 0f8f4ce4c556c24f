/*
 * Builds and runs the main window: a fixed-size frame holding a table of fpcpacket rows, plus
 * Properties, Refresh and Exit buttons. Refresh passes a new empty Vector to
 * WaitDialog.initComponents, installs it as the model's data and warns if any row has its conflict
 * flag set. Properties opens a modal dialog chosen from the selected packet's state, after
 * registering the frame as an Observer of that packet. When a packet notifies, update drops its
 * row. initComponents must run before the frame is shown, as main does.
 */
package TorsaRix;

import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class MainFrame  extends JFrame implements Observer{
  JPanel jPanel1 = new JPanel();
  JButton propertiesButton = new JButton();
  JButton refreshButton = new JButton();
  JButton exitButton = new JButton();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable1 = new JTable();
  EnetConfigTableModel tableModel;
  Vector newVect;
  boolean deletePacketFromList = false;
  private StringTable strings = new StringTable("EthernetConfig");

  /**
   * unconfiguredText and busyText are read by HostRenderer through its MainFrame reference.
   */
  final String unconfiguredText = strings.getString("IDS_UNCONFIGURED");
  final String busyText = strings.getString("IDS_BUSY");

  final String propertiesText = strings.getString("IDS_SPACE_PROPERTIES");
  final String titleText = strings.getString("IDS_APP_TITLE");
  final String refreshText = strings.getString("IDS_REFRESH");
  final String exitText = strings.getString("IDS_EXIT");
  final String badNetworkMessage = strings.getString("IDS_DHCP_ERROR");
  final String busyMessage = strings.getString("IDS_BUSY_MESSAGE");

JTextArea tempTextArea = new JTextArea();

  /**
   * Builds nothing; all layout and wiring happen in initComponents.
   */
  public MainFrame() {

}

  public static void main(String[] args) throws Exception {
    MainFrame frame = new MainFrame();
    frame.initComponents();
    frame.setVisible(true);
  }

  //Component initialization
  public void initComponents() throws Exception {

    // The content pane gets a null layout below, so each component needs an explicit size and
    // location. The 720-wide panel starting at x -43 spans past the 642-wide frame, and its
    // centred FlowLayout with 145-pixel gaps places the buttons near the frame's middle.
    jPanel1.setSize(new Dimension(720, 30));
    jPanel1.setLocation(new Point( -43, 220));
    jPanel1.setVisible(true);
    jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 145, 1));
    propertiesButton.setEnabled(false);
    propertiesButton.setVisible(true);
    propertiesButton.setRolloverEnabled(false);
    // These English labels and the title are replaced by localized text when setComponentText runs
    // further down.
    propertiesButton.setText("Properties...");
    refreshButton.setVisible(true);
    refreshButton.setRolloverEnabled(false);
    refreshButton.setText("Refresh");
    exitButton.setVisible(true);
    exitButton.setRolloverEnabled(false);
    exitButton.setText("Exit");
    jScrollPane1.setSize(new Dimension(620, 200));
    jScrollPane1.setLocation(new Point(10, 10));
    jScrollPane1.setVisible(true);
    jTable1.setRowHeight(18);
    jTable1.setVisible(true);

    jTable1.setShowVerticalLines(false);
    jTable1.setShowHorizontalLines(false);
    this.setLocation(new Point(5, 40));
    this.getContentPane().setLayout(null);
    this.setTitle("TorsaRix.MainFrame");
    jPanel1.add(propertiesButton, null);
    jPanel1.add(refreshButton, null);
    jPanel1.add(exitButton, null);
    jScrollPane1.getViewport().add(jTable1, null);
    this.getContentPane().add(jPanel1, null);
    this.getContentPane().add(jScrollPane1, null);
    setSize(new Dimension(642, 285) );
    propertiesButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        propertiesButtonActionPerformed(e);
      }
    });

    refreshButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshButtonActionPerformed(e);
      }
    });

    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exitButtonActionPerformed(e);
      }
    });

    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
    this.setResizable(false);
    setComponentText();


    //initialize the table
	  tableModel = new EnetConfigTableModel(new Vector());

	jTable1.setModel(tableModel);
	jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	//register a listener for changes in the selection
	jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

	    public void valueChanged(ListSelectionEvent e) {
	        //Ignore extra messages.
	        if (e.getValueIsAdjusting()) return;

	        ListSelectionModel lsm =
	            (ListSelectionModel)e.getSource();
	        if (lsm.isSelectionEmpty()) {
	        	propertiesButton.setEnabled(false);
	            //no row is selected
	        } else {
	        	propertiesButton.setEnabled(true);
	        }
	    }
	});

	//Set up the CellRenderer for the first column
	jTable1.getColumnModel().getColumn(0).setCellRenderer(new HostRenderer(this));

    // Preferred widths are set for the five model columns by index.
    for (int i = 0; i < jTable1.getColumnCount(); i++) {
		//Set width of columns
		  if(i == 0)
		  jTable1.getColumnModel().getColumn(i).setPreferredWidth(100);
		  if(i == 1)
		  jTable1.getColumnModel().getColumn(i).setPreferredWidth(85);
		  if(i == 2)
		  jTable1.getColumnModel().getColumn(i).setPreferredWidth(55);
		  if(i == 3)
		  jTable1.getColumnModel().getColumn(i).setPreferredWidth(60);
		  if(i == 4)
		  jTable1.getColumnModel().getColumn(i).setPreferredWidth(100);


   }

}

  /**
   * When a menu bar is present, the frame grows by its height so the content area keeps its size.
   * mShown makes this happen once, even if addNotify runs again.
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
   * Closing the window ends the JVM, just like the Exit button.
   */
  void thisWindowClosing(WindowEvent e) {
    setVisible(false);
    dispose();
    System.exit(0);
  }

  public void exitButtonActionPerformed(ActionEvent e) {

    this.setVisible(false);
    this.dispose();
    System.exit(0);

  }

  public void refreshButtonActionPerformed(ActionEvent e) {
    refreshTable();

  }

 public void propertiesButtonActionPerformed(ActionEvent e) {

  try{
  	int selectedRow = jTable1.getSelectedRow();
  	// -1 means no row is selected.
  	if (selectedRow == -1) return;
	fpcpacket p = tableModel.getRow(selectedRow);



  // Observing the packet before any check means any notification it sends later reaches update,
  // which removes its row.
  p.addObserver(this);

  if(p.isBusy()){
		displayBusyErrorMessage();
		return;
   }
   // An unconfigured packet or one with IP 0 opens PropertiesFrame in mode 2. A configured packet
   // without a conflict opens it in mode 0, and a conflict opens SettingsDlg instead. Each dialog
   // is modal, so this method waits until it closes.
   if(!p.isConfigured() ||p.getIp() == 0){
	    PropertiesFrame pf = new PropertiesFrame(p,2);
		pf.initComponents();
		pf.setLocationRelativeTo(this);
		pf.setModal(true);
		pf.setVisible(true);

   }else
	if(p.getConflictFlag() == false){
		PropertiesFrame pf = new PropertiesFrame(p,0);
		pf.initComponents();
		pf.setLocationRelativeTo(this);
		pf.setModal(true);
		pf.setVisible(true);

	}else{ 								//check if DHCP error
		SettingsDlg sd = new SettingsDlg(p);
		sd.initComponents();
		sd.setLocationRelativeTo(this);
		sd.setModal(true);
		sd.setVisible(true);
	}

  }catch (Exception e1){e1.printStackTrace();}



}
  public void refreshTable(){
  			try{
  				// The model takes whatever WaitDialog.initComponents leaves in this Vector.
  				Vector newVect = new Vector(20);
  				WaitDialog wd = new WaitDialog();

  			  wd.initComponents(this,newVect);

				tableModel.setData(newVect);
				// Clearing the selection fires the listener, which disables the Properties button
				// until a row is picked again.
				jTable1.clearSelection();
			   	jTable1.revalidate();
				jTable1.repaint();

			  	// Returns at the first row with its conflict flag set, so the warning shows at
			  	// most once per refresh.
			  	for(int i = 0;i < newVect.size(); i++)
					  if(((fpcpacket)newVect.elementAt(i)).getConflictFlag()){
						  displayBadNetworkSettingsMessage();
						  return;
					  }


  			}catch (Exception e1){
  				e1.printStackTrace();
  				return;
  			}

  }

/**
 * Swaps the English defaults for the localized button labels and title.
 */
public void setComponentText() {

	propertiesButton.setText(propertiesText);
 	refreshButton.setText(refreshText);
 	exitButton.setText(exitText);
 	this.setTitle(titleText);
 	tempTextArea.setLineWrap(true);
 	tempTextArea.setVisible(true);
 	tempTextArea.setBackground(null);
 	tempTextArea.setWrapStyleWord(true);
 	tempTextArea.setSize(new Dimension(300, 100));
 	tempTextArea.setFont(new Font("Application", Font.PLAIN, 12));
 	tempTextArea.setEditable(false);
 }
 public void displayBadNetworkSettingsMessage(){
 	 JOptionPane.showMessageDialog(this,badNetworkMessage ,titleText,JOptionPane.WARNING_MESSAGE);

 }

 public void displayBusyErrorMessage(){
 	JOptionPane.showMessageDialog(this,busyMessage ,titleText,JOptionPane.WARNING_MESSAGE);

 }
/**
 * The selection is cleared before the row is removed, which also disables the Properties button;
 * the observed object must be an fpcpacket, and the second argument is ignored.
 */
public void update(Observable obs, Object o){

	//find the fpc packet in the table and delete it
	jTable1.clearSelection();

	tableModel.remove((fpcpacket)obs);
}

  /**
   * One label is reused for every column-0 cell, so each call must set its text, icon and colours
   * again.
   */
  static class HostRenderer extends JLabel implements TableCellRenderer {
  	private final MainFrame mainFrame;

  	public HostRenderer(MainFrame mainFrame) {
  		this.mainFrame = mainFrame;
  		setOpaque(true); //MUST do this for background to show up.
    }
    public Component getTableCellRendererComponent(
                            JTable table, Object value,
                            boolean isSelected, boolean hasFocus,
                            int row, int column) {

      setText((String)value);
      setFont(table.getFont());
      EnetConfigTableModel tableModel = (EnetConfigTableModel) table.getModel();
       fpcpacket p = tableModel.getRow(row);
       try {
       // A busy packet shows busyText. Otherwise an unconfigured packet or one with IP 0 shows
       // unconfiguredText, a DHCP packet shows its hostname and any other shows its IP text. An
       // exception from the packet leaves the model's value as the text.
       if(!p.isBusy())
       {
          if(!p.isConfigured() || p.getIp() == 0){
          	setText(mainFrame.unconfiguredText);
          }else
          if(p.isUsingDHCP()){
	         setText(p.getHostnameString());
      	  }else {
        	setText(p.getIpText());
          }
       } else {
       	setText(mainFrame.busyText);
       }

      } catch ( Exception e1) {};
      // The icon is chosen by the conflict flag and loaded from the class path on every call.
      if(p.getConflictFlag()){
	  	 setIcon(new ImageIcon(this.getToolkit().getImage(ClassLoader.getSystemResource("images/conflict.gif"))));
	}else {
		 setIcon(new ImageIcon(this.getToolkit().getImage(ClassLoader.getSystemResource("images/normal.gif"))));
	}


      // Colours follow selection each time because the shared label keeps the values from the
      // previous cell.
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      } else {
        setBackground(table.getBackground());
        setForeground(table.getForeground());
      }
      return this;
    }
  }

  private boolean mShown = false;
}
