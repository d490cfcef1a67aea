/*
 * Thin wrappers over the platform ContentInfo.Builder: one creates a builder from clip data and a
 * source, and the others set its link URI, flags and extras in place.
 */
package compat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/** Builds the platform's ContentInfo. */
object ContentInfoHelper {
    fun createBuilder(data: ClipData, source: Int) = ContentInfo.Builder(data, source)

    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) {
        builder.setLinkUri(uri)
    }

    fun setFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }

    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) {
        builder.setExtras(extras)
    }
}
