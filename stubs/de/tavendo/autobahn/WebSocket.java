// Stand-in for Autobahn|Android (de.tavendo.autobahn), not served by any registry: the
// WebSocket interface with its ConnectionHandler.
package de.tavendo.autobahn;

public interface WebSocket {

    /** Callbacks of a connection, called on the main thread. */
    interface ConnectionHandler {
        /** Closed by disconnect() or by the server with a normal close. */
        int CLOSE_NORMAL = 1;
        /** The connection could not be made. */
        int CLOSE_CANNOT_CONNECT = 2;
        /** An open connection was lost. */
        int CLOSE_CONNECTION_LOST = 3;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
