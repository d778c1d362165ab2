import com.fazecast.jSerialComm.SerialPort;

/**
 * Lists the PC's interfaces to the tester and makes the Interface for each kind.
 */
public class InterfaceFactory {

	enum physical_interface_t {
		physical_rs232,
		physical_ethernet,
		physical_gpib,
		physical_usb
	}

	/**
	 * @return the serial port names, or null when there are none.
	 */
	static String[] getRs232PortList() {
		SerialPort[] ports = SerialPort.getCommPorts();
		if (ports.length == 0)
			return null;
		String[] names = new String[ports.length];
		for (int i = 0; i < ports.length; i++)
			names[i] = ports[i].getSystemPortName();
		return names;
	}

	static boolean haveGpib() {
		return false;
	}

	/**
	 * @return the USB tester devices, or null when there are none.
	 */
	static String[] getUsbDeviceList() {
		return null;
	}

	static Interface getIo(physical_interface_t pi) {
		switch (pi) {
		case physical_ethernet:
			return new EthernetInterface();
		default:
			return new Interface() {
				public int open(String[] args) { return -1; }
				public void close() {}
				public int read(byte[] buffer, int max_to_read) { return -1; }
				public int write(byte[] buffer, int num_to_write) { return -1; }
				public String strerror() { return "Interface not available"; }
			};
		}
	}
}
