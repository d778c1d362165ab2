/**
 * Holds the application version string in a public static field.
 */
public class Version {
	public static String QtInsiteVersion = "1.1.5";

}
