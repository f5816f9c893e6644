/*
 * One-method check of whether an event is allowed.
 */
package net.sw;

public interface PlacementRule {

    boolean allows(String event);
}
