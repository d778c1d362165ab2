/*
 * A serial-port Interface. open sets up port, and close, read and write use it, so open must
 * succeed first. Each failure in open leaves its reason in error for strerror.
 */
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Allows the tester to communicate over a serial port (jSerialComm).
 */
public class Rs232Interface extends Interface
{
	SerialPort port;
	String error = "";

	/**
	 * Opens the serial port with 8 data bits, no parity and one stop bit.
	 * @param args = port name from InterfaceFactory.getRs232PortList(), baud rate.
	 */
	@Override
	public int open(String[] args)
	{
		try
		{
			port = SerialPort.getCommPort(args[0]);
			// parseInt throws here, before the port is opened, so a bad baud rate never opens the
			// port.
			port.setComPortParameters(Integer.parseInt(args[1]), 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		}
		catch (SerialPortInvalidPortException e)
		{
			error = "No serial port " + args[0];
			return -1;
		}
		catch (NumberFormatException e)
		{
			error = "Invalid baud rate " + args[1];
			return -1;
		}
		// A read returns what has arrived, waiting at most 500 ms for the first byte.
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 500, 0);
		// Parameters and timeouts are set before openPort so that they apply from the first byte.
		if (!port.openPort())
		{
			error = "Cannot open " + args[0] + " (error " + port.getLastErrorCode() + ")";
			return -1;
		}
		return 0;
	}

	@Override
	public void close()
	{
		port.closePort();
	}

	/** @return the number of bytes read, or -1 on an error or time-out. */
	@Override
	public int read(byte[] buffer, int max_to_read)
	{
		int l = port.readBytes(buffer, max_to_read);
		// A read that returns nothing within the 500 ms counts as -1, the same as an error.
		return l > 0 ? l : -1;
	}

	/** @return zero (OK) or -1 on an error. */
	@Override
	public int write(byte[] buffer, int num_to_write)
	{
		// A partial write counts as a failure.
		return port.writeBytes(buffer, num_to_write) == num_to_write ? 0 : -1;
	}

	/** @return why open failed. */
	@Override
	public String strerror()
	{
		return error;
	}
}
