/*
 * Keeps the map-receive permission name as a constant for use in code.
 */
package com.torvolin.ttylmessenger;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.torvolin.ttylmessenger.permission.MAPS_RECEIVE";
        
    }
}
