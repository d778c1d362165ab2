import java.io.IOException;
import java.net.Socket;

/**
 * The tester stand-in (stubs/tester_standin.py) on a port, stopped by close().
 */
class StandIn implements AutoCloseable {
	private final Process process;

	StandIn(int port, String... options) throws Exception {
		String[] cmd = { "python3", "stubs/tester_standin.py", "--port", "" + port, "--model", "V106", "--serial", "SN42" };
		String[] all = new String[cmd.length + options.length];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(options, 0, all, cmd.length, options.length);
		// The output is discarded so the child never blocks on a full pipe.
		process = new ProcessBuilder(all).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("the tester stand-in does not listen on " + port);
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
