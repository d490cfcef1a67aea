package http

/** The host and port a call goes to. */
class ServerAddress(@JvmField val host: String, @JvmField val port: Int)

/** The host and port of a request's URL. */
class RequestUrl(@JvmField val host: String, @JvmField val port: Int)
