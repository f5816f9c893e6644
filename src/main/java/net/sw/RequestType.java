/*
 * Request kinds with distinct bit values, so several can combine in one int.
 */
package net.sw;

public enum RequestType {
    LOAD(1),
    SHOW(2),
    PRELOAD(4);

    private final int value;

    RequestType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
