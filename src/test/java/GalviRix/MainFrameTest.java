package GalviRix;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class MainFrameTest {
  MainFrame frame;

  @After
  public void close() {
    if (frame != null) frame.dispose();
  }

  /** G1: the window opens as main opens it, with the string table's texts and Update disabled. */
  @Test
  public void startShowsTextsWithUpdateDisabled() throws Exception {
    frame = new MainFrame();
    frame.initComponents();
    frame.setVisible(true);
    assertEquals("Ethernet Device Firmware Update", frame.getTitle());
    assertEquals("IP address or hostname", frame.jLabel1.getText());
    assertEquals("Browse...", frame.BrowseButton.getText());
    assertFalse(frame.UpdateButton.isEnabled());
  }
}
