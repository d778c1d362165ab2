/**
 * The V10x testers: the same command words and 26-column step CSV as the 95x.
 */
public class V10xTester extends Nine5xTester {
}
