/*
 * Checks the reading service that MainActivity starts for spoken reading, using a shadow that
 * records what the service sets on its media session. A speechService call from the UI side makes
 * the activity start ReadingService. The tests then feed that started intent to a
 * ServiceController and inspect the foreground notification, media session, wake lock, audio
 * focus, audio track and shelf widgets. Later commands reach the same service instance, and an
 * inactive command stops it. Playback controls from the session, the audio system and the widgets
 * all return to the UI as channel calls.
 */
package dev.gallatro.egebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaSession;

import unnamed.ChannelCall;
import unnamed.ReadingStatePublisher;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingTest.SessionService.class)
public class ReadingTest {
    /** Plays the system's media session service, which Robolectric leaves out: keeps what the app set. */
    @Implements(MediaSession.class)
    public static class SessionService extends ShadowMediaSession {
        /**
         * Last values the service set, read back through session().
         */
        MediaMetadata metadata;
        PlaybackState state;
        MediaSession.Callback callback;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback) {
            this.callback = callback;
        }
    }

    /**
     * Reaches the shadow of the service's current media session to read what it recorded.
     */
    static SessionService session(ReadingService service) {
        return Shadow.extract(service.mediaSession);
    }

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The labels are used as the pause and resume action titles, the stop title, the channel name
     * and media artist, and the notification text.
     */
    static Map<String, Object> speech(boolean paused) {
        return FilesTest.args("active", true, "title", "Book", "paused", paused, "labels", List.of("Pause", "Resume", "Stop", "Reading", "Chapter 1"));
    }

    /**
     * Counts receivers registered for ACTION_AUDIO_BECOMING_NOISY, to check that exactly one is
     * held while reading and none after destroy.
     */
    int noisyReceivers() {
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).count();
    }

    /**
     * The activity must already be running: speechService makes it start the service, and that
     * started intent is delivered to onStartCommand with start id 1.
     */
    ServiceController<ReadingService> startService(Map<String, Object> command) throws Exception {
        Answer.call("speechService", command);
        return Robolectric.buildService(ReadingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void speechServiceReadsInTheForegroundUntilStopped() throws Exception {
        MainActivity activity = MainActivityTest.start();
        int widget = widgets.createWidget(Shelf5.class, R.layout.shelf_widget);
        ServiceController<ReadingService> controller = startService(speech(false));
        // Starting speech also requests a permission with request code 41, and the foreground
        // notification id is 41 as well.
        assertEquals(41, shadowOf(activity).getLastRequestedPermission().requestCode);
        ReadingService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(41, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Book", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chapter 1", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", notification.actions[0].title);
        assertEquals("Stop", notification.actions[1].title);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification channel "reading" takes its name from the Reading label and has low
        // importance.
        assertEquals("Reading", notifications.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("reading").getImportance());
        MediaMetadata metadata = session(service).metadata;
        assertEquals("Book", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Reading", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        // While reading, the session is active and playing, the wake lock is held, audio focus is
        // requested and the track is playing.
        assertEquals(PlaybackState.STATE_PLAYING, session(service).state.getState());
        assertTrue(service.mediaSession.isActive());
        assertTrue(service.wakeLock.isHeld());
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertSame(service.audioFocusRequest, shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, service.audioTrack.getPlayState());
        View view = widgets.getViewFor(widget);
        // The widget's reading bar shows the book title.
        assertEquals("Book", ((TextView) view.findViewById(R.id.readingTitle)).getText().toString());

        MediaSession session = service.mediaSession;
        // A paused command goes to the same service as start id 2; it keeps the media session and
        // notification id and only switches labels and states.
        Answer.call("speechService", speech(true));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertSame(session, service.mediaSession);
        assertEquals(41, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Resume", shadowOf(service).getLastForegroundNotification().actions[0].title);
        assertEquals(PlaybackState.STATE_PAUSED, session(service).state.getState());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, service.audioTrack.getPlayState());
        // Pausing abandons the same focus request that was taken, while the noisy receiver stays
        // registered only once.
        assertSame(service.audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
        assertEquals("Resume", ((TextView) widgets.getViewFor(widget).findViewById(R.id.pauseButton)).getText().toString());
        assertEquals(1, noisyReceivers());

        // An inactive command makes the activity stop the service; destroy then releases the wake
        // lock, session, track and receiver and hides the widget's reading bar.
        Answer.call("speechService", FilesTest.args("active", false));
        assertEquals(ReadingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(service.wakeLock.isHeld());
        assertNull(service.mediaSession);
        assertNull(service.audioTrack);
        assertEquals(0, noisyReceivers());
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.readingBar).getVisibility());
    }

    @Test
    public void playbackCommandsFromEverySourceReachTheUi() throws Exception {
        MainActivityTest.start();
        List<ChannelCall> calls = Answer.listen();
        // A service started straight from a pause intent, without a speech command, creates no
        // session or notification; the pause still reaches the UI as the first call.
        ReadingService paused = Robolectric.buildService(ReadingService.class, new Intent("pause")).create().startCommand(0, 1).get();
        assertNull(paused.mediaSession);
        assertNull(shadowOf(paused).getLastForegroundNotification());

        ReadingService service = startService(speech(false)).get();
        // From the session callback, play sends resume and stop sends stop; the noisy broadcast
        // and a loss of audio focus each send pause.
        session(service).callback.onPlay();
        session(service).callback.onStop();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        service.audioFocusRequest.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Idling the main looper runs the queued broadcast and any posted work before the calls
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pause", "resume", "stop", "pause", "pause"), calls.stream().map(c -> c.method).toList());
    }

    @Test
    public void shelfWidgetsShowTheCoversAndTheReadingBar() throws Exception {
        File cover = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A 4 by 6 PNG used as every book's cover.
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder books = new StringBuilder("[");
        // Six books, b0 to b5, are written straight to the shelf preferences, so the widgets read
        // them when first drawn.
        for (int i = 0; i < 6; i++) books.append(i == 0 ? "" : ",").append("{\"book\":\"b").append(i).append("\",\"cover\":\"").append(cover).append("\"}");
        app.getSharedPreferences("shelf", 0).edit().putString("books", books + "]").commit();
        View three = widgets.getViewFor(widgets.createWidget(Shelf3.class, R.layout.shelf_widget));
        View five = widgets.getViewFor(widgets.createWidget(Shelf5.class, R.layout.shelf_widget));
        assertNotNull(((ImageView) three.findViewById(R.id.cover0)).getDrawable());
        // Shelf3 fills cover0 to cover2 and hides cover3, while Shelf5 fills up to cover4.
        assertEquals(View.VISIBLE, three.findViewById(R.id.cover2).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.cover3).getVisibility());
        assertEquals(View.VISIBLE, five.findViewById(R.id.cover4).getVisibility());
        // The reading bar stays hidden until a reading state is published.
        assertEquals(View.GONE, five.findViewById(R.id.readingBar).getVisibility());
        five.findViewById(R.id.cover1).performClick();
        // Tapping a cover opens MainActivity with that book and speak false.
        assertEquals(Map.of("book", "b1", "speak", false), MainActivity.parseOpenIntent(shadowOf(app).getNextStartedActivity()));

        // Publishing a reading state shows the bar on widgets that are already placed.
        ReadingStatePublisher.publish(app, "Book", false);
        assertEquals(View.VISIBLE, three.findViewById(R.id.readingBar).getVisibility());
        // After an activity is created and destroyed no bridge is left, so the stop button
        // launches MainActivity instead.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        three.findViewById(R.id.stopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());

        MainActivityTest.start();
        // With an activity running again, the pause button reaches the UI as a pause call.
        List<ChannelCall> calls = Answer.listen();
        three.findViewById(R.id.pauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pause", calls.get(0).method);
    }
}
