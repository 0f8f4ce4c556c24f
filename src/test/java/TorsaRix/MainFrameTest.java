/*
 * Drives the Ethernet device configuration window end to end. Each test opens MainFrame through
 * main on the Swing event thread. Devices starts the device process only when a test presses
 * Refresh, and the test then works the table, PropertiesFrame and SettingsDlg by calling their
 * handlers as clicks would. Gui answers message boxes with OK and records their texts in order, so
 * after a refresh the DHCP warning is at index 0 and later boxes start at index 1. Each test ends
 * by stopping the device process and disposing every window, so the next one reads the device list
 * afresh.
 */
package TorsaRix;

import static org.junit.Assert.*;

import java.awt.Window;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import AlviZo.firmwareInfo;
import AlviZo.fpcpacket;
import support.Devices;
import support.Gui;

/** TorsaRix's jobs, T1 to T7, through MainFrame against the device stand-in. */
public class MainFrameTest {
  /**
   * Compared with startsWith, since the box carries more text after this sentence.
   */
  static final String DHCP_ERROR = "A device that uses DHCP has a hostname that does not match its IP address in DNS.";
  static final String REBOOTING = "The device is restarting with its new settings. This can take up to a minute.";
  MainFrame frame;

  @Before
  public void start() throws Exception {
    // Clears the texts left by the previous test, so message indexes count from this test's first
    // box.
    Gui.reset();
    Gui.run(() -> MainFrame.main(null));
    // Waits up to 20 seconds for the window main shows; no device process runs yet, which is why
    // T1 sees an empty table.
    frame = Gui.window(MainFrame.class);
  }

  @After
  public void stop() throws Exception {
    // Stopped before the windows close, and Devices.start stops any earlier process too, so each
    // test's devices start from the list file's state.
    Devices.stop();
    Gui.closeAll();
  }

  /** Starts the stand-in and presses Refresh. */
  void refresh() throws Exception {
    Devices.start();
    Gui.run(() -> frame.refreshButtonActionPerformed(null));
  }

  /**
   * Matches on the model's column 0, which holds the hostname even where the renderer shows an IP
   * address or a status (see shown); the unconfigured device is found with the empty string.
   */
  int row(String hostname) {
    for (int i = 0; i < frame.jTable1.getRowCount(); i++)
      if (frame.tableModel.getValueAt(i, 0).equals(hostname))
        return i;
    // A missing device fails the test here rather than returning -1 into a selection call.
    throw new AssertionError("no row " + hostname);
  }

  /**
   * Reads what the user sees, the renderer's label text, not the model value; the one-element
   * array carries the text out of the lambda run on the event thread.
   */
  String shown(int row) throws Exception {
    String[] text = new String[1];
    Gui.run(() -> text[0] = ((JLabel) frame.jTable1.prepareRenderer(frame.jTable1.getCellRenderer(row, 0), row, 0)).getText());
    return text[0];
  }

  /** Selects the device's row and presses Properties; returns the dialog it opens. */
  <T extends Window> T properties(String hostname, Class<T> type) throws Exception {
    // Both indexes are the same row, so exactly one row is selected.
    Gui.run(() -> frame.jTable1.setRowSelectionInterval(row(hostname), row(hostname)));
    // Gui.open does not wait, because the handler may open a window that blocks until closed;
    // Gui.window then polls for the dialog of the requested type.
    Gui.open(() -> frame.propertiesButtonActionPerformed(null));
    return Gui.window(type);
  }

  /** T1: the window opens as main opens it, with the string table's texts and an empty table. */
  @Test
  public void startShowsTextsAndEmptyTable() throws Exception {
    assertEquals("Ethernet Device Configuration", frame.getTitle());
    assertEquals("Properties...", frame.propertiesButton.getText());
    assertEquals("Refresh", frame.refreshButton.getText());
    assertEquals("Exit", frame.exitButton.getText());
    assertEquals("IP Address", frame.jTable1.getColumnName(0));
    assertEquals("Comment", frame.jTable1.getColumnName(4));
    // Empty because Refresh has not been pressed, and with no selection Properties stays disabled.
    assertEquals(0, frame.jTable1.getRowCount());
    assertFalse(frame.propertiesButton.isEnabled());
  }

  /** T2: Refresh lists every device, flags the DHCP conflict once, and selection enables Properties. */
  @Test
  public void refreshListsEveryDevice() throws Exception {
    refresh();
    // The test expects seven devices from the list, including the unconfigured one and the busy
    // one.
    assertEquals(7, frame.jTable1.getRowCount());
    int bench = row("benchone");
    assertEquals("127.0.0.2", shown(bench));
    assertEquals("02:00:00:00:00:01", frame.jTable1.getValueAt(bench, 1));
    assertEquals("10A001", frame.jTable1.getValueAt(bench, 2));
    assertEquals("Serial Ethernet 2-port", frame.jTable1.getValueAt(bench, 3));
    assertEquals("Bench A", frame.jTable1.getValueAt(bench, 4));
    assertEquals("oldname", shown(row("oldname")));
    assertEquals("Unconfigured", shown(row("")));
    assertEquals("Busy", shown(row("busyone")));
    // Only the DHCP device whose hostname disagrees with DNS is flagged; the statically addressed
    // benchone is not.
    assertTrue(frame.tableModel.getRow(row("oldname")).getConflictFlag());
    assertFalse(frame.tableModel.getRow(bench).getConflictFlag());
    // One box for the whole refresh, even though the conflict is found per device.
    assertEquals(1, Gui.messages.size());
    assertTrue(Gui.messages.get(0).startsWith(DHCP_ERROR));
    Gui.run(() -> frame.jTable1.setRowSelectionInterval(bench, bench));
    assertTrue(frame.propertiesButton.isEnabled());
  }

  /** T3: Properties shows a configured device; OK sends the edits, reboots it and drops its row. */
  @Test
  public void propertiesSendsTheEditedSettings() throws Exception {
    refresh();
    fpcpacket bench = frame.tableModel.getRow(row("benchone"));
    List<Integer> rowsAtEvent = new ArrayList<>();
    frame.tableModel.addTableModelListener(e -> rowsAtEvent.add(frame.tableModel.getRowCount()));
    PropertiesFrame pf = properties("benchone", PropertiesFrame.class);
    assertEquals("10A001", pf.serialValueLabel.getText());
    assertEquals("02:00:00:00:00:01", pf.ethernetValueLabel.getText());
    assertEquals("1.5", pf.firmwareValueLabel.getText());
    assertEquals("benchone", pf.jTextHostname.getText());
    assertTrue(pf.manualIpRadioButton.isSelected());
    assertEquals(0x7f000002L, pf.getIpFromFrame());
    assertEquals("Bench A", pf.jTextComment.getText());
    Gui.type(pf.jTextHostname, "benchtwo");
    Gui.type(pf.jTextIP4, "9");
    Gui.type(pf.jTextComment, "Bench B");
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    // Index 1, since index 0 holds the DHCP warning from the refresh.
    assertEquals(REBOOTING, Gui.messages.get(1));
    assertFalse(pf.isShowing());
    // The configured device drops out of the table at once, seven rows becoming six, before any
    // new refresh.
    assertEquals(6, frame.jTable1.getRowCount());
    // The table hears of the row once it is gone; the dropped packet notifying again changes nothing.
    Gui.run(() -> {
      bench.setChanged();
      bench.notifyObservers();
    });
    assertEquals(Arrays.asList(6), rowsAtEvent);

    // A second refresh reads the device's stored settings back, proving the new hostname, fourth
    // octet and comment were all sent.
    Gui.run(() -> frame.refreshButtonActionPerformed(null));
    int moved = row("benchtwo");
    assertEquals("127.0.0.9", shown(moved));
    assertEquals("Bench B", frame.jTable1.getValueAt(moved, 4));
  }

  /** T3: OK with no change, and Cancel, close without sending anything. */
  @Test
  public void okWithoutChangeAndCancelSendNothing() throws Exception {
    refresh();
    PropertiesFrame pf = properties("benchone", PropertiesFrame.class);
    // OK with no edit closes the dialog without a box, which is why only the refresh's box is
    // counted below.
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    assertFalse(pf.isShowing());
    PropertiesFrame cancelled = properties("benchone", PropertiesFrame.class);
    Gui.type(cancelled.jTextHostname, "other");
    Gui.run(() -> cancelled.CancelButtonActionPerformed(null));
    assertFalse(cancelled.isShowing());
    // The Cancel after editing the hostname adds no box and sends nothing.
    assertEquals(1, Gui.messages.size());
    assertEquals(7, frame.jTable1.getRowCount());
    Gui.run(() -> frame.refreshButtonActionPerformed(null));
    // The address is unchanged after a new refresh, so neither dialog reached the device.
    assertEquals("127.0.0.2", shown(row("benchone")));
  }

  /** T4: an unconfigured device opens with zeroed manual settings, which OK sends. */
  @Test
  public void unconfiguredDeviceGetsManualSettings() throws Exception {
    refresh();
    PropertiesFrame pf = properties("", PropertiesFrame.class);
    assertTrue(pf.manualIpRadioButton.isSelected());
    // An unconfigured device starts from all-zero manual fields, shown as "0" rather than left
    // blank.
    assertEquals(0, pf.getIpFromFrame());
    assertEquals("0", pf.jTextDNS4.getText());
    Gui.type(pf.jTextHostname, "newdevice");
    Gui.type(pf.jTextIP1, "127");
    // With the two middle octets still 0 this gives 127.0.0.3.
    Gui.type(pf.jTextIP4, "3");
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    assertEquals(REBOOTING, Gui.messages.get(1));
    Gui.run(() -> frame.refreshButtonActionPerformed(null));
    assertEquals("127.0.0.3", shown(row("newdevice")));
  }

  /** T5: a busy device only gets the busy warning. */
  @Test
  public void busyDeviceOpensNothing() throws Exception {
    refresh();
    Gui.run(() -> frame.jTable1.setRowSelectionInterval(row("busyone"), row("busyone")));
    // Gui.run suffices here because no window opens, only the busy box.
    Gui.run(() -> frame.propertiesButtonActionPerformed(null));
    assertEquals("The device is busy. Try again later.", Gui.messages.get(1));
    for (Window w : Window.getWindows())
      assertFalse(w instanceof PropertiesFrame && w.isShowing());
  }

  /** T6: the conflict dialog's first choice takes the DNS name for the device's IP. */
  @Test
  public void conflictTakesTheDnsName() throws Exception {
    refresh();
    // A conflicting row opens SettingsDlg first instead of PropertiesFrame.
    SettingsDlg sd = properties("oldname", SettingsDlg.class);
    assertTrue(sd.messageTextArea.getText().contains("hostname oldname. However, the DNS server assigned it the hostname localhost."));
    // Gui.open again, since OK here opens PropertiesFrame.
    Gui.open(() -> sd.okButtonActionPerformed(null));
    PropertiesFrame pf = Gui.window(PropertiesFrame.class);
    assertEquals("localhost", pf.jTextHostname.getText());
    // Taking the DNS name keeps the device on DHCP.
    assertTrue(pf.dhcpRadioButton.isSelected());
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    assertEquals(REBOOTING, Gui.messages.get(1));

    Gui.run(() -> frame.refreshButtonActionPerformed(null));
    // No new DHCP warning: after the rename the device's hostname matches DNS, so the count stays
    // at two.
    assertEquals(2, Gui.messages.size());
    assertEquals("localhost", shown(row("localhost")));
    assertFalse(frame.tableModel.getRow(row("localhost")).getConflictFlag());
  }

  /** T6: the other choices open static settings (mode 2), the hostname to edit (mode 3), or nothing. */
  @Test
  public void conflictChoices() throws Exception {
    refresh();
    SettingsDlg sd = properties("oldname", SettingsDlg.class);
    // Static addresses start from 0, as for an unconfigured device.
    Gui.run(() -> sd.useStaticRadioButton.setSelected(true));
    Gui.open(() -> sd.okButtonActionPerformed(null));
    PropertiesFrame pf = Gui.window(PropertiesFrame.class);
    assertTrue(pf.manualIpRadioButton.isSelected());
    assertEquals(0, pf.getIpFromFrame());
    Gui.run(() -> pf.CancelButtonActionPerformed(null));

    SettingsDlg edit = properties("oldname", SettingsDlg.class);
    Gui.run(() -> edit.editHostnameRadioButton.setSelected(true));
    Gui.open(() -> edit.okButtonActionPerformed(null));
    PropertiesFrame edited = Gui.window(PropertiesFrame.class);
    assertEquals("oldname", edited.jTextHostname.getText());
    // Nothing is pending while the hostname is still the device's own, so Cancel below closes
    // without sending.
    assertFalse(edited.changePending);
    Gui.run(() -> edited.CancelButtonActionPerformed(null));

    SettingsDlg keep = properties("oldname", SettingsDlg.class);
    Gui.run(() -> keep.keepHostnameRadioButton.setSelected(true));
    // Gui.run rather than open: keeping the hostname opens nothing and just closes the dialog.
    Gui.run(() -> keep.okButtonActionPerformed(null));
    assertFalse(keep.isShowing());
  }

  /** T7: an invalid hostname is refused before anything is sent. */
  @Test
  public void invalidHostnameSendsNothing() throws Exception {
    refresh();
    PropertiesFrame pf = properties("benchone", PropertiesFrame.class);
    Gui.type(pf.jTextHostname, "bad_name");
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    assertTrue(Gui.messages.get(1).startsWith("'bad_name' is not a valid hostname."));
    // No packet was built, so nothing was sent, and the dialog stays open for the user to correct
    // the name.
    assertNull(pf.newpacket);
    assertTrue(pf.isShowing());
  }

  /** T7: a device that does not answer, and a failed reboot. */
  @Test
  public void noAnswerAndFailedReboot() throws Exception {
    refresh();
    PropertiesFrame pf = properties("benchone", PropertiesFrame.class);
    Gui.type(pf.jTextComment, "moved");
    // With the device process gone, the configure request gets no reply.
    Devices.stop();
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    assertEquals("The device did not answer. Check that it is connected to the network.", Gui.messages.get(1));
    // The dialog closes even though the device never answered.
    assertFalse(pf.isShowing());

    // A device that accepts the settings but never answers the reboot.
    try (DatagramSocket device = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 47474))) {
      Thread answer = new Thread(() -> {
        try {
          DatagramPacket in = new DatagramPacket(new byte[186], 186);
          device.receive(in);
          // Setting bit 0x80 in byte 2 marks an accepted answer, as EnetDevice's 0x82 for
          // configure does; the thread answers once, so the request after it gets no reply.
          in.getData()[2] |= (byte) 0x80;
          device.send(in);
        } catch (Exception e) {
        }
      });
      answer.start();
      PropertiesFrame again = properties("benchone", PropertiesFrame.class);
      Gui.type(again.jTextComment, "moved");
      Gui.run(() -> again.OKButtonActionPerformed(null));
      // Index 2: the DHCP warning, the first no-answer box, then this one.
      assertEquals("The device could not be restarted.", Gui.messages.get(2));
      // The row is dropped once the settings are accepted, even though the restart failed.
      assertEquals(6, frame.jTable1.getRowCount());
    }
  }

  /** T7: a refusing device explains itself from the flags it answers with, and the dialog stays. */
  @Test
  public void refusedSettingsShowWhy() throws Exception {
    refresh();
    PropertiesFrame pf = properties("inuse", PropertiesFrame.class);
    Gui.type(pf.jTextComment, "mine");
    Gui.run(() -> pf.OKButtonActionPerformed(null));
    // The device refuses because of flags it sends back in its answer, and the text tells which
    // flag: in use here, not in configuration mode below.
    assertEquals("The device is in use by another user.", Gui.messages.get(1));
    // A refusal keeps the dialog open so the user can retry or cancel.
    assertTrue(pf.isShowing());
    Gui.run(() -> pf.CancelButtonActionPerformed(null));

    PropertiesFrame locked = properties("locked", PropertiesFrame.class);
    Gui.type(locked.jTextComment, "mine");
    Gui.run(() -> locked.OKButtonActionPerformed(null));
    assertEquals("The device is not in configuration mode, so its settings cannot be changed.", Gui.messages.get(2));
    assertTrue(locked.isShowing());
  }

  @Test
  public void hostnameRules() {
    // A blank packet is enough to check the hostname rules without a device.
    PropertiesFrame pf = new PropertiesFrame(new fpcpacket(), 0);
    assertTrue(pf.isValidHostname("a"));
    assertTrue(pf.isValidHostname("lab-2"));
    assertFalse(pf.isValidHostname(""));
    // A leading digit, a trailing hyphen, a dot and a space are all refused, and so is the empty
    // name.
    assertFalse(pf.isValidHostname("2lab"));
    assertFalse(pf.isValidHostname("lab-"));
    assertFalse(pf.isValidHostname("la.b"));
    assertFalse(pf.isValidHostname("la b"));
  }

  @Test
  public void wholeNumberFieldTakesThreeDigitsUpTo255() throws Exception {
    WholeNumberField f = new WholeNumberField();
    f.setText("1a2");
    // Non-digits are dropped and values above 255 are capped.
    assertEquals("12", f.getText());
    f.setText("300");
    assertEquals("255", f.getText());
    f.setText("25");
    // Inserting "55" would make a four-digit value, so the insert is refused and the text stays
    // "25".
    f.getDocument().insertString(2, "55", null);
    assertEquals("25", f.getText());
    f.setText("");
    // Empty text reads as 0 rather than failing.
    assertEquals(0, f.getValue());
  }

  @Test
  public void ipPackingAndUnpacking() {
    PropertiesFrame pf = new PropertiesFrame(new fpcpacket(), 0);
    pf.setIpText(0xC0A8010AL);
    assertEquals("192", pf.jTextIP1.getText());
    assertEquals("10", pf.jTextIP4.getText());
    assertEquals(0xC0A8010AL, pf.getIpFromFrame());
    pf.setSubnetText(0xFFFFFF00L);
    assertEquals(0xFFFFFF00L, pf.getSubnetFromFrame());
    pf.setGatewayText(0x0A000001L);
    assertEquals(0x0A000001L, pf.getGatewayFromFrame());
    pf.setDnsText(0x08080404L);
    assertEquals(0x08080404L, pf.getDnsFromFrame());
    fpcpacket p = new fpcpacket();
    p.setIp(0xC0A8010AL);
    assertEquals("192.168.1.10", p.getIpText());
    p.setIp(0xFFFFFFFFL);
    assertEquals("255.255.255.255", p.getIpText());
  }

  @Test
  public void firmwareStrings() {
    fpcpacket p = new fpcpacket();
    firmwareInfo info = new firmwareInfo();
    // The test expects one byte per version part, read either as an ASCII digit (0x31 is '1') or
    // as a plain number, so both words print 1.2.
    for (int firmware : new int[] {0x3132, 0x0102}) {
      p.setFirmware(firmware);
      info.setFirmware(firmware);
      assertEquals("1.2", p.getFirmwareString());
      assertEquals("1.2", info.getFirmwareString());
    }
    // The mixed form 0x0a30 is expected to give 10.0: the number 10, then the ASCII digit 0.
    p.setFirmware(0x0a30);
    assertEquals("10.0", p.getFirmwareString());
  }
}
