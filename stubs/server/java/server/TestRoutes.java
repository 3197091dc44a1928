/* Backend replacement (see Backend.java): the endpoints of tests, their questions, scores and test bookmarks. */
package server;

final class TestRoutes {
    private TestRoutes() {
    }

    static void register(Backend backend) {
    }
}
