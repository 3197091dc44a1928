/*
 * Holds one permission name as a compile-time string constant.
 */
package unnamed;

public final class PermissionConstants {

    public static final class C2dMessagePermission {
        public static final String C2D_MESSAGE = "com.vallenix.deekshapal.permission.C2D_MESSAGE";
    }
}
