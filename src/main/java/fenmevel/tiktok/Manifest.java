/*
 * Holds the custom permission name string used for cloud-to-device messages, as a compile-time
 * constant.
 */
package fenmevel.tiktok;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fenmevel.tiktoksaver.permission.C2D_MESSAGE";
    }
}
