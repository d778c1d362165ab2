/**
 * Static helpers for finding a string in an array and reading numeric CSV fields as float.
 */
public class Utils {

	/**
	 * Position of value in array, or -1 when it is absent.
	 */
	static int indexOf(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) return i;
		}
		return -1;
	}

	/**
	 * Reads a CSV field; empty or bad text gives 0.
	 */
	static float parseFloat(String s) {
		return (float) SiTools.safeParse(s);
	}
}
