import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Verify's exchange with the tester stand-in over each interface. RS232 and USB reach the
 * stand-in through a socat pty linked under /dev (needs root).
 */
@Timeout(20)
class InterfaceTest {
	/**
	 * Holds the processes started during one test, in start order.
	 */
	final List<AutoCloseable> started = new ArrayList<>();

	@AfterEach
	void stop() throws Exception {
		Collections.reverse(started);
		for (AutoCloseable c : started)
			c.close();
	}

	@Test
	void verifyOverEthernet() throws Exception {
		// EthernetInterface always uses port 10733.
		try (StandIn s = new StandIn(10733)) {
			verify(InterfaceFactory.physical_interface_t.physical_ethernet, "127.0.0.1");
		}
	}

	@Test
	void verifyOverRs232() throws Exception {
		String name = pty("ttyUSB");
		// The linked pty must appear in the factory's port list under its bare name.
		assertTrue(Arrays.asList(InterfaceFactory.getRs232PortList()).contains(name));
		verify(InterfaceFactory.physical_interface_t.physical_rs232, name, "115200");
	}

	@Test
	void verifyOverUsb() throws Exception {
		String name = pty("usbtmc");
		assertTrue(Arrays.asList(InterfaceFactory.getUsbDeviceList()).contains(name));
		verify(InterfaceFactory.physical_interface_t.physical_usb, name);
	}

	@Test
	void openFailureSaysWhy() {
		Interface rs232 = InterfaceFactory.getIo(InterfaceFactory.physical_interface_t.physical_rs232);
		// A missing device makes open return -1. strerror names the bare port for serial and the
		// full /dev path for USB.
		assertEquals(-1, rs232.open(new String[] { "ttyUSB-none", "115200" }));
		assertEquals("No serial port ttyUSB-none", rs232.strerror());
		Interface usb = InterfaceFactory.getIo(InterfaceFactory.physical_interface_t.physical_usb);
		assertEquals(-1, usb.open(new String[] { "usbtmc-none" }));
		assertEquals("No device /dev/usbtmc-none", usb.strerror());
	}

	/** Verify's exchange, after a command without a reply, whose read must time out. */
	void verify(InterfaceFactory.physical_interface_t pi, String... args) {
		Interface io = InterfaceFactory.getIo(pi);
		assertEquals(0, io.open(args), io.strerror());
		// noseq gets no reply, so getResponse(100) returns null after its timeout. The *idn? that
		// follows must still read its own reply intact.
		io.sendCommand("noseq");
		assertNull(io.getResponse(100));
		io.sendCommand("*idn?");
		// the stand-in ends the line with CR LF
		assertEquals("STANDIN,V106,SN42,1.0", io.getResponse(100));
		io.close();
	}

	/** Starts a stand-in on a free port and links a pty joined to it as the first free /dev/<prefix>N. */
	String pty(String prefix) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		started.add(new StandIn(port));
		// Probes prefix0, prefix1 and so on, and takes the first name not taken; for example
		// ttyUSB1 when ttyUSB0 exists.
		int n = 0;
		while (new File("/dev/" + prefix + n).exists())
			n++;
		File link = new File("/dev/" + prefix + n);
		// raw and echo=0 stop the pty from altering or echoing the bytes the interface writes.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "tcp:127.0.0.1:" + port).start();
		started.add(() -> {
			socat.destroy();
			socat.waitFor();
		});
		// socat creates the link on its own schedule, so this waits up to 50 × 100 ms = 5 s. It
		// returns the name even if the link never appears.
		for (int i = 0; i < 50 && !link.exists(); i++)
			Thread.sleep(100);
		// Returns only the name, for example ttyUSB1, because the ports are listed and opened
		// without /dev.
		return link.getName();
	}
}
