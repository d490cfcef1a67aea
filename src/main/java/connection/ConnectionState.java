/*
 * The two connection states a connector relays to its observers.
 */
package connection;

/** State of a BLE connection, as a connector relays it. */
public enum ConnectionState {
    CONNECTING,
    CONNECTED
}
