/*
 * Unit tests for small helper classes in package unnamed, each built directly without a running
 * app. They cover a pair type, a growable array, a node iterator that survives removals, atomic
 * field helpers for a future, and lifecycle trackers for the process and for a single activity.
 * Further tests cover a per-thread context, an audio player's completion handling, hover routing
 * to accessibility and the reply path for key events. Robolectric supplies the application, main
 * looper, media player and accessibility manager they use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.view.AccessibilityBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keyValuePairComparesHashesAndPrintsWithNulls() {
        // Nulls compare equal to nulls, and a key and a value are not interchangeable.
        assertEquals(new KeyValuePair(null, "a"), new KeyValuePair(null, "a"));
        assertNotEquals(new KeyValuePair(null, "a"), new KeyValuePair("a", null));
        // A null key adds 0, so (null, "a") hashes to "a".hashCode(), which is 97; otherwise the
        // hash is 31 times the key hash plus the value hash, and Integer 1 hashes to 1.
        assertEquals(97, new KeyValuePair(null, "a").hashCode());
        assertEquals(31 * "k".hashCode() + 1, new KeyValuePair("k", 1).hashCode());
        assertEquals("(a, null)", new KeyValuePair("a", null).toString());
    }

    @Test
    public void growableAtomicArrayGrowsToAtLeastDouble() {
        GrowableAtomicArray array = new GrowableAtomicArray(2);
        Value first = new Value();
        array.set(0, first);
        // Reading past the end gives null without growing.
        assertNull(array.get(7));
        // Setting index 2 at size 2 doubles the size to 4; index 9 at size 4 needs more than
        // double (8), so the size becomes index + 1, which is 10. Existing slots keep their
        // values.
        array.set(2, new Value());
        assertEquals(4, array.size());
        array.set(9, new Value());
        assertEquals(10, array.size());
        assertSame(first, array.get(0));
    }

    static List<Object> walk(NodeIterator iterator) {
        List<Object> nodes = new ArrayList<>();
        iterator.forEachRemaining(nodes::add);
        return nodes;
    }

    @Test
    public void nodeIteratorStaysConsistentWhenNodesAreRemoved() {
        Node a = new Node(), b = new Node(), c = new Node();
        a.right = b;
        b.left = a;
        b.right = c;
        c.left = b;
        // Direction 1 walks right and 0 walks left, each ending at the end node inclusive.
        assertEquals(List.of(a, b, c), walk(new NodeIterator(a, c, 1)));
        assertEquals(List.of(c, b, a), walk(new NodeIterator(c, a, 0)));
        NodeIterator iterator = new NodeIterator(a, c, 1);
        // Removing a node not yet reached skips it, whether it is the next one or the end node;
        // removing the end stops the walk at b.
        iterator.onNodeRemoved(a);
        assertEquals(List.of(b, c), walk(iterator));
        iterator = new NodeIterator(a, c, 1);
        iterator.onNodeRemoved(c);
        assertEquals(List.of(a, b), walk(iterator));
        iterator = new NodeIterator(c, a, 0);
        // After c and b are returned, removing a, the only node left, ends the walk.
        iterator.next();
        iterator.next();
        iterator.onNodeRemoved(a);
        assertFalse(iterator.hasNext());
    }

    @Test
    public void fieldUpdaterHelperSetsOnlyOverTheExpectedValue() {
        PendingFuture future = new PendingFuture();
        AtomicAccess atomic = PendingFuture.ATOMIC;
        // The value is set only when the current value matches the expected one, here null.
        assertFalse(atomic.compareAndSetValue(future, "x", "y"));
        assertTrue(atomic.compareAndSetValue(future, null, "y"));
        assertEquals("y", future.value);
        // compareAndSetListeners takes the expected head and, on a match, stores
        // ListenerNode.REMOVED.
        assertFalse(atomic.compareAndSetListeners(future, new ListenerNode()));
        assertTrue(atomic.compareAndSetListeners(future, null));
        assertSame(ListenerNode.REMOVED, future.listeners);
        WaiterNode waiter = new WaiterNode(), next = new WaiterNode();
        // Waiters follow the same compare rule, while setWaiterThread and setWaiterNext write
        // unconditionally.
        assertFalse(atomic.compareAndSetWaiters(future, next, waiter));
        assertTrue(atomic.compareAndSetWaiters(future, null, waiter));
        assertSame(waiter, future.waiters);
        atomic.setWaiterThread(waiter, Thread.currentThread());
        atomic.setWaiterNext(waiter, next);
        assertSame(Thread.currentThread(), waiter.thread);
        assertSame(next, waiter.next);
    }

    @Test
    public void processLifecycleFollowsTheActivities() {
        ProcessLifecycle process = new ProcessLifecycle();
        // Attaching puts the registry at ON_CREATE; starting and resuming an activity move it at
        // once.
        process.attach(app);
        assertEquals(LifecycleEvent.ON_CREATE, process.registry.current);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(LifecycleEvent.ON_START, process.registry.current);
        first.resume();
        assertEquals(LifecycleEvent.ON_RESUME, process.registry.current);
        first.pause().stop();
        // After the last activity stops, ON_STOP follows only after 700 ms of main-looper time: at
        // 699 ms the state is still ON_RESUME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals(LifecycleEvent.ON_RESUME, process.registry.current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(LifecycleEvent.ON_STOP, process.registry.current);

        // Starting a new activity moves the state to ON_START immediately.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(LifecycleEvent.ON_START, process.registry.current);
        second.resume().pause();
        // A pause that lasts 700 ms is reported as ON_PAUSE, and starting another activity
        // afterwards leaves the state unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(LifecycleEvent.ON_PAUSE, process.registry.current);
        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(LifecycleEvent.ON_PAUSE, process.registry.current);
    }

    @Test
    public void activityLifecycleWatcherLeavesWithItsOwnActivity() {
        ActivityController<Activity> own = Robolectric.buildActivity(Activity.class).create();
        ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher(own.get());
        app.registerActivityLifecycleCallbacks(watcher);
        // Reads the application's private callback list through reflection to see whether the
        // watcher is still registered.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        // Destroying a different activity keeps the watcher; destroying its own activity removes
        // it.
        Robolectric.buildActivity(Activity.class).create().destroy();
        assertTrue(callbacks.contains(watcher));
        own.destroy();
        assertFalse(callbacks.contains(watcher));
    }

    @Test
    public void deliverRunnableAndThreadContextHolder() throws Exception {
        Owner owner = new Owner();
        List<Object> delivered = new ArrayList<>();
        owner.handler = (Dispatcher) (code, payload) -> delivered.add(code + ":" + payload);
        // run hands the runnable's code and payload to the owner's handler.
        new DeliverRunnable(owner, 3, "page").run();
        assertEquals(List.of("3:page"), delivered);

        // getCurrent returns the same context on repeated calls from one thread and a different
        // one on another thread, and that context records its thread.
        ThreadContext mine = ThreadContextHolder.getCurrent();
        assertSame(mine, ThreadContextHolder.getCurrent());
        ThreadContext[] other = new ThreadContext[1];
        Thread thread = new Thread(() -> other[0] = ThreadContextHolder.getCurrent());
        thread.start();
        thread.join();
        assertNotSame(mine, other[0]);
        assertSame(thread, ((ThreadContextImpl) other[0]).thread);
    }

    @Test
    public void playerCompletionStopsUnlessLoopingAndReports() throws Exception {
        Logger channel = new Logger();
        List<ChannelCall> sent = new ArrayList<>();
        channel.dartSide = (call, result) -> sent.add(call);
        // Registers a 1000 ms file with no preparation delay, so the shadow player prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (PlayerReleaseMode mode : new PlayerReleaseMode[]{PlayerReleaseMode.RELEASE, PlayerReleaseMode.LOOP}) {
            AudioPlayer player = new AudioPlayer(channel);
            player.releaseMode = mode;
            MediaPlayer media = player.player;
            media.setDataSource("a.mp3");
            media.prepare();
            media.start();
            // On completion RELEASE stops the player while LOOP leaves it completed; each mode
            // sends one call to the UI.
            shadowOf(media).invokeCompletionListener();
            assertEquals(mode == PlayerReleaseMode.LOOP ? ShadowMediaPlayer.State.PLAYBACK_COMPLETED : ShadowMediaPlayer.State.STOPPED,
                    shadowOf(media).getState());
        }
        assertEquals(2, sent.size());
        assertEquals("audio.onComplete", sent.get(1).method);
        // The completion call carries an empty argument map.
        assertEquals(Map.of(), sent.get(1).arguments);
    }

    @Test
    public void hoverGoesToTheAccessibilityBridgeFirst() {
        HoverAwareView view = new HoverAwareView(app, 0, 0, 0);
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 0, 0, 0);
        // Without a hover delegate the event is not handled.
        assertFalse(view.onHoverEvent(hover));
        AccessibilityManager accessibility = app.getSystemService(AccessibilityManager.class);
        view.hoverDelegate = new HoverHelper();
        view.hoverDelegate.accessibilityBridge = new AccessibilityBridge(accessibility);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        // With a bridge set, hover is handled only while touch exploration is on; otherwise it
        // falls back to View's own handling, which takes hover on a clickable view.
        assertTrue(view.onHoverEvent(hover));
        shadowOf(accessibility).setTouchExplorationEnabled(false);
        assertFalse(view.onHoverEvent(hover));
        view.setClickable(true);
        assertTrue(view.onHoverEvent(hover));
    }

    @Test
    public void keyEventReplyReachesTheCallbackAsHandledOrNot() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // A reply handler wraps another handler that wraps the callback; a handled field of true
        // reaches the callback as true, and a null reply or a missing field reaches it as false.
        ChannelHandler reply = new ChannelHandler(new ChannelHandler((KeyEventCallback) handled::add));
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(null);
        reply.reply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), handled);
    }
}
