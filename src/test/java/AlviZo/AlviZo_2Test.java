/*
 * Exercises AlviZo_2's discovery, configuration, reboot and firmware calls against devices that
 * Devices starts before each test and stops after it. The helpers find a device by address and
 * fail the test if none answers, build a repeatable image, and wrap it in a firmwareInfo header.
 * Firmware goes out as UpdateFirmwareOverSubnet with the first chunk, then DoNextFirmwareTransfer
 * for each further chunk, then SendFirmwareDone. The later calls take no packet, so they depend on
 * the transfer that the first call opened.
 */
package AlviZo;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.Devices;

/** The EnetConfig library's rules, through AlviZo_2, against the device stand-in. */
public class AlviZo_2Test {
  /**
   * Addresses held as longs, the form that DoDiscoverAcrossSubnet and setIp take; no device
   * answers at SILENT.
   */
  static final long BENCH_ONE = 0x7f000002L, IN_USE = 0x7f000005L, SILENT = 0x7f000063L;

  @Before
  public void start() throws Exception {
    Devices.start();
  }

  @After
  public void stop() throws Exception {
    Devices.stop();
  }

  /**
   * Callers get a filled packet or the test fails here, so later asserts never see an empty one.
   */
  static fpcpacket find(long ip) {
    fpcpacket p = new fpcpacket();
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.DoDiscoverAcrossSubnet(ip, p));
    return p;
  }

  /**
   * Byte i is the low eight bits of i*7; for example, i=40 gives 280, which is stored as 24.
   */
  static byte[] image(int size) {
    byte[] data = new byte[size];
    for (int i = 0; i < size; i++)
      data[i] = (byte) (i * 7);
    return data;
  }

  /**
   * Length and CRC come from the caller so a test can pass a wrong CRC; model and firmware version
   * are fixed.
   */
  static firmwareInfo info(byte[] data, long crc) {
    firmwareInfo info = new firmwareInfo();
    info.setModel(0xd2c1);
    info.setFirmware(0x0106);
    info.setCrc(crc);
    info.setLength(data.length);
    return info;
  }

  @Test
  public void discoveryFillsOnePacketPerDevice() {
    Vector found = new Vector();
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.DoDiscoverModule(found));
    assertEquals(7, found.size());
    fpcpacket p = (fpcpacket) found.elementAt(0);
    assertEquals("02:00:00:00:00:01", p.getEthernetString());
    assertEquals(0x10a001, p.getSerial());
    assertEquals(0xd2c1, p.getModel());
    assertEquals("1.5", p.getFirmwareString());
    assertEquals("benchone", p.getHostnameString());
    assertEquals("Bench A", p.getCommentString());
    assertEquals("127.0.0.2", p.getIpText());
    assertEquals(0xff000000L, p.getSubnet());
    assertTrue(p.isConfigured());
    assertFalse(p.isUsingDHCP());
  }

  @Test
  public void discoveryAtAnAddressFindsThatDeviceOrTimesOut() {
    assertEquals("inuse", find(IN_USE).getHostnameString());
    assertEquals(AlviZo_2.FPC_TIMEOUT, AlviZo_2.DoDiscoverAcrossSubnet(SILENT, new fpcpacket()));
  }

  @Test
  public void configureStoresManualOrDhcpSettings() {
    fpcpacket p = find(BENCH_ONE);
    // The hostname bytes end in a NUL, and the string read back is "renamed" without it.
    p.setHostname("renamed\0".getBytes());
    p.setIp(0x7f000009L);
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.DoConfigureModule(p, 2));
    fpcpacket moved = find(0x7f000009L);
    assertEquals("renamed", moved.getHostnameString());
    assertFalse(moved.isUsingDHCP());

    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.DoConfigureModule(moved, 1));
    assertTrue(find(0x7f000009L).isUsingDHCP());
  }

  @Test
  public void refusedConfigureSetsTheFlagsTheDeviceAnswers() {
    fpcpacket inUse = find(IN_USE);
    // Clearing the flags first shows that the in-use and config-state flags come from the refusal,
    // not from discovery.
    inUse.setFlags(0);
    assertEquals(AlviZo_2.FPC_NACK_ERROR, AlviZo_2.DoConfigureModule(inUse, 2));
    assertTrue(inUse.isInUse());
    assertFalse(inUse.isInConfigState());

    fpcpacket locked = find(0x7f000006L);
    locked.setFlags(0);
    assertEquals(AlviZo_2.FPC_NACK_ERROR, AlviZo_2.DoConfigureModule(locked, 2));
    assertTrue(locked.isInConfigState());
  }

  @Test
  public void requestsNobodyAnswersTimeOut() {
    fpcpacket unknown = new fpcpacket();
    unknown.setEthernet(new byte[] {2, 0, 0, 0, 0, 0x63});
    assertEquals(AlviZo_2.FPC_TIMEOUT, AlviZo_2.DoConfigureModule(unknown, 2));
    assertEquals(AlviZo_2.FPC_TIMEOUT, AlviZo_2.Reboot(unknown.getEthernet()));
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.Reboot(find(BENCH_ONE).getEthernet()));
  }

  @Test
  public void firmwareTransferInChunksTakesTheNewVersion() {
    fpcpacket p = find(BENCH_ONE);
    byte[] data = image(10000);
    // The 10000 bytes go as 4096, 4096 and 1808; the last call reuses the buffer but passes only
    // 1808 as its length.
    firmwareInfo info = info(data, firmwareInfo.crc32(data, data.length));
    byte[] chunk = new byte[4096];
    System.arraycopy(data, 0, chunk, 0, 4096);
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.UpdateFirmwareOverSubnet(p, chunk, 4096, info));
    System.arraycopy(data, 4096, chunk, 0, 4096);
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.DoNextFirmwareTransfer(chunk, 4096));
    System.arraycopy(data, 8192, chunk, 0, 1808);
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.DoNextFirmwareTransfer(chunk, 1808));
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.SendFirmwareDone());
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.RebootOverSubnet(p.getEthernet(), p.getIp()));
    assertEquals(0x0106, find(BENCH_ONE).getFirmware());
  }

  @Test
  public void firmwareWithAWrongCrcOrToADeviceInUseFails() {
    byte[] data = image(100);
    // XOR with 1 flips the lowest CRC bit, so the upload is accepted but SendFirmwareDone fails
    // and the firmware stays 0x0105.
    firmwareInfo info = info(data, firmwareInfo.crc32(data, data.length) ^ 1);
    assertEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.UpdateFirmwareOverSubnet(find(BENCH_ONE), data, 100, info));
    assertNotEquals(AlviZo_2.FPC_SUCCESS, AlviZo_2.SendFirmwareDone());
    assertEquals(0x0105, find(BENCH_ONE).getFirmware());

    // A device in use refuses on the first call, so no chunk after it is sent.
    assertEquals(AlviZo_2.FPC_NACK_ERROR, AlviZo_2.UpdateFirmwareOverSubnet(find(IN_USE), data, 100, info));
  }
}
