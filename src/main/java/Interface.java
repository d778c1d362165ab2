/*
 * Base class for the tester connections. Subclasses supply open, close, read, write and strerror,
 * and the shared helpers send a command as a UTF-8 line and read a reply one byte at a time.
 */
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A connection to the tester. Byte-stream interfaces send each command line ended by LF and read
 * replies a line at a time.
 */
public abstract class Interface {

	public abstract int open(String[] args);
	public abstract void close();
	public abstract int read(byte[] buffer, int max_to_read);
	public abstract int write(byte[] buffer, int num_to_write);
	public abstract String strerror();

	public boolean isByteStream() {
		return true;
	}

	int sendCommand(String cmd) {
		// Returns the result of write; the LF is appended here, so cmd needs none.
		byte[] line = (cmd + "\n").getBytes(StandardCharsets.UTF_8);
		return write(line, line.length);
	}

	/**
	 * Reads one reply line of at most max_length bytes, without its CR/LF.
	 * @return the line, or null on a read error or time-out.
	 */
	String getResponse(int max_length) {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		byte[] b = new byte[1];
		// Reading one byte at a time stops right after the LF and leaves later bytes for the next
		// call, so "OK\r\n" gives "OK". A longer line returns its first max_length bytes.
		while (line.size() < max_length) {
			if (read(b, 1) != 1)
				return null;
			if (b[0] == '\n')
				break;
			if (b[0] != '\r')
				line.write(b[0]);
		}
		return line.toString(StandardCharsets.UTF_8);
	}
}
