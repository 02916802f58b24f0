// Stand-in for Autobahn|Android (de.tavendo.autobahn), not served by any registry: a real
// WebSocket client connection, handing the protocol to org.java-websocket (Java-WebSocket 1.6).
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * connect() opens the socket in the background; the handler then gets onOpen, the messages
 * and finally onClose, all on the main thread as Autobahn delivers them. A connection that never
 * opened closes with CLOSE_CANNOT_CONNECT, one ended by disconnect() or a normal close frame with
 * CLOSE_NORMAL, any other end with CLOSE_CONNECTION_LOST.
 */
public class WebSocketConnection implements WebSocket {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Client mClient;

    public WebSocketConnection() {
    }

    @Override
    public void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException {
        if (mClient != null && mClient.isOpen()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        if (uri.getHost() == null) {
            throw new WebSocketException("no host in WebSockets URI");
        }
        mClient = new Client(uri, wsHandler);
        mClient.connect();
    }

    @Override
    public void disconnect() {
        if (mClient != null) {
            mClient.closedByUser = true;
            mClient.close();
        }
    }

    @Override
    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        if (mClient == null) {
            return;
        }
        try {
            mClient.send(payload);
        } catch (WebsocketNotConnectedException e) {
            // Autobahn drops frames written after the connection went away; so does this.
        }
    }

    private class Client extends WebSocketClient {
        private final ConnectionHandler handler;
        private volatile boolean opened;
        volatile boolean closedByUser;

        Client(URI uri, ConnectionHandler handler) {
            super(uri);
            this.handler = handler;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final int closeCode;
            if (!opened) {
                closeCode = ConnectionHandler.CLOSE_CANNOT_CONNECT;
            } else if (closedByUser || code == CloseFrame.NORMAL) {
                closeCode = ConnectionHandler.CLOSE_NORMAL;
            } else {
                closeCode = ConnectionHandler.CLOSE_CONNECTION_LOST;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onClose(closeCode, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // Java-WebSocket follows every error with onClose, which reports it.
        }
    }
}
