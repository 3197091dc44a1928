/* Backend replacement (see Backend.java): the endpoints of programs, enrolment, subjects and mocks. */
package server;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(Backend backend) {
    }
}
