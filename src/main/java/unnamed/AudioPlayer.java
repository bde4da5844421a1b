package unnamed;

import android.media.MediaPlayer;

/**
 * A sound player that reports its completion on its channel.
 */
public final class AudioPlayer {
    public final Logger channel;
    public final MediaPlayer player = new MediaPlayer();
    public PlayerReleaseMode releaseMode = PlayerReleaseMode.RELEASE;

    public AudioPlayer(Logger channel) {
        this.channel = channel;
        player.setOnCompletionListener(new PlayerCompletionListener(this));
    }

    public void stop() {
        player.stop();
    }
}
