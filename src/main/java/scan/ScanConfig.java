package scan;

/**
 * Parameter type of IScan, which no job of this app calls.
 */
public class ScanConfig {
}
