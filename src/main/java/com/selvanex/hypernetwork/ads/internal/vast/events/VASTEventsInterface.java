/*
 * Declares a callback taking a success flag and a numeric response code.
 */
package com.selvanex.hypernetwork.ads.internal.vast.events;

public interface VASTEventsInterface {

    void response(boolean ok, int responseCode);

}
