package wx;

/**
 * Parameter type of IWx, which nothing in this app calls.
 */
public class ShareMusicConfig {
}
