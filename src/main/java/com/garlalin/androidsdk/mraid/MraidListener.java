/*
 * MraidWebView calls mraidAdClosed when an expand or a resize ends.
 */
package com.garlalin.androidsdk.mraid;

/**
 * Told when an MRAID ad changes its state.
 */
public interface MraidListener {

    void mraidAdClosed();

    void mraidAdExpanded();

    void mraidAdResized();
}
