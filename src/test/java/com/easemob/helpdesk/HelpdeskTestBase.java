/*
 * Gives each Robolectric test its own mock HTTP server and clears the app's static singletons
 * first, so nothing carries over from an earlier test's application. Tests register canned answers
 * with answer(), keyed by method plus path with the query left out. The dispatcher looks answers
 * up by that key and records every request, and requests() filters the recorded ones by the same
 * key. loginAs puts a user and tokens on the application before the screens or the local store are
 * used. waitUntil drives the main looper while background HTTP work finishes.
 */
package com.easemob.helpdesk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easemob.helpdesk.db.DBOpenHelper;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.token.TokenPreference;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against an HTTP server of its own, which HDUrl's setting points at, with the
 * app's singletons of earlier tests dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HelpdeskTestBase {
    protected MockWebServer server;
    /**
     * Concurrent map because the server's threads read it while the test thread registers answers.
     * Each deque is also polled from those threads, so dispatch locks it.
     */
    private final Map<String, Deque<MockResponse>> answers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write list, so requests() can iterate on the test thread while the server thread
     * appends.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clears the singletons before anything runs, so the token preference and database of the
        // previous test's application are not reused.
        dropSingletons();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Strips the query before lookup. For example, "GET
                // /v1/sessions/s1/messages?afterSeqId=0" looks up "GET /v1/sessions/s1/messages".
                Deque<MockResponse> queue = answers.get(request.getMethod() + " " + request.getPath().split("\\?")[0]);
                if (queue == null) {
                    // A path with no registered answer gets a 404 with an empty JSON object as its
                    // body.
                    return new MockResponse().setResponseCode(404).setBody("{}");
                }
                synchronized (queue) {
                    // Polls while more than one answer remains, so the last one stays and repeats.
                    // With answers A and B, requests get A, B, B, B and so on. On an empty queue,
                    // peek gives null.
                    return queue.size() > 1 ? queue.poll() : queue.peek();
                }
            }
        });
        server.start();
        // Set after start() because the port is only known once the server is listening.
        System.setProperty("helpdesk.server", "http://" + server.getHostName() + ":" + server.getPort());
    }

    /**
     * Drops the token preference and the local store that an earlier test bound to its own
     * application.
     */
    protected static void dropSingletons() throws Exception {
        // Closes the old helper's database before its static reference is cleared, so that
        // connection is not left open. get(null) works because these are static fields.
        DBOpenHelper openHelper = (DBOpenHelper) field(DBOpenHelper.class.getName(), "instance").get(null);
        if (openHelper != null) {
            openHelper.closeDB();
        }
        // Each pair is a class name and a static field name. All four are set to null, so the next
        // getInstance call builds against the current application.
        for (String[] field : new String[][] {{TokenPreference.class.getName(), "mTokenPreference"},
                {HDDBManager.class.getName(), "instance"}, {HDDBManager.class.getName(), "dbHelper"},
                {DBOpenHelper.class.getName(), "instance"}}) {
            field(field[0], field[1]).set(null, null);
        }
    }

    /**
     * getDeclaredField only finds fields declared on that class itself, and setAccessible lets the
     * private ones be read and written.
     */
    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Answers "METHOD /path" (query left out) with each given answer in turn, the last one from
     * then on.
     */
    protected void answer(String methodAndPath, int code, String... bodies) {
        Deque<MockResponse> queue = new ArrayDeque<>();
        for (String body : bodies) {
            queue.add(new MockResponse().setResponseCode(code).setBody(body));
        }
        // Replaces any earlier queue for the same key. Passing no bodies leaves an empty queue.
        answers.put(methodAndPath, queue);
    }

    /**
     * Overload for prepared responses, such as the binary PNG body in ChatActivityTest.
     */
    protected void answer(String methodAndPath, MockResponse... responses) {
        Deque<MockResponse> queue = new ArrayDeque<>();
        for (MockResponse response : responses) {
            queue.add(response);
        }
        answers.put(methodAndPath, queue);
    }

    /**
     * Returns matching requests in arrival order, using the same query-free key as dispatch.
     * Callers check getPath() themselves when the query matters.
     */
    protected List<RecordedRequest> requests(String methodAndPath) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if ((request.getMethod() + " " + request.getPath().split("\\?")[0]).equals(methodAndPath)) {
                found.add(request);
            }
        }
        return found;
    }

    protected static EMUser loginAs(String userId, String roles, int maxSessions) {
        EMUser user = new EMUser();
        user.userId = userId;
        user.username = userId + "@demo.com";
        user.nicename = "agent " + userId;
        user.tenantId = 7;
        user.roles = roles;
        user.maxServiceSessionCount = maxSessions;
        user.onLineState = "Online";
        HDApplication.getInstance().setLoginUser(user);
        TokenPreference.getInstance(HDApplication.getInstance()).saveTokenAndTime("tok", System.currentTimeMillis());
        TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken("SESSION=tok");
        return user;
    }

    /**
     * Runs the main looper, 50 ms of clock at a time, until the condition holds; fails after 10 s.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The condition is checked before any idling, so one that
        // already holds returns at once. Each round advances the looper clock by 50 ms and sleeps
        // 20 ms of real time so the server and worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
