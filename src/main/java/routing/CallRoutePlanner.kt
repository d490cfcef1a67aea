/*
 * Hands out one connection plan at a time. Plans queued in deferredPlans always come before the
 * remaining routes. The routes are used once each, in list order, through one shared iterator, so
 * a route that has been taken never comes back. RouteFinder and the small classes give the shapes
 * that plans, calls and connections take.
 */
package routing

import http.RequestUrl
import http.ServerAddress
import queues.ArrayQueue
import java.net.InetSocketAddress

/** Answers questions about a call's routes. */
interface RouteFinder {
    fun isTerminated(): Boolean

    fun hasFeature(feature: PooledConnection?): Boolean

    fun getDispatcher(): ArrayQueue

    fun getMetadata(): RoutePlan

    fun isAllowed(url: RequestUrl): Boolean

    fun getDiagnostics(): ServerAddress
}

/** A connection kept for reuse. */
class PooledConnection

/** A plan to connect over one route. */
class RoutePlan(@JvmField val route: InetSocketAddress)

/** A call that can be canceled. */
class RoutedCall {
    @Volatile private var canceled = false

    fun cancel() {
        canceled = true
    }

    fun isCanceled() = canceled
}

/** Plans the routes of a call to an address: deferred plans first, then each route in turn. */
class CallRoutePlanner(@JvmField val address: ServerAddress, @JvmField val call: RoutedCall, routes: List<InetSocketAddress>) {
    @JvmField val deferredPlans = ArrayQueue()
    private val routes = routes.iterator()

    /**
     * The failed connection plays no part. The answer depends only on whether queued plans or
     * untaken routes remain.
     */
    fun hasNext(failed: PooledConnection?) = deferredPlans.isNotEmpty() || routes.hasNext()

    /**
     * Each call removes what it returns. With both sources empty, the iterator throws
     * NoSuchElementException, so callers check hasNext first.
     */
    fun plan() = deferredPlans.pollFirst() as RoutePlan? ?: RoutePlan(routes.next())

    fun sameHostAndPort(url: RequestUrl) = url.host == address.host && url.port == address.port
}
