/*
 * Runs read-aloud playback as a foreground service with a media notification. A start whose action
 * is "pause", "resume" or "stop" goes to IoUtils.handleAction and returns at once. Any other start
 * rebuilds the session metadata, playback state and notification from the "title", "paused" and
 * "labels" extras. It also holds a partial wake lock, takes or gives up audio focus, plays or
 * pauses a silent looping AudioTrack, and registers a noisy-audio receiver once. The session, wake
 * lock, track, focus request and receiver live in fields, so later starts reuse them and onDestroy
 * releases each one.
 */
package dev.gallatro.egebookreader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import unnamed.AndroidApi;
import unnamed.FocusListener;
import unnamed.IoUtils;
import unnamed.MediaSessionCallback;
import unnamed.NoisyReceiver;
import unnamed.ReadingStatePublisher;

public final class ReadingService extends Service {

    public static final int defaultFlags = 0;

    /**
     * Created on the first non-command start and released in onDestroy.
     */
    public MediaSession mediaSession;
    public PowerManager.WakeLock wakeLock;
    public AudioTrack audioTrack;
    /**
     * Built once and then reused, so abandoning focus passes the same object that was used to
     * request it.
     */
    public AudioFocusRequest audioFocusRequest;
    /**
     * Guards against registering the receiver twice and against unregistering one that was never
     * registered.
     */
    public boolean noisyReceiverRegistered;
    public final NoisyReceiver becomingNoisyReceiver = new NoisyReceiver();

    /**
     * The command's hash is the request code, so pause, resume and stop get separate
     * PendingIntents.
     */
    public static final Notification.Action buildAction(ReadingService context, int icon, String label, String command) {
        // The command is the intent's action, so a tap on the button reaches onStartCommand's
        // switch. FLAG_UPDATE_CURRENT replaces any matching PendingIntent with this intent.
        Intent intent = new Intent(context, ReadingService.class).setAction(command);
        PendingIntent pendingIntent = PendingIntent.getService(context, command.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action action = new Notification.Action.Builder(Icon.createWithResource(context, icon), label, pendingIntent).build();
        action.getClass();
        return action;
    }

    public final void setAudioFocus(boolean acquire) {
        // AudioFocusRequest exists only from API 26, so focus is left alone below that.
        if (Build.VERSION.SDK_INT < 26) return;
        AudioFocusRequest request = this.audioFocusRequest;
        if (request == null) {
            request = AndroidApi.newFocusRequestBuilder().setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setOnAudioFocusChangeListener(new FocusListener(1)).build();
            this.audioFocusRequest = request;
        }
        if (acquire) {
            // "audio" is the audio service name; getClass throws if the service is missing.
            Object service = getSystemService("audio");
            service.getClass();
            AndroidApi.requestFocus((AudioManager) service, request);
        } else {
            Object service = getSystemService("audio");
            service.getClass();
            AndroidApi.abandonFocus((AudioManager) service, request);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public final void onDestroy() {
        // A null title with paused false is published first, before the resources are released.
        ReadingStatePublisher.publish(this, null, false);
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        setAudioFocus(false);
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) audioTrack.release();
        this.audioTrack = null;
        MediaSession session = this.mediaSession;
        if (session != null) session.release();
        this.mediaSession = null;
        if (this.noisyReceiverRegistered) {
            unregisterReceiver(this.becomingNoisyReceiver);
        }
        this.noisyReceiverRegistered = false;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the command check and falls through to the default notification with
        // an empty title.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "pause":
                case "resume":
                case "stop":
                    IoUtils.handleAction(action);
                    // Commands are not restarted after the process is killed, and they leave the
                    // notification as it is.
                    return Service.START_NOT_STICKY;
                default:
                    break;
            }
        }

        String titleExtra = intent != null ? intent.getStringExtra("title") : null;
        String title = titleExtra != null ? titleExtra : "";
        boolean paused = intent != null ? intent.getBooleanExtra("paused", false) : false;

        String[] labelsExtra = intent != null ? intent.getStringArrayExtra("labels") : null;
        // A supplied array needs at least four entries: pause, resume, stop and the channel or
        // artist name. An optional fifth entry is the content text.
        String[] labels = labelsExtra != null ? labelsExtra : new String[]{"Pause", "Resume", "Stop", "Reading"};

        Object service = getSystemService("notification");
        service.getClass();
        NotificationManager notificationManager = (NotificationManager) service;
        if (Build.VERSION.SDK_INT >= 26) {
            AndroidApi.noOpInit();
            // Notification channels exist only from API 26; the channel is named by labels[3].
            NotificationChannel channel = AndroidApi.createChannel(labels[3]);
            notificationManager.createNotificationChannel(channel);
        }

        // SINGLE_TOP reuses a MainActivity already on top, which then receives onNewIntent instead
        // of being recreated.
        Intent openMainIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openAppIntent = PendingIntent.getActivity(this, 0, openMainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        MediaSession existing = this.mediaSession;
        MediaSession session;
        if (existing == null) {
            session = new MediaSession(this, "reading");
            session.setCallback(new MediaSessionCallback());
            this.mediaSession = session;
        } else {
            session = existing;
        }

        MediaMetadata metadata = new MediaMetadata.Builder().putString("android.media.metadata.TITLE", title).putString("android.media.metadata.ARTIST", labels[3]).build();
        session.setMetadata(metadata);

        PlaybackState playbackState = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_PAUSE)
                .setState(paused ? PlaybackState.STATE_PAUSED : PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f).build();
        session.setPlaybackState(playbackState);
        session.setActive(true);

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? AndroidApi.newNotificationBuilder(this)
                : new Notification.Builder(this);

        // Example: with the four default labels the text is "Reading"; a fifth label replaces it.
        String contentText = 4 < labels.length ? labels[4] : labels[3];
        Notification.MediaStyle mediaStyle = new Notification.MediaStyle()
                .setMediaSession(session.getSessionToken())
                .setShowActionsInCompactView(0, 1);

        Notification.Builder builtBuilder = builder
                .setSmallIcon(R.drawable.ic_launcher_monochrome)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(openAppIntent)
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(mediaStyle);

        // Only the button that matches the current state is added, so there are always exactly two
        // actions.
        if (paused) {
            builtBuilder = builtBuilder.addAction(buildAction(this, android.R.drawable.ic_media_play, labels[1], "resume"));
        } else {
            builtBuilder = builtBuilder.addAction(buildAction(this, android.R.drawable.ic_media_pause, labels[0], "pause"));
        }

        Notification notification = builtBuilder
                .addAction(buildAction(this, android.R.drawable.ic_menu_close_clear_cancel, labels[2], "stop"))
                .build();

        notification.getClass();
        // From API 29 the typed start is used; older versions start in the foreground with
        // notification id 41.
        if (Build.VERSION.SDK_INT >= 29) {
            AndroidApi.startForegroundTyped(this, notification);
        } else {
            startForeground(41, notification);
        }

        ReadingStatePublisher.publish(this, title, paused);

        PowerManager.WakeLock wakeLock = this.wakeLock;
        // A lock is acquired only when none is held, for example after the previous one timed out.
        // The timeout of 21600000 ms is six hours.
        if (wakeLock == null || !wakeLock.isHeld()) {
            Object powerService = getSystemService("power");
            powerService.getClass();
            PowerManager.WakeLock wakeLock2 = ((PowerManager) powerService).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bookreader:reading");
            wakeLock2.acquire(21600000L);
            this.wakeLock = wakeLock2;
        }

        setAudioFocus(!paused);

        AudioTrack track = this.audioTrack;
        if (paused) {
            // Pausing keeps the track so a later resume can play it again without rebuilding it.
            if (track != null) track.pause();
        } else {
            if (track == null) {
                // Plays a looping buffer of silence.
                AudioTrack.Builder trackBuilder = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                        .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(8000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                        .setTransferMode(AudioTrack.MODE_STATIC)
                        .setBufferSizeInBytes(1600);
                AudioTrack newTrack = trackBuilder.build();
                // 1600 bytes of 16-bit mono at 8000 Hz is 800 frames, or 0.1 s. Loop points 0 to
                // 800 cover every frame, and a count of -1 repeats without end.
                byte[] zeros = new byte[1600];
                newTrack.write(zeros, 0, 1600);
                newTrack.setLoopPoints(0, 800, -1);
                this.audioTrack = newTrack;
                track = newTrack;
            }
            track.play();
        }

        if (!this.noisyReceiverRegistered) {
            IntentFilter filter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
            NoisyReceiver receiver = this.becomingNoisyReceiver;
            // From API 33 the receiver is registered as not exported; earlier versions use the
            // plain call.
            if (Build.VERSION.SDK_INT >= 33) {
                AndroidApi.registerReceiverNotExported(this, receiver, filter);
            } else {
                registerReceiver(receiver, filter);
            }
            this.noisyReceiverRegistered = true;
        }

        // The service is not restarted after the process is killed, so the next explicit start
        // rebuilds its state.
        return Service.START_NOT_STICKY;
    }
}
