/*
 * Runs several library calls on fixed inputs and prints each result, with no checks, so the output
 * is read by eye.
 */
package example

import app.support.ValueFactory
import app.wrap.TaggedHolder
import datasource.HttpStatusException
import extractor.PeekableInput
import loader.FallbackOptions
import loaderror.LoadErrorInfo
import measurement.ConsentSource
import measurement.ConsentType
import org.json.JSONObject
import java.io.IOException
import java.util.EnumMap

/** Calls a few of the library's jobs as a caller would and prints what they return. */
fun main() {
    val notFound = ValueFactory.httpRetryPolicy(FallbackOptions(2), LoadErrorInfo(HttpStatusException(404), 1))
    println("fallback after 404: type ${notFound.type} for ${notFound.exclusionDurationMs} ms")
    println("retry delay after 4 errors: ${ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 4))} ms")
    // The JSON holds only expires_at and one feature, so the session limit printed next is what
    // parseSettings gives when those keys are absent.
    val settings = ValueFactory(0).parseSettings(null, JSONObject("""{"expires_at": 99, "features": {"collect_anrs": true}}"""))
    println("settings: expires at ${settings.expiresAtMillis}, collect ANRs ${settings.features.collectAnrs}, max events ${settings.session.maxCustomExceptionEvents}")
    // The EnumMap starts empty, so no consent source is set before this call.
    val consent = TaggedHolder(EnumMap<ConsentType, ConsentSource>(ConsentType::class.java))
    consent.setSourceFromPriority(ConsentType.AD_STORAGE, -30)
    println("consent: $consent")
    val tag = byteArrayOf(73, 68, 51, 3, 0, 0, 0, 0, 0, 19, 84, 73, 84, 50, 0, 0, 0, 9, 0, 0, 0) + "Example!".toByteArray()
    // tag + 1 appends one more byte after the bytes built above.
    val tags = TaggedHolder(20).readId3Metadata(PeekableInput(tag + 1), null)
    println("ID3 frames: ${tags?.frames}")
    // Each character goes in by its code, giving one result per character, three in all.
    println("special chars in \"5#a\": ${"5#a".map { TaggedHolder.isSpecialChar(it.code) }}")
}
