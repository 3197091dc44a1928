/* Backend replacement (see Backend.java): the endpoints of the question bank: section filters, resource lists, bookmarks. */
package server;

final class BankRoutes {
    private BankRoutes() {
    }

    static void register(Backend backend) {
    }
}
