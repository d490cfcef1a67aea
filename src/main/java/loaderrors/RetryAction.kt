package loaderrors

/** Whether a failed load is tried again. */
class RetryAction(@JvmField val retry: Boolean)
