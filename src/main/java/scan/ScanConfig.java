package scan;

/**
 * Parameter type of IScan, which nothing in this app calls.
 */
public class ScanConfig {
}
