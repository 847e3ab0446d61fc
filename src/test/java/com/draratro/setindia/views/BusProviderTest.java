/*
 * Checks that BusProvider always returns the same Otto bus and that a String posted on it reaches
 * this class's registered @Subscribe method.
 */
package com.draratro.setindia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {
    private String received;

    @Subscribe
    public void on(String event) {
        received = event;
    }

    @Test
    public void oneBusDeliversPostedEvents() {
        Bus bus = BusProvider.getInstance();
        assertSame(bus, BusProvider.getInstance());
        bus.register(this);
        // Otto delivers the event during post, so received is already set when the next line runs.
        BusProvider.getInstance().post("epg updated");
        assertEquals("epg updated", received);
    }
}
