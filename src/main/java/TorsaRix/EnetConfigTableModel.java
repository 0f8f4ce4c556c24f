/*
 * Presents a Vector of fpcpacket rows as a five-column Swing table model. Column headers come from
 * the "EthernetConfig" string table, and each cell is read from the packet at that row. The
 * hostname, model and comment fields are turned into Strings and cut at the first zero character.
 * setData, addRow and remove change the rows and fire the matching table events so an attached
 * JTable redraws.
 */
package TorsaRix;

import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EnetConfigTableModel extends AbstractTableModel {
  private boolean DEBUG = false;

  /**
   * Headers are looked up once, when the model is built, and their order fixes the column indexes
   * that getValueAt switches on.
   */
  private StringTable strings = new StringTable("EthernetConfig");

  final String[] columnNames = { 
		  strings.getString("IDS_IP_ADDRESS"),
		  strings.getString("IDS_ETHERNET_ADDRESS"),
		  strings.getString("IDS_SERIAL_NUMBER"),
		  strings.getString("IDS_MODEL"),
		  strings.getString("IDS_COMMENT")
  };
  /**
   * Every element must be an fpcpacket, because getValueAt and getRow cast each one they read.
   */
  Vector rowData;
  public EnetConfigTableModel () {
  	rowData = new Vector();
  }
  /**
   * The given Vector itself becomes the row store, so changes the caller makes to it directly
   * reach the table without any event.
   */
  public EnetConfigTableModel(Vector data) {
  	rowData = data;
  }

 /**
  * Replaces the whole row set and tells listeners that everything changed, so the table discards
  * its view of the old rows.
  */
 public void setData(Vector data) {
 	rowData = data;
 	this.fireTableDataChanged();
 }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
  	return rowData.size();
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  /**
   * Text columns end at the first zero character, so a field holding "host" followed by zeros
   * shows "host", and with no zero the whole string is returned. The serial shows as upper-case
   * hex, e.g. 48879 gives "BEEF", and any other column index gives "INVALID".
   */
  public Object getValueAt(int row, int col) {
  	fpcpacket p = (fpcpacket)rowData.elementAt(row);
  	String s;
  	int	i;
  	switch (col) {
  	case 0:	s = new String(p.getHostname());
			if ( (i = s.indexOf(0)) == -1) return s;
  			else return s.substring(0,i);
  	case 1:
  	    return p.getEthernetString();
  	case 2:
  	    return Long.toHexString(p.getSerial()).toUpperCase();
  	case 3:
  	    s = new String(p.getModel_desc());
  	    if ( (i = s.indexOf(0)) == -1) return s;
  	    else return s.substring(0,i);
  	case 4:
  	    s = new String(p.getUser_comment());
  	    if ( (i = s.indexOf(0)) == -1) return s;
  	    else return s.substring(0,i);
  	default:
  		return "INVALID";
  	}
  }

  /**
   * The type comes from row 0's value, so this needs at least one row; every case in getValueAt
   * returns a String.
   */
  public Class getColumnClass(int c) {
    return getValueAt(0, c).getClass();
  }

  public fpcpacket getRow(int index){
  	return (fpcpacket)rowData.elementAt(index);
}

  /**
   * The insert event covers only the new last index, e.g. adding to two rows fires rows 2 to 2.
   */
  public void addRow(fpcpacket p) {

  	 rowData.addElement(p);
  	 fireTableRowsInserted(rowData.size() - 1,rowData.size() - 1);
     return;

  }

  public boolean remove(fpcpacket p)
  {
      // indexOf and removeElement both act on the first match, so the index read before removal is
      // the row that disappears.
      int index = rowData.indexOf(p);
      boolean removed = rowData.removeElement(p);
      // Listeners hear of the row only once it is gone, and only if it was there.
      if (removed) fireTableRowsDeleted(index,index);
  	return removed;

 }


}
