/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tw.com.quariren.CHGH;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="tw.com.quariren.CHGH.permission.C2D_MESSAGE";
    }
}
