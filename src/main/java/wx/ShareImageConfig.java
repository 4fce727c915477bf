package wx;

/**
 * Parameter type of IWx, which no job of this app calls.
 */
public class ShareImageConfig {
}
