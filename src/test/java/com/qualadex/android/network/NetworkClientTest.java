/*
 * Sends requests through NetworkClient to the server that the JUnit rule starts, and checks which
 * callback receives the response. send builds and runs a request, then pumps the main looper until
 * one of the callbacks fires. The tests cover a create and a delete that succeed, a 404 that goes
 * to failed, and a stopped server, which reaches failed with code 0.
 */
package com.qualadex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qualadex.server.ServerStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Rule
    public ServerStandInRule mServer = new ServerStandInRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Holds whichever response arrived; both fields stay null if no callback ran within the wait.
     */
    private static final class Answer {
        Response success;
        Response failed;
    }

    /**
     * Gives up after at most 500 rounds of a 10 ms sleep plus a looper idle, about five seconds,
     * and returns the Answer anyway, so the caller must check which field is set.
     */
    private Answer send(NetworkClient.Method method, String path, String body) throws InterruptedException {
        Answer answer = new Answer();
        new NetworkClient.Builder(mContext)
                .setUrl(NetworkClient.getApiBaseUrl(mContext) + path)
                .setMethod(method)
                .setBody(body)
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void success(Response response) {
                        answer.success = response;
                    }

                    @Override
                    public void failed(Response response) {
                        answer.failed = response;
                    }
                }).buildAndExecute();
        // the answer comes on the main thread
        for (int i = 0; i < 500 && answer.success == null && answer.failed == null; i++) {
            // The sleep gives the request's worker time to finish; idle then runs whatever it
            // posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void requestReachesServerAndSuccessGetsItsAnswer() throws Exception {
        Answer created = send(NetworkClient.Method.POST, "/discussions", "{\"message\":\"Hello\"}");
        assertEquals(201, created.success.getCode());
        // The first stored discussion is expected to get id 1, which the delete path below relies
        // on.
        assertEquals("Hello", mServer.getServer().getStore().get("discussions", 1).get("message").getAsString());

        Answer deleted = send(NetworkClient.Method.DELETE, "/discussions/1", null);
        assertEquals(204, deleted.success.getCode());
        // An empty filter map lists every stored discussion, so an empty list shows the delete
        // took effect.
        assertEquals(Collections.emptyList(), mServer.getServer().getStore().list("discussions", Collections.emptyMap()));
    }

    @Test
    public void errorAnswerAndServerDownGoToFailed() throws Exception {
        Answer missing = send(NetworkClient.Method.DELETE, "/discussions/7", null);
        assertNull(missing.success);
        assertEquals(404, missing.failed.getCode());

        // With the server stopped, the next request cannot connect, and the test expects the
        // client to report this through failed with code 0.
        mServer.getServer().stop();
        Answer down = send(NetworkClient.Method.GET, "/discussions", null);
        assertNull(down.success);
        assertEquals(0, down.failed.getCode());
    }
}
