/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package eu.zallerix.motivationalalarms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="eu.zallerix.motivationalalarms.permission.C2D_MESSAGE";
    }
}
