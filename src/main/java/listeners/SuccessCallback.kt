package listeners

import tasks.SuccessListener

/** Told of a success; the same as tasks.SuccessListener. */
interface SuccessCallback : SuccessListener
