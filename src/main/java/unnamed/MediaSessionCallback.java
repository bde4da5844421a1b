package unnamed;

import android.media.session.MediaSession;

/**
 * The media session's buttons go to the Dart UI as the notification's do.
 */
public final class MediaSessionCallback extends MediaSession.Callback {
    @Override
    public final void onPlay() {
        IoUtils.handleAction("resume");
    }

    @Override
    public final void onPause() {
        IoUtils.handleAction("pause");
    }

    @Override
    public final void onStop() {
        IoUtils.handleAction("stop");
    }
}
