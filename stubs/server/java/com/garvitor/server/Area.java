// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

/**
 * One group of handlers (Auth, Home, Trade, ...). Each group lives in its own file, implements this
 * interface, has a public no-argument constructor and is listed by class name in
 * {@link StandInServer#AREAS}; groups whose class is not there yet are skipped.
 */
public interface Area {

    /** Adds this group's paths to the router; handlers keep the store for later calls. */
    void register(Router router, Store store);
}
