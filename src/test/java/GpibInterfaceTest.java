import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Verify's exchange over GPIB: GpibInterface and the binding InterfaceFactory loads, against the
 * driver stand-in stubs/libni4882.so (jna.library.path) and the tester stand-in.
 */
class GpibInterfaceTest {
	/** The driver stand-in reads its port from the environment at each connection. */
	interface C extends Library {
		/**
		 * Bound from libc, because Java's own API cannot change the process environment.
		 */
		int setenv(String name, String value, int overwrite);
	}

	@Test
	void verifyOverGpib() throws Exception {
		try (StandIn s = new StandIn(usePort())) {
			assertTrue(InterfaceFactory.haveGpib());
			Interface io = InterfaceFactory.getIo(InterfaceFactory.physical_interface_t.physical_gpib);
			// open takes the controller and the address as strings. It returns 0 on success, and
			// strerror explains a failure.
			assertEquals(0, io.open(new String[] { "0", "1" }), io.strerror());
			io.sendCommand("*idn?");
			assertEquals("STANDIN,V106,SN42,1.0", io.getResponse(100));
			io.sendCommand("*idn?");
			byte[] reply = new byte[100];
			// read_stream returns the raw bytes including CR LF, which getResponse strips.
			// Math.max keeps a negative count from breaking the String constructor.
			int n = ((GpibInterface) io).read_stream(reply, reply.length);
			assertEquals("STANDIN,V106,SN42,1.0\r\n", new String(reply, 0, Math.max(n, 0)));
			io.close();
		}
	}

	@Test
	void openFailsWhenNoDeviceAnswers() throws Exception {
		// The port is set but nothing listens on it, so open returns -1.
		usePort();
		Interface io = InterfaceFactory.getIo(InterfaceFactory.physical_interface_t.physical_gpib);
		assertEquals(-1, io.open(new String[] { "0", "1" }));
	}

	/** Points the driver stand-in at a free port. */
	int usePort() throws IOException {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// An overwrite flag of 1 replaces any port left by an earlier test.
		Native.load("c", C.class).setenv("NI4882_STANDIN_PORT", "" + port, 1);
		return port;
	}
}
