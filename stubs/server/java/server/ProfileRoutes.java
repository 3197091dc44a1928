/* Backend replacement (see Backend.java): the endpoints of the profile, notifications and buying a program. */
package server;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(Backend backend) {
    }
}
