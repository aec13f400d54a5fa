/*
 * Thin subclass that passes a Context and a media session token straight to its superclass
 * constructor and adds no behavior of its own.
 */
package app.mediasession;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat$Token;

public class MediaControllerBase extends android.support.v4.media.session.a_2 {
    public MediaControllerBase(Context context, MediaSessionCompat$Token sessionToken) {
        super(context, sessionToken);
    }


}
