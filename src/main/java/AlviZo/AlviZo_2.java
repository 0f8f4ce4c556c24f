/*
 * Declares status codes and native calls, carried out in the EnetConfig library, that discover,
 * configure, reboot and update firmware on networked modules; they pass fpcpacket, firmwareInfo, a
 * Vector or Ethernet bytes and return an int status.
 */
package AlviZo;

import java.util.Vector;

public class AlviZo_2 
{
  /* Definition of error codes */
	  public static final int 	FPC_SUCCESS         =  0;            /* Otherwise successful */
	  public static final int	FPC_ERROR           = -1;            /* Generic error code */
	  public static final int	FPC_TIMEOUT         =  1;            /* Packet timed-out */

	  public static final int 	FPC_NACK_ERROR    = 5;

  static
  {
    // Loading the library at class initialization binds every native method below before any of
    // them can be called.
    System.loadLibrary("EnetConfig");
  }

	  // Discovery
  public native static int DoDiscoverModule(Vector cards);
  public native static int DoConfigureModule(fpcpacket packet, int mode);
  public native static int Reboot(byte[] ethernet);
  public native static int DoDiscoverAcrossSubnet( long ip, fpcpacket p);
  public native static int UpdateFirmwareOverSubnet(fpcpacket fpc_packet, byte[] data, long fsize, firmwareInfo info);
  public native static int DoNextFirmwareTransfer(byte[] data, long fsize);
  public native static int SendFirmwareDone();
  public native static int RebootOverSubnet(byte[] ethernet, long ip);
}
