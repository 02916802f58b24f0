/*
 * Callbacks through which the reconnecting client reports opens, closes, messages and errors.
 */
package de.tavendo.autobahn.client;

public interface WebSocketHandler {

	void onConnected(boolean isReconnected);

	void onClose();

	void onMessage(String message);

	void onError(Throwable throwable);
}
