/*
 * Matches each token against every kind, by MIME prefix such as "image/" or by an extension from a
 * table indexed by the kind's ordinal. The table's rows must therefore follow the enum order. Each
 * kind appears at most once, in order of first match.
 */
package common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads an accept list (MIME types or file extensions, separated by ';' or ',') into the kinds of
 * media it names.
 */
public final class MediaTypes {
    public enum Kind {Image, Video, Audio}

    private static final String[][] EXTENSIONS = {
            {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic"},
            {".mp4", ".webm", ".mkv", ".mov", ".3gp", ".avi"},
            {".mp3", ".wav", ".aac", ".m4a", ".ogg", ".amr", ".flac"}};

    private MediaTypes() {
    }

    public static List<Kind> parse(String accept) {
        List<Kind> kinds = new ArrayList<>();
        // Null gives an empty list.
        if (accept == null) return kinds;
        for (String token : accept.toLowerCase(Locale.ROOT).split("[;,]")) {
            token = token.trim();
            for (Kind kind : Kind.values()) {
                if (!kinds.contains(kind) && (token.contains(kind.name().toLowerCase(Locale.ROOT) + "/")
                        || endsWithAny(token, EXTENSIONS[kind.ordinal()]))) {
                    kinds.add(kind);
                }
            }
        }
        return kinds;
    }

    private static boolean endsWithAny(String token, String[] extensions) {
        for (String ext : extensions) {
            if (token.endsWith(ext)) return true;
        }
        return false;
    }
}
