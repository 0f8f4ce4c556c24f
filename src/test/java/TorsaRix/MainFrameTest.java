package TorsaRix;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class MainFrameTest {
  MainFrame frame;

  @After
  public void close() {
    if (frame != null) frame.dispose();
  }

  /** T1: the window opens as main opens it, with the string table's texts and an empty table. */
  @Test
  public void startShowsTextsAndEmptyTable() throws Exception {
    frame = new MainFrame();
    frame.initComponents();
    frame.setVisible(true);
    assertEquals("Ethernet Device Configuration", frame.getTitle());
    assertEquals("Properties...", frame.jButton1.getText());
    assertEquals("Refresh", frame.jButton2.getText());
    assertEquals("Exit", frame.jButton3.getText());
    assertEquals("IP Address", frame.jTable1.getColumnName(0));
    assertEquals("Comment", frame.jTable1.getColumnName(4));
    assertEquals(0, frame.jTable1.getRowCount());
    assertFalse(frame.jButton1.isEnabled());
  }
}
