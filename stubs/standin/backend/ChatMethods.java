// Stand-in backend for the app's server, which can't be had: the server methods for messages, contacts, chat groups, red envelopes, dings, notes, cloud files, favourites,
// one public Java method per server method (same name, taking the request's params), each answer computed from the
// Store. ServiceHandler finds them by name.
package standin.backend;

public class ChatMethods {

    private final Store store;

    ChatMethods(Store store) {
        this.store = store;
    }
}
