package com.garlalin.androidsdk.utils;

import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.draratro.setindia.host.StandInServers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void errorStatusOrNoReplyWithinTheReadTimeoutGivesNull() throws Exception {
        StandInServers.start();
        assertNull(new HttpRequest.Builder().setUrl("http://" + StandInServers.MEDIA_HOST + "/banners/none.png").build().execute(null));

        // accepts the connection and never answers: the 3 s read timeout ends the wait, as AliasDownloadJob asks
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket never calls accept, but the backlog of 1 completes the connection, so
            // only the read timeout can end the request.
            HttpRequest request = new HttpRequest.Builder().setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/")
                    .setReadTimeout(3000).setConnectTimeout(10000).build();
            // Running execute on its own thread caps the wait: get throws TimeoutException after 7
            // s, well past the 3 s read timeout.
            FutureTask<Pair> reply = new FutureTask<Pair>(() -> request.execute(null));
            new Thread(reply).start();
            assertNull(reply.get(7, TimeUnit.SECONDS));
        }
    }
}
