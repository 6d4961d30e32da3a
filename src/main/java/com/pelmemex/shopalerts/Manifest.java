/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant string.
 */
package com.pelmemex.shopalerts;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelmemex.shopalerts.permission.C2D_MESSAGE";
    }
}
