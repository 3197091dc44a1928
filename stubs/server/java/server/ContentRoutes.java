/* Backend replacement (see Backend.java): the endpoints of programs, subjects, chapters, sections, resources and the files they name. */
package server;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(Backend backend) {
    }
}
