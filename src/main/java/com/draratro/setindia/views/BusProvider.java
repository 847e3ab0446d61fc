/*
 * Lazily creates one shared Otto Bus on the first call and returns that same instance on every
 * later call.
 */
package com.draratro.setindia.views;

import com.squareup.otto.Bus;

public class BusProvider {
    private static Bus BUS;

    public static Bus getInstance(){
        if(BUS!=null) return BUS;

        BUS = new Bus();

        return BUS;
    }

    private BusProvider(){

    }
}
