/* Backend replacement (see Backend.java): the endpoints of chapters, sections, subsections, resources and the files they name (PDF, video, image). */
package server;

final class ChapterRoutes {
    private ChapterRoutes() {
    }

    static void register(Backend backend) {
    }
}
