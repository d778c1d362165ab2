/**
 * Settings that apply to a whole sequence on its tester; the series with options extend it, the
 * 98x uses it as is.
 */
public class TesterSettings {
}
