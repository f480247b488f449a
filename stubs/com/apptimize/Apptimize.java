// Stand-in for the Apptimize A/B testing SDK's Apptimize class: no experiment runs here.
package com.apptimize;

/**
 * The A/B testing service. It is not part of this program: no experiment runs, and every
 * {@link ApptimizeVar} holds its default.
 */
public class Apptimize {

    private Apptimize() {
    }

    /**
     * Turns A/B testing off for this process; with no experiment running there is nothing to stop.
     */
    public static void disable() {
    }
}
