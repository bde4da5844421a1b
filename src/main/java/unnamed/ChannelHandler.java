package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import dev.gallatro.egebookreader.MainActivity;
import dev.gallatro.egebookreader.ReadingService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves two roles, chosen by which interface is called. As a reply handler its target is another
 * ChannelHandler wrapping a KeyEventCallback. As a call handler its target is the MainActivity.
 */
public final class ChannelHandler implements CallHandler, ReplyHandler {
    public final Object target;

    public ChannelHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public void reply(Object obj) {
        ChannelHandler outer = (ChannelHandler) this.target;
        // A null reply, or JSON without a readable "handled" boolean, counts as not handled, so
        // the callback is always invoked.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) outer.target).onHandled(handled);
    }

    @Override
    public void onCall(ChannelCall call, MethodResult result) throws InterruptedException {
        MainActivity activity = (MainActivity) this.target;
        Object arguments = call.arguments;
        String method = call.method;
        switch (method) {
            case "shareFile": {
                Map map = (Map) arguments;
                // This authority must match a FileProvider declared for the app, or
                // getPathStrategy cannot resolve the roots.
                String authority = activity.getPackageName() + ".files";
                File file = new File((String) map.get("path"));
                RootPathMapping strategy = FileProvider.getPathStrategy(activity, authority, 0);
                String canonicalPath;
                try {
                    // The canonical form removes ".." segments and links, so the prefix test below
                    // compares real locations.
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    ErrorHelper.fail(file, "Failed to resolve canonical path for ");
                    return;
                }
                // Pick the most specific configured root that contains the file.
                Map.Entry root = null;
                for (Object item : strategy.roots.entrySet()) {
                    Map.Entry candidate = (Map.Entry) item;
                    String rootPath = ((File) candidate.getValue()).getPath();
                    // The added "/" stops root "/a/files" matching "/a/files2/x". A path equal to
                    // a root itself matches no root.
                    if (FileProvider.removeTrailingSlash(canonicalPath)
                            .startsWith(FileProvider.removeTrailingSlash(rootPath).concat("/"))
                            && (root == null || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                        root = candidate;
                    }
                }
                if (root == null) {
                    ErrorHelper.fail(canonicalPath, "Failed to find configured root that contains ");
                    return;
                }
                String rootPath = ((File) root.getValue()).getPath();
                // For example, root "/a/files" and path "/a/files/books/b.epub" give
                // "books/b.epub". A root already ending in "/" has no separator to skip.
                String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                        : canonicalPath.substring(rootPath.length() + 1);
                // The root name is fully encoded, while "/" in the relative part is kept as a
                // separator. Root "shared" gives "shared/books/b.epub".
                String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
                Uri uri = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build();
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the
                // content URI.
                Intent share = new Intent("android.intent.action.SEND")
                        .setType((String) map.get("type"))
                        .putExtra("android.intent.extra.STREAM", uri)
                        .putExtra("android.intent.extra.TEXT", (String) map.get("text"))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, null));
                result.success(null);
                return;
            }
            case "copyIn": {
                Map map = (Map) arguments;
                activity.runInBackground(result, new AudioFileTask(map, activity));
                return;
            }
            case "thermal": {
                // Before API 29 there is no thermal status, so 0 (none) is reported.
                int status = PowerManager.THERMAL_STATUS_NONE;
                if (Build.VERSION.SDK_INT >= 29) {
                    PowerManager powerManager = (PowerManager) activity.getSystemService("power");
                    status = powerManager.getCurrentThermalStatus();
                }
                result.success(status);
                return;
            }
            case "openUrl": {
                // Only a missing handler gives false. Other exceptions, such as a bad argument
                // type, propagate.
                boolean opened = true;
                try {
                    Uri uri = Uri.parse((String) arguments);
                    activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (ActivityNotFoundException e) {
                    opened = false;
                }
                result.success(opened);
                return;
            }
            case "stopRecording": {
                AudioRecord recorder = activity.recorder;
                // A second stop, or a stop with no recording, does nothing and still succeeds.
                if (recorder != null) {
                    activity.recorder = null;
                    activity.recording = false;
                    // The recorder is stopped and released only after the record thread has ended.
                    // The join blocks this caller until then.
                    Thread recordThread = activity.recordingThread;
                    if (recordThread != null) {
                        recordThread.join();
                    }
                    activity.recordingThread = null;
                    recorder.stop();
                    recorder.release();
                }
                result.success(null);
                return;
            }
            case "takeOpen": {
                result.success(MainActivity.parseOpenIntent(activity.getIntent()));
                // Clearing the action makes this a one-time take, so a repeat call does not see
                // the launch intent's original action again.
                activity.getIntent().setAction(null);
                return;
            }
            case "shouldRest": {
                PowerManager powerManager = (PowerManager) activity.getSystemService("power");
                // Rest is advised when the device is at THERMAL_STATUS_MODERATE
                // or hotter, or when power saving is on.
                result.success((Build.VERSION.SDK_INT >= 29 && powerManager.getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_MODERATE)
                        || powerManager.isPowerSaveMode());
                return;
            }
            case "setReading": {
                activity.gestureExclusionEnabled = (Boolean) arguments;
                activity.updateGestureExclusion();
                // The screen stays on while reading.
                if (activity.gestureExclusionEnabled) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                return;
            }
            case "listFolder":
                activity.runInBackground(result, new AudioFileTask(activity, call, 4));
                return;
            case "speechService": {
                Map map = (Map) arguments;
                Intent intent = new Intent(activity, ReadingService.class);
                // Anything other than Boolean.TRUE, including a missing key, stops the service.
                if (!AtomicHelper.areEqual(map.get("active"), Boolean.TRUE)) {
                    activity.stopService(intent);
                } else {
                    if (Build.VERSION.SDK_INT >= 33
                            && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // The permission request is not awaited. The service starts whether or not
                        // notifications are allowed.
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 41);
                    }
                    intent.putExtra("title", (String) map.get("title"));
                    intent.putExtra("paused", ((Boolean) map.get("paused")).booleanValue());
                    List labels = (List) map.get("labels");
                    ArrayList<String> labelList = new ArrayList<>(CollectionUtils.sizeOrDefault(labels));
                    for (Object label : labels) {
                        labelList.add((String) label);
                    }
                    intent.putExtra("labels", labelList.toArray(new String[0]));
                    if (Build.VERSION.SDK_INT >= 26) {
                        AndroidApi.startForegroundService(activity, intent);
                    } else {
                        activity.startService(intent);
                    }
                }
                result.success(null);
                return;
            }
            case "maker":
                result.success(Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL);
                return;
            case "shelf": {
                String books = (String) arguments;
                // apply() updates the in-memory preferences at once, so ShelfSync reads the new
                // list even before it reaches disk.
                activity.getSharedPreferences("shelf", 0).edit().putString("books", books).apply();
                ShelfSync.update(activity);
                result.success(null);
                return;
            }
            case "startRecording": {
                String path = (String) arguments;
                // Without the permission, the path and result are parked and are
                // completed when request 44 returns.
                if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    result.success(activity.startRecording(path));
                    return;
                }
                activity.pendingPermissionRequest = new KeyValuePair(path, result);
                activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 44);
                return;
            }
            case "saveDocument": {
                Map map = (Map) arguments;
                String path = (String) map.get("path");
                // The result is not completed here. It stays pending until the activity result for
                // request 42 arrives.
                activity.pendingSaveRequest = new KeyValuePair(path, result);
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE").setType("application/octet-stream");
                activity.startActivityForResult(intent.putExtra("android.intent.extra.TITLE", (String) map.get("name")), 42);
                return;
            }
            case "setBrightness": {
                float brightness = ((Number) arguments).floatValue();
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                // Any negative value becomes -1, meaning no override (follow system brightness).
                // Other values are passed unchanged.
                attributes.screenBrightness = brightness < 0.0F ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness;
                window.setAttributes(attributes);
                result.success(null);
                return;
            }
            case "decodeAudio": {
                Map map = (Map) arguments;
                activity.runInBackground(result, new AudioFileTask(activity, map, 1));
                return;
            }
            case "setEnabled": {
                activity.volumeKeysEnabled = (Boolean) arguments;
                result.success(null);
                return;
            }
            case "writeToTree": {
                Map map = (Map) arguments;
                activity.runInBackground(result, new AudioFileTask(activity, map, 3));
                return;
            }
            case "encodeAac": {
                Map map = (Map) arguments;
                activity.runInBackground(result, new AudioFileTask(activity, map, 0));
                return;
            }
            case "pickFolder":
                // This result is completed by the activity result for request 43. A second call
                // before then replaces it.
                activity.pendingPickCallback = result;
                activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 43);
                return;
            default:
                break;
        }
        // Any method name not listed, including a null one, gets notImplemented.
        result.notImplemented();
    }
}
