/*
 * Callback told when a session ends, with an event name.
 */
package net.sw;

public interface SessionListener {

    void onSessionEnd(String event);
}
