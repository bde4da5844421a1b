package unnamed;

import android.media.MediaPlayer;

import java.util.HashMap;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer player;

    public PlayerCompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer audioPlayer = this.player;
        // In LOOP mode the player is left running. The completion event is sent in every mode,
        // with an empty map.
        if (audioPlayer.releaseMode != PlayerReleaseMode.LOOP) {
            audioPlayer.stop();
        }
        audioPlayer.channel.send("audio.onComplete", new HashMap<>());
    }
}
