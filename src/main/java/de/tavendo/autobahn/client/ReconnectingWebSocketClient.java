/*
 * Keeps one WebSocket connection to a fixed URL alive and reports its events to a
 * WebSocketHandler. The constructor connects at once. Each received frame restarts a 60-second
 * read-idle timer; when it expires the client sends a ping, and on the third expiry in a row it
 * drops the connection. A close or a failed connect schedules the next attempt so that attempts
 * start at least 30 seconds apart. The flags mIsConnecting and mIsDisconnected stop a second
 * attempt from starting and keep a stopped client from coming back.
 */
package de.tavendo.autobahn.client;

import android.os.Handler;
import android.util.Log;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

/**
 * 带自动重连机制的WebSocket客户端
 *
 */
public class ReconnectingWebSocketClient {

    private String mWsUrl;
    private WebSocketConnection mConnection;

    private WebSocketHandler mWebSocketHandler;

    private boolean mIsDisconnected = false;
    private boolean mIsConnecting = false;

    /**
     * new Handler() binds to the calling thread's Looper, so the client must be built on a thread
     * that has one, and both runnables then run on that thread.
     */
    private Handler mHandler = new Handler();
    private Handler mIdleHandler = new Handler();

    /**
     * Counts idle-timer expiries in a row with nothing received; any incoming frame resets it to
     * 0.
     */
    private int mReadIdleCount = 0;

    /**
     * 是否为重连
     */
    private boolean mIsReconnect = false;

    /**
     * 读超时间隔为60s,发出ping并等待pong回应,一旦ping的尝试超过3次,则认为服务器断开链接,建立重连
     */
    private static final int READ_IDLE_INTERVAL = 60000;

    /**
     * 重连间隔为30s
     */
    private static final int RECONNECT_INTERVAL = 30000;

    private static final String PING_COMMAND = "ping_0123456789_abcdefg";

    private static final String PONG_COMMAND = "pong_0123456789_abcdefg";


    /**
     * Fires 60 s after the last received frame. At 60 s and 120 s it pings and re-arms; at 180 s
     * (count 3) it drops the connection and does not re-arm.
     */
    private Runnable mIdleRunnable = new Runnable() {

        @Override
        public void run() {

            mReadIdleCount++;

            //当读超时count >= 3时,重连
            if (mReadIdleCount >= 3) {
                connectInit();
            } else {

                sendText(PING_COMMAND);
                Log.e("pingpong", "发送ping，希望回复pong....");
                mIdleHandler.postDelayed(this, READ_IDLE_INTERVAL);
            }
        }
    };

    private Runnable mReconnectRunnable = new Runnable() {

        @Override
        public void run() {

            connect();
        }
    };

    public ReconnectingWebSocketClient(String wsUrl, WebSocketHandler webSocketHandler) {

        mWsUrl = wsUrl;
        mWebSocketHandler = webSocketHandler;
        connect();
    }


    //断开连接
    public void disconnect() {

        // Nothing clears this flag, so after disconnect() both connect() and reconnect() stay
        // no-ops for this instance.
        mIsDisconnected = true;
        mReadIdleCount = 0;
        mIsReconnect = false;

        mHandler.removeCallbacks(mReconnectRunnable);
        mIdleHandler.removeCallbacks(mIdleRunnable);

        if (mConnection != null) {

            mConnection.disconnect();
            mConnection = null;
        }
    }


    private void connectInit() {

        mHandler.removeCallbacks(mReconnectRunnable);
        if (mConnection != null) {

            mConnection.disconnect();
            mConnection = null;
        }
    }

    private void reBindIdleEvent() {

        mReadIdleCount = 0;
        mIdleHandler.removeCallbacks(mIdleRunnable);
        mIdleHandler.postDelayed(mIdleRunnable, READ_IDLE_INTERVAL);
    }

    private void unBindIdleEvent() {

        mReadIdleCount = 0;
        mIdleHandler.removeCallbacks(mIdleRunnable);
    }

    /**
     * 发起重连
     */
    private void reconnect(long delay) {

        // Removing first keeps at most one reconnect pending.
        mHandler.removeCallbacks(mReconnectRunnable);
        if (!mIsDisconnected && !mIsConnecting && !isConnected()) {

            mHandler.postDelayed(mReconnectRunnable, delay);
        }
    }

    private void connect() {

        if (!mIsDisconnected && !mIsConnecting && !isConnected()) {

            // Set before connecting so that a reconnect or a second connect() during the attempt
            // returns early; onOpen, onClose or the catch clears it.
            mIsConnecting = true;
            connectInit();

            mConnection = new WebSocketConnection();

            final long mStartTime = System.currentTimeMillis();
            try {
                mConnection.connect(mWsUrl, new WebSocket.ConnectionHandler() {
                    @Override
                    public void onOpen() {

                        reBindIdleEvent();

                        mIsConnecting = false;
                        // Passes false on the first open and true on every later one.
                        mWebSocketHandler.onConnected(mIsReconnect);
                        mIsReconnect = true;
                    }

                    @Override
                    public void onTextMessage(String payload) {

                        reBindIdleEvent();
                        // This is a substring match, so any message containing the ping text is
                        // answered with pong and not delivered, and messages containing pong are
                        // swallowed.
                        if (payload.indexOf(PING_COMMAND) != -1) {

                            sendText(PONG_COMMAND);
                            Log.e("pingpong", "收到ping,回复pong....");
                        } else if (payload.indexOf(PONG_COMMAND) == -1) {
                            // pong只用于刷新读超时计时，不向上传递
                            mWebSocketHandler.onMessage(payload);
                        }
                    }

                    @Override
                    public void onBinaryMessage(byte[] payload) {
                        reBindIdleEvent();
                    }

                    @Override
                    public void onRawTextMessage(byte[] payload) {
                        reBindIdleEvent();
                    }

                    @Override
                    public void onClose(int code, String reason) {

                        unBindIdleEvent();
                        mIsConnecting = false;
                        mWebSocketHandler.onClose();

                        // The delay counts from when this attempt started: closing after 12 s
                        // waits 18 s more, and closing after 45 s reconnects at once.
                        long useTime = System.currentTimeMillis() - mStartTime;
                        long delay = RECONNECT_INTERVAL - useTime;

                        reconnect(delay <= 0 ? 0 : delay);
                    }
                });
            } catch (WebSocketException e) {

                mIsConnecting = false;
                mWebSocketHandler.onError(e);

                long useTime = System.currentTimeMillis() - mStartTime;
                long delay = RECONNECT_INTERVAL - useTime;
                reconnect(delay <= 0 ? 0 : delay);
            }
        }
    }


    public boolean isConnected() {

        return (mConnection != null && mConnection.isConnected());
    }


    public void sendText(String payload) {

        // Text is dropped silently when not connected, including during reconnects.
        if (isConnected()) {

            mConnection.sendTextMessage(payload);
        }
    }
}
