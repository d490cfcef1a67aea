/*
 * Models a BLE connection. GattSession's callback turns a successful connect into an event
 * carrying the gatt, and completes both its event stream and its error stream. A non-success
 * status fails the error stream with an IOException instead. GattConnector groups the device,
 * context, autoConnect flag and session with a state relay and a holder for the gatt.
 * ConnectorTask pushes CONNECTED into that relay.
 */
package connection

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import appcontext.ContextHolder
import rx.Stream
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

/** Relays the connection's states to its observers. */
class StateRelay {
    @JvmField val relay = Stream()
}

/** The errors a connection attempt reports. */
class ErrorMonitor {
    @JvmField val errors = Stream()
}

/** Holds the connection's gatt once published. */
class GattHolder {
    /**
     * Holds null until a gatt is set.
     */
    @JvmField val reference = AtomicReference<BluetoothGatt?>()
}

/** The GATT side of a connection: its callback's events, handled on the scheduler, and its errors. */
class GattSession(@JvmField val scheduler: ScheduledExecutorService) {
    @JvmField val events = Stream()
    @JvmField val monitor = ErrorMonitor()
    @JvmField val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // A non-success status is treated as an error whatever newState is, even alongside
            // STATE_CONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                monitor.errors.fail(IOException("GATT status $status"))
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                events.accept(gatt)
                events.complete()
                monitor.errors.complete()
            }
        }
    }
}

/** Connects to a BLE device. */
class GattConnector(@JvmField val device: BluetoothDevice, @JvmField val contextHolder: ContextHolder, @JvmField val autoConnect: Boolean, @JvmField val operations: GattSession) {
    @JvmField val stateRelay = StateRelay()
    @JvmField val gattHolder = GattHolder()
}

/** Kind 1 relays CONNECTED for the connector. */
class ConnectorTask(private val connector: GattConnector, @JvmField val kind: Int) : Runnable {
    override fun run() = connector.stateRelay.relay.accept(ConnectionState.CONNECTED)
}
