package inject

/** Provides a value; the same as InstanceProvider. */
interface ValueProvider : InstanceProvider
