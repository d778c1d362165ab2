import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Allows the tester to communicate over a TCP socket interface.
 */
public class EthernetInterface extends Interface
{
	Socket socket;
	InputStream in_stream;
	OutputStream out_stream;
	
	/**
	 * Creates a TCP socket connection.
	 * @param args = IP address of the tester.
	 */
	@Override
	public int open ( String[] args )
	{
		// A new socket is created on every open; args[0] is the host name or address of the
		// tester.
		socket = new Socket();
		
		try
		{
			//try for 250ms and then give up.
			socket.connect(new InetSocketAddress(args[0],10733),250);
			// Disables Nagle batching so that short commands are sent immediately instead of
			// waiting to be coalesced.
			socket.setTcpNoDelay(true);
			// A read waiting longer than 500 ms throws SocketTimeoutException, which read()
			// reports as -1.
			socket.setSoTimeout(500);
			
			in_stream = socket.getInputStream();
			out_stream = socket.getOutputStream();
			return 0;
		}
		catch (IOException e) {
			return -1;
		}
	}
	
	/**
	 * Closes down the socket connection. */
	@Override
	public void close()
	{
		try {
			in_stream.close();
			out_stream.close();
			socket.close();
		} 
		catch (IOException e) {}
	}
	
	/** Reads data from the socket into a buffer.
	 * @param buffer = buffer which to transfer into.
	 * @param max_to_read = maximum number of bytes to transfer.
	 * @return the number of bytes transferred or -1 on an error.
	 */
	@Override
	public int read(byte[] buffer, int max_to_read)
	{
		try
		{
			// End of stream also returns -1, so a closed peer looks the same as an error to
			// callers.
			return in_stream.read( buffer, 0, max_to_read );
		}
		catch (IOException e)
		{
			return -1;
		}
	}
	
	/** Writes data from a buffer to the tester.
	 * @param buffer = buffer to output.
	 * @param num_to_write = number of bytes to output.
	 * @return zero (OK) or -1 on an error.
	 */
	@Override
	public int write(byte[] buffer, int num_to_write)
	{
		int r = -1;
		try
		{
			out_stream.write(buffer, 0, num_to_write);
			// Flushed so each write reaches the tester before the caller waits for a reply.
			out_stream.flush();
			r = 0;
		}
		catch (IOException e){}
		
		return r;
	}
	
	/** Gets a message that summarizes the error state of the interface.
	 * @return an error message.
	 */
	@Override
	public String strerror()
	{
		// The same text is returned for every failure, including read and write errors.
		return "Cannot connect";
	}
}
