/*
 * Final subclass of MediaControllerBase that only forwards the context and session token to it, so
 * the hierarchy ends here.
 */
package app.mediasession;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat$Token;

public final class MediaControllerImpl extends MediaControllerBase {
    public MediaControllerImpl(Context context, MediaSessionCompat$Token sessionToken) {
        super(context, sessionToken);
    }


}
