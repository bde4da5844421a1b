package dev.gallatro.egebookreader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelCall;
import unnamed.MethodResult;

/** What the Dart UI gets back for one call, and what it was sent. */
final class Answer implements MethodResult {
    Object value;
    String error;
    boolean notImplemented;
    volatile boolean done;

    /** Calls MainActivity's channel as the Dart UI would. */
    static Answer call(String method, Object arguments) throws InterruptedException {
        Answer answer = new Answer();
        MainActivity.bridge.receive(method, arguments, answer);
        return answer;
    }

    /** Plays the Dart UI's side of the channel: records every call sent to it. */
    static List<ChannelCall> listen() {
        List<ChannelCall> calls = new ArrayList<>();
        MainActivity.bridge.dartSide = (call, result) -> calls.add(call);
        return calls;
    }

    /** Waits for an answer given on the main thread by a background job. */
    Answer await() throws InterruptedException {
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done) Thread.sleep(10);
        }
        assertTrue("no answer", done);
        return this;
    }

    @Override
    public void success(Object result) {
        value = result;
        done = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        error = message;
        done = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        done = true;
    }
}
