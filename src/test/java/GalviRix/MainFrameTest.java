package GalviRix;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AlviZo.firmwareInfo;
import AlviZo.fpcpacket;
import AlviZo.jarImage;
import support.Devices;
import support.Gui;

/** GalviRix's jobs, G1 to G6, through MainFrame against the device stand-in. */
public class MainFrameTest {
  static final String INVALID = "The file is not a valid firmware image.";
  static final String REBOOTING = "The device is restarting with the new firmware. This can take up to a minute.";
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  MainFrame frame;

  @Before
  public void start() throws Exception {
    Gui.reset();
    Devices.start();
    Gui.run(() -> MainFrame.main(null));
    frame = Gui.window(MainFrame.class);
  }

  @After
  public void stop() throws Exception {
    Devices.stop();
    Gui.closeAll();
  }

  static byte[] image(int size) {
    byte[] data = new byte[size];
    for (int i = 0; i < size; i++)
      data[i] = (byte) (i * 31 + i / 256);
    return data;
  }

  /** A firmware file: the 16-byte big-endian header, then the image and extra bytes. */
  File firmware(int model, int version, byte[] image, long crc, int extra) throws Exception {
    File file = folder.newFile();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeShort(model);
      out.writeShort(version);
      out.writeInt(0);
      out.writeInt((int) crc);
      out.writeInt(image.length);
      out.write(image);
      out.write(new byte[extra]);
    }
    return file;
  }

  File firmware(int model, int version, int size) throws Exception {
    byte[] data = image(size);
    return firmware(model, version, data, firmwareInfo.crc32(data, size), 0);
  }

  /** Types the address and the file name and presses Update. */
  void update(String address, File file) throws Exception {
    Gui.type(frame.IPaddress_text, address);
    Gui.type(frame.Eeprom_filename_text, file.getPath());
    assertTrue(frame.UpdateButton.isEnabled());
    Gui.run(() -> frame.UpdateButtonActionPerformed(null));
  }

  String firmwareAt(String address) throws Exception {
    fpcpacket p = new fpcpacket();
    int[] found = new int[1];
    Gui.run(() -> found[0] = new SearchDialog().initComponents(frame, address, p));
    assertEquals(0, found[0]);
    return p.getFirmwareString();
  }

  /** G1: the window opens as main opens it; Update is enabled once both fields hold text. */
  @Test
  public void startAndTyping() throws Exception {
    assertEquals("Ethernet Device Firmware Update", frame.getTitle());
    assertEquals("IP address or hostname", frame.jLabel1.getText());
    assertEquals("Browse...", frame.BrowseButton.getText());
    assertFalse(frame.UpdateButton.isEnabled());
    Gui.type(frame.IPaddress_text, "1");
    assertFalse(frame.UpdateButton.isEnabled());
    Gui.type(frame.Eeprom_filename_text, "/tmp/fw.bin");
    assertTrue(frame.UpdateButton.isEnabled());
    assertEquals("1", frame.IPaddress);
    assertEquals("/tmp/fw.bin", frame.EepromBinaryImageFilename);
  }

  /** G2: the header, length and CRC-32 checks. */
  @Test
  public void invalidFilesAreRefused() throws Exception {
    byte[] data = image(100);
    long crc = firmwareInfo.crc32(data, 100);
    File[] bad = {firmware(0xd2c1, 0x0106, data, crc ^ 1, 0), firmware(0xd2c1, 0x0106, data, crc, 1),
        folder.newFile(), new File(folder.getRoot(), "missing.bin")};
    for (File file : bad)
      update("127.0.0.2", file);
    for (String message : Gui.messages)
      assertEquals(INVALID, message);
    assertEquals(4, Gui.messages.size());
    assertEquals("1.5", firmwareAt("127.0.0.2"));
  }

  /** G3: no device at the IP, or at the name, is reported with what was typed. */
  @Test
  public void deviceNotFound() throws Exception {
    update("127.0.0.99", firmware(0xd2c1, 0x0106, 100));
    assertEquals("No device answered at the IP address 127.0.0.99.", Gui.messages.get(0));
    update("nosuchdevice", firmware(0xd2c1, 0x0106, 100));
    assertEquals("No device was found at the hostname nosuchdevice.", Gui.messages.get(1));
  }

  /** G4: another model is refused, the model family accepted; the versions are confirmed. */
  @Test
  public void modelAndVersionChecks() throws Exception {
    update("127.0.0.7", firmware(0xd2c1, 0x0106, 100));
    assertTrue(Gui.messages.get(0).startsWith("The firmware file is not made for this device (Instrument Ethernet"));

    Gui.answer = JOptionPane.CANCEL_OPTION;
    update("127.0.0.2", firmware(0xd2c0, 0x0106, 100));
    assertEquals("The device has firmware version 1.5. Update it to version 1.6?", Gui.messages.get(1));
    // Closing the box with its close button does not consent either.
    Gui.answer = JOptionPane.CLOSED_OPTION;
    update("127.0.0.2", firmware(0xd2c0, 0x0106, 100));
    assertEquals(3, Gui.messages.size());
    assertEquals("", frame.statusTextArea.getText());
    assertEquals("1.5", firmwareAt("127.0.0.2"));

    Gui.answer = JOptionPane.OK_OPTION;
    update("127.0.0.2", firmware(0xd2c1, 0x0104, 100));
    assertEquals("Version 1.4 is older than the device's version 1.5. Install the older firmware anyway?",
        Gui.messages.get(4));
    Gui.until(() -> Gui.messages.contains(REBOOTING));
    assertEquals("1.4", firmwareAt("127.0.0.2"));
  }

  /** G5 and G6: the image goes in 4096-byte chunks, then done, reboot and the new version. */
  @Test
  public void updateGoesThrough() throws Exception {
    update("127.0.0.2", firmware(0xd2c1, 0x0106, 10000));
    Gui.until(() -> Gui.messages.contains(REBOOTING));
    assertEquals(10000, frame.BytesSent);
    assertEquals(0, frame.BytesLeftToSend);
    assertEquals("The firmware update completed successfully.", frame.statusTextArea.getText());
    Gui.until(frame.UpdateButton::isEnabled);
    assertEquals("1.6", firmwareAt("127.0.0.2"));
  }

  /** G5: a device in use refuses the first chunk; a lost device fails a later one. */
  @Test
  public void transferErrors() throws Exception {
    update("127.0.0.5", firmware(0xd2c1, 0x0106, 10000));
    assertEquals("The device is in use by another user. Try again later.", Gui.messages.get(1));

    update("127.0.0.2", firmware(0xd2c1, 0x0106, 400000));
    Devices.stop();
    String error = "The connection to the device failed while sending the firmware.";
    Gui.until(() -> Gui.messages.contains(error));
    assertEquals(error, frame.statusTextArea.getText());
    assertTrue(frame.BytesSent < 400000);
  }

  /** An image of one chunk or less, or of whole chunks, goes through as well. */
  @Test
  public void chunking() throws Exception {
    int[] sizes = {3000, 8192};
    for (int i = 0; i < sizes.length; i++) {
      update("127.0.0.2", firmware(0xd2c1, 0x0107 + i, sizes[i]));
      int boxes = 2 * (i + 1);
      Gui.until(() -> Gui.messages.size() == boxes);
      assertEquals(REBOOTING, Gui.messages.get(boxes - 1));
      assertEquals(sizes[i], frame.BytesSent);
    }
    assertEquals("1.8", firmwareAt("127.0.0.2"));
  }

  @Test
  public void iconsFromTheClassPath() {
    assertEquals(40, new jarImage().getImageFromJAR("/images/eagle.gif").getIconWidth());
    assertNull(new jarImage().getImageFromJAR("/images/missing.gif"));
  }
}
