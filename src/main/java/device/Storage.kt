package device

/** The device's storage. */
open class Storage

/** Access to the device's storage. */
class StorageWrapper(@JvmField val storage: Storage)
