package com.receiver;

public final class ReceiverActions {

    /** Broadcast by other apps to make the SDK refresh its ads. */
    public static final String ACTION_EXTERNAL = "com.receiver.action.EXTERNAL";
}
