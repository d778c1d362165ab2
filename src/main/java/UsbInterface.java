/*
 * Drives a USBTMC device file as a byte stream: open checks that the file exists and opens it
 * read-write, write sends each command in one call, and read runs the blocking read on a single
 * daemon thread so it can give up after 500 ms. A read that times out stays in pending and is
 * collected by the next read instead of starting another, so a late reply is neither lost nor read
 * twice. close closes the file, which ends a waiting read, and stops the thread; open must come
 * before any read or write.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Allows the tester to communicate over USB through a USBTMC device file /dev/usbtmc*.
 */
public class UsbInterface extends Interface
{
	RandomAccessFile device;
	// The file read blocks, so it runs on this thread and read() waits for it with a time-out.
	ExecutorService reader;
	Future<byte[]> pending;
	String error = "";

	/**
	 * Opens the device file for reading and writing.
	 * @param args = device name from InterfaceFactory.getUsbDeviceList().
	 */
	@Override
	public int open(String[] args)
	{
		File path = new File("/dev/" + args[0]);
		// RandomAccessFile would make a missing file.
		if (!path.exists())
		{
			error = "No device " + path;
			return -1;
		}
		try
		{
			device = new RandomAccessFile(path, "rw");
		}
		catch (IOException e)
		{
			error = "Cannot open " + e.getMessage();
			return -1;
		}
		reader = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "usb-read");
			// Daemon, so a read still blocked on the device does not keep the program from
			// exiting.
			t.setDaemon(true);
			return t;
		});
		// Drops any read left over from an earlier open.
		pending = null;
		return 0;
	}

	/** Closes the device file; closing its channel ends a read still waiting. */
	@Override
	public void close()
	{
		try {
			device.close();
		}
		catch (IOException e) {}
		reader.shutdown();
	}

	/**
	 * Reads from the device, waiting at most 500 ms. A read that has not finished by then is
	 * collected by the next call.
	 * @return the number of bytes read, or -1 on an error or time-out.
	 */
	@Override
	public int read(byte[] buffer, int max_to_read)
	{
		// Only one read is ever in flight, and its size is the max_to_read of the call that
		// submitted it.
		if (pending == null)
		{
			pending = reader.submit(() -> {
				ByteBuffer b = ByteBuffer.allocate(max_to_read);
				int l = device.getChannel().read(b);
				// A channel read of -1 at end of stream gives an empty array, which read reports
				// as -1.
				return Arrays.copyOf(b.array(), Math.max(l, 0));
			});
		}
		try
		{
			byte[] got = pending.get(500, TimeUnit.MILLISECONDS);
			pending = null;
			System.arraycopy(got, 0, buffer, 0, got.length);
			return got.length > 0 ? got.length : -1;
		}
		catch (TimeoutException e)
		{
			return -1;
		}
		catch (Exception e)
		{
			// A failed read is dropped so the next call submits a fresh one.
			pending = null;
			return -1;
		}
	}

	/** @return zero (OK) or -1 on an error. */
	@Override
	public int write(byte[] buffer, int num_to_write)
	{
		try
		{
			// One write call, so that USBTMC sends the command as one message. The file's own
			// write, unlike its channel's, does not wait for a read in progress.
			device.write(buffer, 0, num_to_write);
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/** @return why open failed. */
	@Override
	public String strerror()
	{
		return error;
	}
}
