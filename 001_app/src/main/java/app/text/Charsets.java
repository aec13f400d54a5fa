package app.text;

import java.nio.charset.Charset;

public abstract class Charsets {

    /**
     * Resolved once when the class loads; Charset.forName throws if the runtime does not support
     * the name.
     */
    public static final Charset UTF_8;

    static {
        Charset forName = Charset.forName("UTF-8");
        UTF_8 = forName;
        // The other standard charsets are only looked up here, not kept
        Charset forName2 = Charset.forName("UTF-16");
        Charset forName3 = Charset.forName("UTF-16BE");
        Charset forName4 = Charset.forName("UTF-16LE");
        Charset forName5 = Charset.forName("US-ASCII");
        Charset forName6 = Charset.forName("ISO-8859-1");
    }
}
