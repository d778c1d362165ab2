/*
 * Finds which tester connections the PC offers (serial ports, the GPIB driver, USB devices) and
 * creates the Interface subclass for a chosen kind. getIo is the one place that maps
 * physical_interface_t to a class.
 */
import java.io.File;
import java.util.Arrays;

import com.fazecast.jSerialComm.SerialPort;
import com.sun.jna.Native;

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

	/** The GPIB driver library, or null when it is not installed. */
	static final Ni4882 gpib_dll = loadGpib();

	/**
	 * A missing library is caught here, so the class still loads on a PC without GPIB.
	 */
	static Ni4882 loadGpib() {
		try {
			return Native.load("ni4882", Ni4882.class);
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
	}

	static boolean haveGpib() {
		return gpib_dll != null;
	}

	/**
	 * @return the USB tester devices, or null when there are none.
	 */
	static String[] getUsbDeviceList() {
		// File.list returns null when /dev cannot be listed. Sorting keeps the order stable
		// between calls.
		String[] names = new File("/dev").list((dir, name) -> name.startsWith("usbtmc"));
		if (names == null || names.length == 0)
			return null;
		Arrays.sort(names);
		return names;
	}

	static Interface getIo(physical_interface_t pi) {
		switch (pi) {
		case physical_rs232:
			return new Rs232Interface();
		case physical_usb:
			return new UsbInterface();
		case physical_gpib:
			return new GpibInterface(gpib_dll);
		default:
			// physical_ethernet, and any kind not listed above, gets an EthernetInterface.
			return new EthernetInterface();
		}
	}
}
