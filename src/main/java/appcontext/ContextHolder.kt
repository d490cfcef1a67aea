package appcontext

import android.content.Context

/** Holds the context a connection runs in. */
class ContextHolder(@JvmField val context: Context)
