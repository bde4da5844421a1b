package unnamed;

import android.media.AudioManager;

/**
 * Pauses reading when another app takes the audio focus; the loss codes are negative.
 */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int mode;

    public FocusListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) IoUtils.handleAction("pause");
    }
}
