/*
 * Interface for building content: setters for the link URI, flags and extras, then a build call
 * that yields a payload wrapping platform content.
 */
package content

import android.net.Uri
import android.os.Bundle
import wrappers.PlatformContent

/** Builds content to hand on. */
interface ContentBuilder {
    fun buildStaticCancication(): ContentPayload

    fun setLinkUri(uri: Uri?)

    fun setFlags(flags: Int)

    fun applyExtras(extras: Bundle?)
}

/** Built content. */
class ContentPayload(@JvmField val content: PlatformContent)
