package app.text;

import java.nio.charset.Charset;

public abstract class Charsets {

    /**
     * Resolved once when the class loads; Charset.forName throws if the runtime does not support
     * the name.
     */
    public static final Charset UTF_8;

    static {
        UTF_8 = Charset.forName("UTF-8");
        // The other standard charsets are only looked up here, not kept
        Charset utf16 = Charset.forName("UTF-16");
        Charset utf16Be = Charset.forName("UTF-16BE");
        Charset utf16Le = Charset.forName("UTF-16LE");
        Charset usAscii = Charset.forName("US-ASCII");
        Charset iso88591 = Charset.forName("ISO-8859-1");
    }
}
