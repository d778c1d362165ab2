/*
 * Declares for JNA the ni4882 driver functions that GpibInterface calls; JNA binds each method by
 * its name, so every name must match an exported function.
 */
import com.sun.jna.Library;

/**
 * The functions of the GPIB driver library ni4882 that GpibInterface calls (JNA binding). The
 * int-returning functions return the status word ibsta, except ibdev (the device descriptor) and
 * ThreadIbcnt (the count of the calling thread's last call).
 */
public interface Ni4882 extends Library {

	void SendIFC(int board);

	int ThreadIbsta();

	int ThreadIbcnt();

	int ibonl(int ud, int v);

	int ibln(int board, int pad, int sad, short[] listen);

	int ibdev(int board, int pad, int sad, int tmo, int eot, int eos);

	int ibclr(int ud);

	int ibrd(int ud, byte[] buf, long cnt);

	int ibwrt(int ud, byte[] buf, long cnt);
}
