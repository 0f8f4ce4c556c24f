/*
 * Holds one module record, as fixed-size byte arrays and numeric fields that the native EnetConfig
 * code reads and writes, and formats those fields as text for display. Flag bits in flags drive
 * the is* predicates. The ip field feeds getIpText, which both DNS checks use in turn. Because the
 * class is Observable, a packet can notify watchers once setChanged has been called. The static
 * initializer loads the library and runs the native initFIDs before any instance exists.
 */
package AlviZo;

import java.net.InetAddress;
import java.util.Observable;

public class fpcpacket extends Observable {

  // Flags
  public static final int FPC_FLAG_LOCKED = 1;
  /**
   * Each flag is its own bit, from 1 through 512, so several flags can be ORed into one flags
   * word.
   */
  public static final int FPC_FLAG_CONFIGURED = 2;
  public static final int FPC_FLAG_PASSWORD_ENABLED = 4;
  public static final int FPC_FLAG_DHCP = 8;
  public static final int FPC_FLAG_NO_DHCP = 16;
  public static final int FPC_FLAG_IN_USE = 32;
  public static final int FPC_FLAG_LOCK_ENABLED = 64;
  public static final int FPC_FLAG_HOST_ONLY = 128;
  public static final int FPC_FLAG_NO_CFG = 256;
  public static final int FPC_FLAG_BUSY = 512;

  // Format
  public final static int FPC_NILANGID_ASCII = 512;

  static
  {
    System.loadLibrary("EnetConfig");
    initFIDs();
  }


  private byte[] header;
  private byte command;
  private int flags;
  private byte version;
  private int model;
  private int firmware;
  private long serial;
  private byte[] ethernet;
  private byte[] reserved;
  private byte[] model_desc;
  private byte[] hostname;
  private byte[] user_comment;
  private int format;
  /**
   * Holds an unsigned 32-bit address in a long; getIpText reads it with the first octet in the
   * highest byte.
   */
  private long ip;
  private long subnet;
  private long dns;
  private long gateway;
  private long use_def1;
  private long use_def2;
  private byte[] trailer;
  private boolean conflictFlag;


  private static native void initFIDs();

  /**
   * The arrays get fixed lengths of 2, 6, 8, 32, 32, 64 and 2. getEthernetString relies on
   * ethernet having at least 6 bytes, and the numeric fields start at zero.
   */
  public fpcpacket() 
  {
    header = new byte[2];
    ethernet = new byte[6];
    reserved = new byte[8];
    model_desc = new byte[32];
    hostname = new byte[32];
    user_comment = new byte[64];
    trailer = new byte[2];
    conflictFlag = false;
  }

  /**
   * Arrays are cloned, so edits to the copy leave the source untouched. The Observable part is
   * new, with no observers and no changed mark. A null array in the source throws
   * NullPointerException.
   */
  public fpcpacket (fpcpacket newpkt)
  {
    this.header = newpkt.header.clone();
    this.command = newpkt.command;
    this.flags = newpkt.flags; 
	this.version = newpkt.version;
	this.model = newpkt.model; 
	this.firmware = newpkt.firmware;
	this.serial = newpkt.serial;
    this.ethernet = newpkt.ethernet.clone(); 
	this.reserved = newpkt.reserved.clone();
	this.model_desc = newpkt.model_desc.clone();
	this.hostname = newpkt.hostname.clone();
	this.user_comment = newpkt.user_comment.clone();
	this.format = newpkt.format;
	this.ip = newpkt.ip;
	this.subnet = newpkt.subnet;
	this.dns = newpkt.dns;
	this.gateway = newpkt.gateway;
	this.use_def1 = newpkt.use_def1;
	this.use_def2 =  newpkt.use_def2;
	this.trailer = newpkt.trailer.clone();
    this.conflictFlag = newpkt.conflictFlag;
  }

  /** Setting and getting functions **/
  public void setHeader(byte[] _header) { header = _header; }
  public void setHeaderIndexed(int ix, byte ival) { header[ix] = ival; }
  public byte[] getHeader() { return header; }
  public byte getHeaderIndexed(int ix) { return header[ix]; }
  
  public void setCommand(byte _command) { command = _command; }
  public byte getCommand() 
  { 
    return command; 
  }
  
  public void setFlags(int _flags) { flags = _flags; }
  public int getFlags() 
  { 
    return flags; 
  }

  public void setVersion(byte _version) { version = _version; }
  public byte getVersion() 
  { 
    return version; 
  }

  public void setModel(int _model) { model = _model; }
  public int getModel() 
  { 
    return model; 
  }

  public void setFirmware(int _firmware) { firmware = _firmware; }
  public int getFirmware() 
  { 
    return firmware; 
  }
  /**
   * Follows the same rule as firmwareInfo: the high part is shown as a character if it is at least
   * '0' and as a decimal number otherwise, and the low byte likewise. For example, 0x3230 gives
   * "2.0".
   */
  public String getFirmwareString()
  {
    String fwstr = "";
    int mtemp = firmware;
    mtemp = mtemp >> 8;
    char majorRev;
    char minorRev;
    if (mtemp >= '0')
    {
      majorRev = (char)mtemp;
      fwstr += majorRev + ".";
    }
    else
    { 
      fwstr += Integer.toString(mtemp);
      fwstr += ".";
    }
    mtemp = firmware;
    mtemp = mtemp & 0x000000FF;
    if (mtemp >= '0')
    {
      minorRev = (char)mtemp;
      fwstr += minorRev;
    }
    else
      fwstr += Integer.toString(mtemp);
    return fwstr;   
  }

  public void setSerial(long _serial) { serial = _serial; }
  public long getSerial() 
  { 
    return serial; 
  }

  /**
   * Keeps the caller's array itself, not a copy, so later changes to that array show here. An
   * array of fewer than 6 bytes makes getEthernetString throw.
   */
  public void setEthernet(byte[] _ethernet) { ethernet = _ethernet; }
  public void setEthernetIndexed(int ix, byte ival) { ethernet[ix] = ival; }
  public byte[] getEthernet() 
  { 
    return ethernet; 
  }
  public byte getEthernetIndexed(int ix) 
  { 
    return ethernet[ix]; 
  }
  public String getEthernetString()
  {
    String etherString = "";
    for (int i=0; i < 6; i++)
    {
      // Masking maps a negative byte to 0..255, so bytes 0x00 0x1A 0xFF print as "00:1a:ff", in
      // lower-case hex with a leading zero for values under 16.
      int val = ethernet[i] & 0x00ff;
      if (val < 16)
      {
         etherString += "0";
      }
      etherString += Integer.toHexString(val);
      if (i < 5)
      {
        etherString += ":";
      }
    }
    return etherString;
  }

  public void setReserved(byte[] _reserved) { reserved = _reserved; }
  public void setReservedIndexed(int ix, byte ival) { reserved[ix] = ival; }
  public byte[] getReserved() 
  { 
    return reserved; 
  }
  public byte getReservedIndexed(int ix) { return reserved[ix]; }

  public void setModel_desc(byte[] _model_desc) { model_desc = _model_desc; }
  public void setModel_descIndexed(int ix, byte ival) { model_desc[ix] = ival; }
  public byte[] getModel_desc() 
  { 
    return model_desc; 
  }
  public byte getModel_descIndexed(int ix) 
  { 
    return model_desc[ix]; 
  }
  public String getModel_descString() 
  { 
    // Decodes all 32 bytes in the platform charset without cutting at the first zero byte, so
    // trailing NULs stay in the string.
    return new String(model_desc);
  }

  public void setHostname(byte[] _hostname) { hostname = _hostname; }
  public void setHostnameIndexed(int ix, byte ival) { hostname[ix] = ival; }
  public byte[] getHostname() 
  { 
    return hostname; 
  }
  public byte getHostnameIndexed(int ix) 
  { 
    return hostname[ix]; 
  }
  public String getHostnameString() 
  { 
    int index;
    String tmpstr = new String(getHostname());
    // The text ends at the first zero byte; if there is none, all 32 bytes are returned.
    if ((index = tmpstr.indexOf(0)) == -1)
      return tmpstr;
    return tmpstr.substring(0, index);
  }

  public void setUser_comment(byte[] _user_comment) { user_comment = _user_comment; }
  public void setUser_commentIndexed(int ix, byte ival) { user_comment[ix] = ival; }
  public byte[] getUser_comment() 
  { 
    return user_comment; 
  }
  public byte getUser_commentIndexed(int ix) { return user_comment[ix]; }
  public String getCommentString() 
  { 
    int index;
    String tmpstr = new String(getUser_comment());
    if ((index = tmpstr.indexOf(0)) == -1)
      return tmpstr;
    return tmpstr.substring(0, index);
  }

  public void setFormat(int _format) { format = _format; }
  public int getFormat() 
  { 
    return format; 
  }

  public void setIp(long _ip) { ip = _ip; }
  public long getIp() 
  { 
    return ip; 
  }
  
  public String getIpText() 
  {
    String ipString = "";
    
    long tempIp = ip;
    tempIp >>= 24;
    ipString += Long.toString(tempIp);
    ipString += ".";
    tempIp = ip;
    tempIp <<= 8;
    tempIp >>= 24;
    tempIp &= 0x00ff;
    ipString += Long.toString(tempIp);
    ipString += ".";
    tempIp = ip;
    tempIp <<= 16;
    tempIp >>= 24;
    tempIp &= 0x00ff;
    ipString += Long.toString(tempIp);
    ipString += ".";
    tempIp = ip;
    tempIp <<= 24;
    tempIp >>= 24;
    tempIp &= 0x00ff;
    ipString += Long.toString(tempIp);
  
    return ipString;
  }

  public void setSubnet(long _subnet) { subnet = _subnet; }
  public long getSubnet() 
  { 
    return subnet; 
  }

  public void setDns(long _dns) { dns = _dns; }
  public long getDns() 
  { 
    return dns; 
  }

  public void setGateway(long _gateway) { gateway = _gateway; }
  public long getGateway() 
  { 
    return gateway; 
  }
  
  public void setUse_def1(long _use_def1) { use_def1 = _use_def1; }
  public long getUse_def1() 
  { 
    return use_def1; 
  }

  public void setUse_def2(long _use_def2) { use_def2 = _use_def2; }
  public long getUse_def2() 
  { 
    return use_def2; 
  }

  public void setTrailer(byte[] _trailer) { trailer = _trailer; }
  public void setTrailerIndexed(int ix, byte ival) { trailer[ix] = ival; }
  public byte[] getTrailer() 
  { 
    return trailer; 
  }
  public byte getTrailerIndexed(int ix) { return trailer[ix]; }
  
  public boolean CheckAreHostnamesEqual() 
  {
    // Resolve the packet's hostname and compare it with the packet's IP address
    try
    {
      String packetName = new String(getHostname());
      // With no zero byte, indexOf returns -1 and substring throws, which the catch turns into
      // false.
      packetName = packetName.substring(0, packetName.indexOf("\0"));
      // getByName may block on a name lookup; an unresolvable name throws and also yields false.
      String IP1 = InetAddress.getByName(packetName).getHostAddress();
      String IP2 = getIpText();
      if (IP1.equals(IP2))
      {
        return true;
      }
      
    }
    catch (Exception e)
    {
      
    }
    return false;
  }

  public String getDHCPhostname() 
  {
    String dhcphostname;
    try
    {
      // Does a reverse lookup of the packet's IP. Any exception returns "INVALID", and a name such
      // as "unit7.lan" is cut at its first dot to give "unit7".
      dhcphostname = InetAddress.getByName(getIpText()).getHostName();
    }
    catch (Exception e)
    {
      return "INVALID";
    }
    int dotIndex = dhcphostname.indexOf(".");
    if (dotIndex == -1)
      return dhcphostname;
    return dhcphostname.substring(0, dotIndex);
  }
  
  public boolean isBusy()
  {
    if ((flags & this.FPC_FLAG_BUSY) != 0)
      return true;
    return false;
  }
  
  public boolean isConfigured()
  {
    if ((flags & this.FPC_FLAG_CONFIGURED) != 0)
      return true;
    return false;
  }
  
  /**
   * Returns true whenever the NO_CFG bit (256) is set, whatever the other flags hold.
   */
  public boolean isInConfigState()
  {
    if ((flags & this.FPC_FLAG_NO_CFG) != 0)
      return true;
    return false;
  }
  
  public boolean isUsingDHCP()
  {
    if ((flags & this.FPC_FLAG_DHCP) != 0)
      return true;
    return false;
  }
  
  public boolean isInUse()
  {
    if ((flags & this.FPC_FLAG_IN_USE) != 0)
      return true;
    return false;
  }
  
  public void setConflictFlag(boolean sentflag) 
  { 
    conflictFlag = sentflag;
  }
  
  public boolean getConflictFlag()
  {
    return conflictFlag;
  }
  
  /**
   * Observable.setChanged is protected; making it public lets other classes mark the packet
   * changed, and without that mark notifyObservers sends nothing.
   */
  public void setChanged()
  {
    super.setChanged();
  }
} // End fpcpacket class
