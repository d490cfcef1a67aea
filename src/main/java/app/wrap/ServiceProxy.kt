/*
 * Wraps calls to and from a service's binder. ServiceProxy sends a parcel the caller has filled
 * under a transaction code, and rethrows any exception the reply carries. ServiceRequest writes
 * and reads a single nullable string. TaskCallbackStub is a binder the service calls back, and
 * every incoming transaction completes its source's task.
 */
package app.wrap

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import tasks.TaskSource

/** A bound service's client. */
class ServiceClient(private val service: ServiceProxy) {
    fun getService(): ServiceProxy = service
}

/** Calls a service's binder under its interface descriptor. */
class ServiceProxy(@JvmField val descriptor: String, private val remote: IBinder) {
    /** Transacts the parcel with the code, then recycles it. */
    fun transact(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            // readException rethrows an exception the remote side wrote into the reply, so a
            // remote failure surfaces here as an exception.
            reply.readException()
        } finally {
            // Both parcels are recycled in finally, even when the call throws, so callers must not
            // touch data after transact.
            reply.recycle()
            data.recycle()
        }
    }
}

/** A request to a service, carried in a parcel. */
class ServiceRequest(@JvmField val name: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ServiceRequest> {
            override fun createFromParcel(source: Parcel) = ServiceRequest(source.readString())

            override fun newArray(size: Int) = arrayOfNulls<ServiceRequest>(size)
        }
    }
}

/** The binder a service calls back: any call completes the source's task. */
class TaskCallbackStub(private val source: TaskSource, @JvmField val kind: Int) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Neither the code nor the parcel is read, so any transaction completes the task.
        source.task.complete()
        return true
    }
}
