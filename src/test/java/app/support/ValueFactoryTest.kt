/*
 * Exercises ValueFactory from two sides. Its static helpers choose a retry policy, compute retry
 * delays, copy a picked content URI into the app cache and expose flag providers. Its instances
 * hand back from get() whatever their constructor integer selects, and they also parse settings,
 * look up module versions and answer small callbacks. Flag values and the executor list live in
 * process-wide objects, so values set here stay visible for the rest of the process.
 */
package app.support

import adapter.AdapterEvent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.webkit.MimeTypeMap
import channel.MethodCall
import com.google.android.gms.internal.measurement.J3_2
import com.google.android.gms.internal.measurement.l3_2
import compat.ApiLevel
import connection.ConnectionState
import datasource.DataReadException
import flags.FlagRegistry
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import picker.PickerContext
import plugin.ReplyResult
import priority.Priority
import scan.ScanSetup
import scheduling.PriorityConfig
import scheduling.SchedulerConfig
import scheduling.SchedulingFlag
import threading.ExecutorTracker
import work.EmptyTaskResult
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import datasource.HttpStatusException
import loader.FallbackOptions
import loaderror.LoadErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parser.ParseFailureException
import java.io.IOException

/**
 * Robolectric supplies working Uri, Bundle, MatrixCursor, Log, MimeTypeMap and package manager
 * classes on the JVM, and it records logs for ShadowLog.
 */
@RunWith(RobolectricTestRunner::class)
class ValueFactoryTest {
    /**
     * With both types offered and a 404, type 1 wins with a 300000 ms exclusion. Offering only
     * type 2 turns a 503 into a 60000 ms type 2 exclusion. A 401, no offered types, or a plain
     * IOException all give null, so callers must handle having no policy.
     */
    @Test
    fun httpRetryPolicyPrefersTypeOneForListedCodes() {
        val both = ValueFactory.httpRetryPolicy(FallbackOptions(1, 2), LoadErrorInfo(HttpStatusException(404), 1))
        assertEquals(300000L to 1, both.exclusionDurationMs to both.type)
        val second = ValueFactory.httpRetryPolicy(FallbackOptions(2), LoadErrorInfo(HttpStatusException(503), 1))
        assertEquals(60000L to 2, second.exclusionDurationMs to second.type)
        assertNull(ValueFactory.httpRetryPolicy(FallbackOptions(1, 2), LoadErrorInfo(HttpStatusException(401), 1)))
        assertNull(ValueFactory.httpRetryPolicy(FallbackOptions(), LoadErrorInfo(HttpStatusException(404), 1)))
        assertNull(ValueFactory.httpRetryPolicy(FallbackOptions(1), LoadErrorInfo(IOException(), 1)))
    }

    /**
     * The ordinary delays fit (attempt − 1) × 1000 ms, capped at 5000. Attempt 1 gives 0 and
     * attempt 3 gives 2000. Attempt 9 would give 8000 but is held to 5000.
     */
    @Test
    fun retryDelayGrowsToFiveSecondsUnlessTheErrorIsFinal() {
        assertEquals(0L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 1)))
        assertEquals(2000L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 3)))
        assertEquals(5000L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 9)))
        // A parse failure is final and returns -9223372036854775807, one above Long.MIN_VALUE, in
        // place of a delay.
        assertEquals(-9223372036854775807L, ValueFactory.getRetryDelay(LoadErrorInfo(ParseFailureException(), 1)))
        // The DataReadException sits two causes deep yet still makes the error final, so the cause
        // chain is searched. Its code decides the outcome, since code 2001 on the next line gets
        // the ordinary 1000 ms for attempt 2.
        assertEquals(-9223372036854775807L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(IOException(DataReadException(2008))), 2)))
        assertEquals(1000L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(DataReadException(2001)), 2)))
    }

    /** Serves a display name (the last path segment, none for "unnamed"), image/jpeg and BYTES. */
    class PickerProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * A one-column cursor holding the last path segment as the display name. For unnamed it
         * has no rows, which forces the default name.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name")).apply { if (uri.lastPathSegment != "unnamed") addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Each open writes BYTES to a new temp file and opens it read-only. The missing segment
         * throws instead, and copyUriToCache turns that into null.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            if (uri.lastPathSegment == "missing") throw FileNotFoundException()
            val file = File.createTempFile("picked", null).apply { writeBytes(BYTES) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun copyUriToCacheNamesTheCopyFromTheProviderInAFreshFolder() {
        // Registers PickerProvider under the authority picker, so the picker URIs below resolve to
        // it.
        Robolectric.setupContentProvider(PickerProvider::class.java, "picker")
        // This mapping lets the provider's image/jpeg type become the jpg extension, which
        // replaces the .png of the display name to give photo.jpg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val context = PickerContext(app)
        val copy = File(ValueFactory.copyUriToCache(context, Uri.parse("content://picker/photo.png")))
        assertEquals("photo.jpg", copy.name)
        // The copy's grandparent is the cache directory, so the copy lands in a subfolder of it
        // rather than directly inside. Canonical paths on both sides keep differing spellings of
        // the same path from failing the check.
        assertEquals(app.cacheDir.canonicalFile, copy.parentFile.parentFile.canonicalFile)
        assertArrayEquals(BYTES, copy.readBytes())
        // With no display name, the base name falls back to image_picker, still with the jpg
        // extension taken from the type.
        assertEquals("image_picker.jpg", File(ValueFactory.copyUriToCache(context, Uri.parse("content://picker/unnamed"))).name)
        // Uri.lastPathSegment decodes %2F, so the provider reports ../../x/evil.png as the name.
        // Only the final component survives, as evil.jpg.
        assertEquals("evil.jpg", File(ValueFactory.copyUriToCache(context, Uri.parse("content://picker/..%2F..%2Fx%2Fevil.png"))).name)
        assertNull(ValueFactory.copyUriToCache(context, Uri.parse("content://picker/missing")))
        val source = File(app.filesDir, "notes.txt").apply { writeBytes(BYTES) }
        // A file URI bypasses PickerProvider. The copy gets the base name image_picker yet keeps
        // the .txt extension of the source.
        assertEquals("image_picker.txt", File(ValueFactory.copyUriToCache(context, Uri.fromFile(source))).name)
    }

    /**
     * The first object sets every field. The second omits expires_at and session, to show the
     * derived expiry and the default limit. The third shows that an empty object fails.
     */
    @Test
    fun parseSettingsCarriesEveryValue() {
        val json = JSONObject("""{"settings_version": 3, "cache_duration": 60, "on_demand_upload_rate_per_minute": 2.5,
            "on_demand_backoff_base": 1.5, "on_demand_backoff_step_duration_seconds": 30, "expires_at": 1234,
            "session": {"max_custom_exception_events": 4},
            "features": {"collect_reports": false, "collect_anrs": true, "collect_build_ids": true}}""")
        val settings = ValueFactory(0).parseSettings(null, json)
        // An explicit expires_at is copied as is rather than derived from cache_duration.
        assertEquals(1234L, settings.expiresAtMillis)
        assertEquals(4, settings.session.maxCustomExceptionEvents)
        assertEquals(listOf(false, true, true), settings.features.run { listOf(collectReports, collectAnrs, collectBuildIds) })
        assertEquals(listOf(2.5, 1.5, 30.0), settings.run { listOf(onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds.toDouble()) })
        val before = System.currentTimeMillis()
        val defaults = ValueFactory(0).parseSettings(null, JSONObject("""{"cache_duration": 60, "features": {}}"""))
        // Without expires_at, the expiry is now plus cache_duration seconds: 60 gives 60000 ms.
        // The extra 1000 ms allows for time passing between before and the parse.
        assertTrue(defaults.expiresAtMillis - before in 60000L..61000L)
        // With no session object, the custom exception event limit defaults to 8.
        assertEquals(8, defaults.session.maxCustomExceptionEvents)
        // An object with neither cache_duration nor features throws JSONException instead of
        // taking defaults.
        assertTrue(runCatching { ValueFactory(0).parseSettings(null, JSONObject("{}")) }.exceptionOrNull() is JSONException)
    }

    @Test
    fun schedulerConfigHasEveryPriority() {
        // The integer given to ValueFactory selects what get() builds; 3 gives the scheduler
        // config.
        val config = ValueFactory(3).get() as SchedulerConfig
        assertEquals(7, config.clock.type)
        // Walks Priority in declaration order, so the expected list follows that order. A priority
        // without an entry would fail the cast on null.
        val values = Priority.values().map { (config.values[it] as PriorityConfig).run { listOf(delta, maxAllowedDelay, flags) } }
        // In order: 30000 ms with an 86400000 ms cap; 1000 ms with the same cap; and 86400000 ms
        // for both, together with the only flag, DEVICE_IDLE.
        assertEquals(listOf(listOf(30000L, 86400000L, setOf<Any>()), listOf(1000L, 86400000L, setOf<Any>()),
            listOf(86400000L, 86400000L, setOf(SchedulingFlag.DEVICE_IDLE))), values)
    }

    @Test
    fun otherProvidersGiveAPoolASetupAndTheApiLevel() {
        // Provider 11 gives an executor that ExecutorTracker already lists, so it can be found and
        // shut down later.
        val pool = ValueFactory(11).get() as ExecutorService
        assertTrue(pool in ExecutorTracker.executors)
        // A real task must finish within 5 seconds, so a pool that never runs work fails here
        // instead of hanging.
        assertEquals("ran", pool.submit<String> { "ran" }.get(5, TimeUnit.SECONDS))
        assertTrue(ValueFactory(13).get() is ScanSetup)
        assertEquals(35, (ValueFactory(0).get() as ApiLevel).level)
    }

    @Test
    fun flagProvidersGiveTheCurrentFlagValues() {
        assertTrue(FlagRegistry.entries.containsAll(listOf(J3_2.a, l3_2.e, l3_2.k0)))
        J3_2.a.set(true)
        l3_2.e.set("on")
        // 5000000000 does not fit in an Int, so intProvider yields its low 32 bits: 5000000000 −
        // 4294967296 = 705032704.
        l3_2.k0.set(5_000_000_000L)
        assertEquals(true, ValueFactory.boolProvider.getFlagValue())
        assertEquals("on", ValueFactory.stringProvider.getFlagValue())
        assertEquals(705032704, ValueFactory.intProvider.getFlagValue())
        // objectProvider reads the same long flag, so the new value 42 shows up there.
        l3_2.k0.set(42L)
        assertEquals(42, ValueFactory.objectProvider.getFlagValue())
    }

    @Test
    fun moduleVersionsComeFromTheAppAndTheDevice() {
        // Local versions come from the app's metadata: the maps key gives 7, and an absent key
        // gives 0.
        app.applicationInfo.metaData = Bundle().apply { putInt("maps", 7) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.maps"; longVersionCode = 12 })
        val lookup = ValueFactory(0)
        assertEquals(7, lookup.getLocalVersion(app, "maps"))
        assertEquals(0, lookup.getLocalVersion(app, "vision"))
        assertEquals(12, lookup.getRemoteVersion(app, "com.example.maps", false))
        // A package that is not installed gives 0, here with the last argument set to true.
        assertEquals(0, lookup.getRemoteVersion(app, "com.example.vision", true))
    }

    @Test
    fun smallCallbacks() {
        val factory = ValueFactory(0)
        val value = Any()
        // apply returns the very object it is given, as the identity check shows.
        assertTrue(factory.apply(value) === value)
        factory.accept(AdapterEvent())
        // accept logs exactly one warning under BleLogger; single() fails on none or on several.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("BleLogger").single().type)
        assertTrue(factory.test(ConnectionState.CONNECTED))
        assertFalse(factory.test(ConnectionState.CONNECTING))
        val reply = ReplyResult()
        // onMethodCall finishes the reply before it returns, with a null result.
        factory.onMethodCall(MethodCall(), reply)
        assertTrue(reply.isDone)
        assertNull(reply.get())
        assertTrue(factory.call() is EmptyTaskResult)
        assertNull(factory.resolveString("a", "b"))
        // resolveCategory maps 7 to 6 and 1 to 3; only these two inputs are pinned down.
        assertEquals(listOf(6, 3), listOf(factory.resolveCategory(7), factory.resolveCategory(1)))
        // Only the prefix of provider 12's toString is checked, so fields printed after
        // macAddressLogSetting may change freely.
        assertTrue(ValueFactory(12).toString().startsWith("LogOptions{logLevel=2, macAddressLogSetting=2"))
    }

    companion object {
        /**
         * One array is written by PickerProvider and compared against the copy, so the check
         * proves the bytes came through unchanged.
         */
        val BYTES = byteArrayOf(1, 2, 3, 4)
    }
}
