package queues

import java.util.ArrayDeque

/** A queue over an array. */
class ArrayQueue : ArrayDeque<Any>()
