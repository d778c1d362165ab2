import java.nio.charset.StandardCharsets;

/** GPIB communication interface to the tester.
 */
public class GpibInterface
  extends Interface
{
  Ni4882 dll;     //!< imports the NI488.2 DLL functions.
  int  board;     //!< the open board (based on NI configuration parameters).
  int  dev;       //!< the open device (based on the GPIB address).
  
  String last_error = ""; //!< last error message.
  
  /** Creates an interface to the NI DLL API.
   * @param dll a reference to the imported NI488.2 interface.
   */
  public GpibInterface ( Ni4882 dll )
  {
    this.dll = dll;
  }
  
  /** Determines if the interface is a byte stream; or instead is a line stream that transfers a line at a time.
   * @return false, this interface transfers a line at a time.
   */
	@Override
	public boolean isByteStream()
	{
	  return false;
	}
	
	/**
   * Opens the interface using the NI488.2 DLL.
   * @param args the IEEE-488 board # and the primary address.
   * @return 0 or -1 on a GPIB interface error.
   */
  @Override
  public int open( String[] args )
  {
    // args[0] is the board number and args[1] the primary address; non-numeric text throws
    // NumberFormatException.
    int addr = Integer.parseInt( args[1] );

    int result = -1;
    short[] listen = new short[1];
    board = Integer.parseInt( args[0] );
    // Sends interface clear on the bus before probing for the device.
    dll.SendIFC( board );
    //any bit above the low 15 status bits flags an error.
    if ( (dll.ThreadIbsta() & ~0x7fff) != 0 )
    {
      dll.ibonl( board, 0 );
      System.out.println("Unable to open board 0");
      return -1;
    }
    // ibln sets listen[0] nonzero only if a device answers at addr; zero means nothing is there,
    // and -1 is returned without setting last_error.
    int lr = dll.ibln ( board, addr, 0, listen );
    if ((lr & ~0x7fff) != 0)
      return -1;
    if (listen[0] == 0)
      return -1;
    dev = dll.ibdev( board, addr, 0, 13, 1, 0 );
    if ((dll.ThreadIbsta() & ~0x7fff) == 0)
    {
      // Device clear puts the instrument in a known state before the first command.
      dll.ibclr( dev );
      result = 0;
    }
    else
    {
      dll.ibonl( board, 0 );
      last_error = "Unable to open device";
    }
    return result;
  }
  
  /**
   * Closes the interface.
   */
  @Override
	public void close()
  {
    dll.ibonl (dev, 0);
    dll.SendIFC( board );
  }
  
  /**
   * Instrument read.
   * @param buffer a buffer into which to read the bytes.
   * @param max_to_read the maximum number of bytes to read.
   * @return the number of bytes read, -1 for none or a read error.
   */
  public int read_stream( byte[] buffer, int max_to_read )
  {
    // Each ibrd fills up to a 256-byte frame, and the ThreadIbcnt bytes it read are copied on.
    byte[] xfer = new byte[256];
    //can't do a direct read to a char[] using DLL, so instead read byte framesets.
    //the number of read stages is limited by the responses read length, or its END.
      int len = 0;
      int ec;
      do
      {
        ec = dll.ibrd( dev, xfer, Math.min( 256, max_to_read - len ) );
        // len counts the bytes copied before the first error, so a partial read is still
        // returned as a length.
        if ( (ec & ~0x7fff) != 0 )
          break;
        int n = dll.ThreadIbcnt();
        System.arraycopy( xfer, 0, buffer, len, n );
        len += n;
      }
      while( len < max_to_read && (ec & 0x2000) == 0 ); // 0x2000 is END: the reply is complete
      if ( len > 0 )
      {
        return len;
      }
      else if ( (ec & ~0x7fff) != 0 )
      {
        last_error = "Read Error " +Integer.toHexString( ec );
      }
    return -1;
  }
  
  /**
   * Instrument read.
   * @param buffer a buffer into which to read the bytes.
   * @param max_to_read the maximum number of bytes to read.
   * @return the number of bytes read, -1 for none or a read error.
   */
	@Override
	public int read(byte[] buffer, int max_to_read)
	{
	  int len = 0;
	  // The byte count comes from ThreadIbcnt rather than from ibrd's return, so data can be
	  // returned even when ec also set last_error.
	  int ec = dll.ibrd( dev, buffer, max_to_read );
    if ( ec != 0 )
      last_error = "Read Error " +Integer.toHexString( ec );
    len = dll.ThreadIbcnt();
    if ( len > 0 )
    {
      return len;
    }
    else if ( (ec & ~0x7fff) != 0 )
    {
      last_error = "Read Error " +Integer.toHexString( ec );
    }
    return -1;
	}
	
	/**
   * Instrument write.
   * @param buffer a buffer from which to write the bytes.
   * @param num_to_write the number of bytes to write from the buffer.
   * @return 0 on success, -1 for a write error.
   */
	@Override
	public int write(byte[] buffer, int num_to_write)
	{
	    int ws = 0;
	    
	    dll.ibwrt( dev, buffer, num_to_write );
      // Success is judged by the thread status word: bits above the low 15 mean an error.
      int status = dll.ThreadIbsta();
      if ( (status & ~0x7fff) != 0)
      {
        ws = -1;
        // A failed write takes the board offline, so the interface must be opened again before
        // further use.
        dll.ibonl( board, 0 );
        last_error = "Unable to write";
      }
      return ws;
	}
	
	/**
   * Gets the interface error message.
   * @return the error message.
   */
	@Override
	public String strerror()
	{
	  return last_error;
	}
	
	@Override
	int sendCommand (String cmd )
	{
	  return write( cmd.getBytes(), cmd.length() );
	}
	
	/** Reads a response line from the instrument.
	 * @param max_length = the maximum number of characters to get.
	 * @return the response string without its last two characters, or null if nothing useful was read.
	 */
	@Override
	String getResponse(int max_length)
	{
	  byte[] buffer = new byte[ max_length ];
	  int r = read( buffer, max_length );
	  // Results of 2 or fewer cover -1 errors and a reply that is only its terminator. Example:
	  // "12\r\n" gives r=4 and returns "12".
	  if (r <= 2)
	    return null;
	  // Snip the trailing CR/LF and return.
	  return new String( buffer, 0, r-2, StandardCharsets.UTF_8 );
	}
}
