// Stand-in for Autobahn|Android (de.tavendo.autobahn), not served by any registry: the exception
// connect() throws for a URI it cannot use.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable t) {
        super(message, t);
    }
}
