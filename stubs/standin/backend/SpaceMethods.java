// Stand-in backend for the app's server, which can't be had: the server methods for accounts, children, the feed, teachers' and students' spaces, knowledge points, collections,
// one public Java method per server method (same name, taking the request's params), each answer computed from the
// Store. ServiceHandler finds them by name.
package standin.backend;

public class SpaceMethods {

    private final Store store;

    SpaceMethods(Store store) {
        this.store = store;
    }
}
