package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.view.View;

import dev.gallatro.egebookreader.MainActivity;
import dev.gallatro.egebookreader.ReadingService;

import java.util.Locale;

/**
 * These wrappers call newer platform APIs. startForegroundService needs API 26, which
 * ChannelHandler checks before calling.
 */
public abstract class AndroidApi {
    public static void abandonFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static Locale.LanguageRange languageRangeOf(String range) {
        return new Locale.LanguageRange(range);
    }

    public static AudioFocusRequest.Builder newFocusRequestBuilder() {
        // Short focus during which other audio may keep playing quietly.
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    public static AudioFocusRequest.Builder newFocusRequestBuilderFor(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static Locale.LanguageRange newLanguageRange(String range) {
        return new Locale.LanguageRange(range);
    }

    public static void noOpInit() {
    }

    public static void noOpWarm() {
    }

    public static void registerReceiverNotExported(ReadingService readingService, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Only broadcasts from inside the app reach the receiver.
        readingService.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void requestFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.requestAudioFocus(audioFocusRequest);
    }

    public static void setImportantForAutofillYes(AutofillCapableView autofillCapableView) {
        autofillCapableView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void startForegroundService(MainActivity mainActivity, Intent intent) {
        mainActivity.startForegroundService(intent);
    }

    public static NotificationChannel createChannel(String name) {
        // A low importance shows the reading notification without a sound.
        return new NotificationChannel("reading", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder newNotificationBuilder(Context context) {
        return new Notification.Builder(context, "reading");
    }

    public static void startForegroundTyped(Service service, Notification notification) {
        service.startForeground(41, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
}
