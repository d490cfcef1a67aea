/*
 * Writes either a strong binder, or a nullable parcelable preceded by a presence flag, into a
 * parcel.
 */
package parcels

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** Writes binders and parcelables so that the other side can read them back. */
object ParcelWriter {
    fun writeBinder(parcel: Parcel, binder: IBinder?) = parcel.writeStrongBinder(binder)

    /** A flag, 1 when present, then the parcelable itself. */
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            // Flag 0 with nothing after it marks null, so readers must check the flag before
            // reading a body.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
