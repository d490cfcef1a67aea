/*
 * Drives TaggedHolder through the many roles its constructor arguments select, from layout offsets
 * and binder calls to GATT connections and ID3 tags. Each test builds real framework or library
 * objects, lets the holder act on them, and then checks their state. Work posted to the main
 * looper runs only when idle() drains it. Recorder collects whatever reaches an observer or
 * emitter, with a latch for endings that may arrive on other threads.
 */
package app.wrap

import activityresult.ActivityOutcome
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.L_2
import androidx.fragment.app.Q_2
import androidx.fragment.app.StubFragment
import androidx.profileinstaller.ProfileInstallReceiver
import appcontext.ContextHolder
import bleutil.GattEvent
import bleutil.LocationModeSource
import com.google.android.gms.internal.measurement.EventService
import com.google.android.gms.internal.measurement.n0_2
import com.google.android.gms.internal.measurement.q0_2
import completables.CompletionEmitter
import connection.ConnectionState
import connection.GattConnector
import connection.GattSession
import device.Storage
import device.StorageWrapper
import disposables.Disposable
import extractor.PeekableInput
import gate.LoadGate
import http.RequestUrl
import http.ServerAddress
import inject.InstanceProvider
import loading.LoadRunner
import loading.LoadTask
import loadtasks.LoadListener
import logging.LazyValue
import measurement.ConsentSource
import measurement.ConsentType
import measurement.EventRecorder
import measurement.MeasurementLog
import measurement.MeasurementService
import measurement.SessionState
import observables.StreamEmitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import recycler.ItemLayoutParams
import recycler.LayoutManagerBase
import routing.CallRoutePlanner
import routing.RoutePlan
import routing.RoutedCall
import rx.Stream
import rx.StreamObserver
import schedulers.DefaultSchedulers
import tasks.PendingTask
import tasks.TaskSource
import video.EventDispatcher
import video.VideoRenderer
import wrappers.BaseConfig
import wrappers.ScheduledConfig
import java.io.IOException
import java.net.InetSocketAddress
import java.util.ConcurrentModificationException
import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Robolectric gives working views, binders, parcels, broadcasts, Bluetooth and location services
 * on the JVM, and it records logs and registered receivers for inspection.
 */
@RunWith(RobolectricTestRunner::class)
class TaggedHolderTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Records what reaches it, as a caller's emitter would. */
    class Recorder : StreamObserver, StreamEmitter, CompletionEmitter {
        // A copy-on-write list, since items may be added from executor threads while the test
        // thread reads.
        val items = CopyOnWriteArrayList<Any?>()
        // Either completion or error counts it down, so a test can wait for any ending with a
        // timeout.
        val ended = CountDownLatch(1)
        var error: Throwable? = null
        override var disposable: Disposable? = null
        override fun onNext(item: Any?) { items.add(item) }
        // emit and onNext both append, so the record reads the same whether the holder uses it as
        // an observer or as an emitter.
        override fun emit(value: Any?) { items.add(value) }
        override fun onComplete() = ended.countDown()
        // The error is stored before the countdown, so a thread returning from await sees it.
        override fun onError(e: Throwable) { error = e; ended.countDown() }
    }

    /**
     * Runs everything posted to the main looper. Until then, posted work waits, which lets tests
     * check state both before and after delivery.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun childBoundsOfAListLayout() {
        // ViewGroup is abstract, so an empty onLayout is supplied. The padding of 10 on the left
        // and 16 on the right feeds the offsets checked below.
        val parent = object : ViewGroup(app) {
            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
        }.apply { setPadding(10, 0, 16, 0) }
        val child = View(app)
        // Side margins of 4 and side decor insets of 8 both widen the child's offsets.
        parent.addView(child, ItemLayoutParams(100, 50).apply { leftMargin = 4; rightMargin = 4; decorInsets.set(8, 0, 8, 0) })
        // Laying out by hand fixes the parent at 1080 wide and the child at 100 to 200, with no
        // measure pass.
        parent.layout(0, 0, 1080, 100)
        child.layout(100, 0, 200, 50)
        val holder = TaggedHolder(0, LayoutManagerBase(parent))
        assertSame(child, holder.getChildAt(0))
        // Expected: 10, the parent's left padding; 1080 − 16 = 1064, the width less the right
        // padding; 100 − 8 − 4 = 88 for the left edge; and 200 + 8 + 4 = 212 for the right edge.
        assertEquals(listOf(10, 1064, 88, 212), listOf(holder.getChildCount(), holder.getRemainingCount(), holder.getLeftOffset(child), holder.getRightOffset(child)))
    }

    @Test
    fun installResultIsLoggedAndSetOnTheOrderedBroadcast() {
        val receiver = ProfileInstallReceiver()
        // An ordered pending result lets the receiver take the result codes that the holder sets.
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, 0, 0)
        val holder = TaggedHolder(0, receiver)
        holder.onInstallResult(1, null)
        assertEquals(1, receiver.resultCode)
        val error = IOException()
        // Code 7 with an error logs at ERROR under ProfileInstaller, with the message
        // RESULT_IO_EXCEPTION and the error attached.
        holder.onInstallResult(7, error)
        val logged = ShadowLog.getLogsForTag("ProfileInstaller").last()
        assertEquals(listOf(Log.ERROR, "RESULT_IO_EXCEPTION", error), listOf(logged.type, logged.msg, logged.throwable))
        // A code with no message of its own logs an empty string, yet it still becomes the result
        // code 9.
        holder.onInstallResult(9, null)
        assertEquals("" to 9, ShadowLog.getLogsForTag("ProfileInstaller").last().msg to receiver.resultCode)
    }

    @Test
    fun intentSenderResultsGoToTheOldestRequestsFragment() {
        val got = ArrayList<Any?>()
        val manager = Q_2()
        // Fragments a and b are registered by their who. Each records the request code, result
        // code and data that its k receives.
        for (who in listOf("a", "b")) manager.c.fragments[who] = object : StubFragment() {
            override fun k(requestCode: Int, resultCode: Int, data: Intent?) { got.add(listOf(who, requestCode, resultCode, data)) }
        }
        // Three pending requests, oldest first; the last names a fragment that does not exist.
        manager.E.addAll(listOf(L_2("a", 11), L_2("b", 12), L_2("gone", 13)))
        val data = Intent("done")
        val holder = TaggedHolder(0, manager)
        // Four results meet three requests, and each result consumes the oldest request. So a gets
        // 11 and b gets 12, gone matches no fragment, and the fourth finds the queue empty. Both
        // misses log a warning instead of throwing.
        repeat(4) { holder.onActivityResult(ActivityOutcome(-1, data)) }
        assertEquals(listOf(listOf("a", 11, -1, data), listOf("b", 12, -1, data)), got)
        assertEquals(2, ShadowLog.getLogsForTag("FragmentManager").count { it.type == Log.WARN })
    }

    @Test
    fun remoteCallSendsTokenCallbackAndRequest() {
        val received = ArrayList<Any?>()
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The descriptor must match svc, or enforceInterface throws. The reads follow the
                // holder's write order: callback binder, then a presence int, then the request.
                data.enforceInterface("svc")
                val callback = data.readStrongBinder()
                // 1 means a ServiceRequest follows; any other value means none was sent, which is
                // recorded as null.
                received.add(if (data.readInt() == 1) ServiceRequest.CREATOR.createFromParcel(data).name else null)
                // The service calls back with code 1 before returning, and the task source is
                // complete once transactRemote returns.
                callback.transact(1, Parcel.obtain(), null, 0)
                return true
            }
        }
        // Both a present and a null request must go through; the service sees ping and then null.
        for (request in listOf(ServiceRequest("ping"), null)) {
            val source = TaskSource()
            TaggedHolder(0, request).transactRemote(ServiceClient(ServiceProxy("svc", service)), source)
            assertTrue(source.task.isComplete())
        }
        assertEquals(listOf("ping", null), received)
    }

    @Test
    fun contentInfoHasEverythingSet() {
        val clip = ClipData.newPlainText("label", "text")
        // Built from a clip and the clipboard source. Each setter's value must reach the
        // ContentInfo that buildStaticCancication returns.
        val holder = TaggedHolder(clip, ContentInfo.SOURCE_CLIPBOARD)
        val link = Uri.parse("https://example.com")
        holder.setLinkUri(link)
        holder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        holder.applyExtras(Bundle().apply { putInt("k", 1) })
        val info = holder.buildStaticCancication().content.info
        assertEquals(listOf(clip, ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, link, 1),
            listOf(info.clip, info.source, info.flags, info.linkUri, info.extras!!.getInt("k")))
    }

    @Test
    fun measurementListenersRegisterOnceDirectlyOrThroughThePostedTask() {
        val direct = ArrayList<n0_2>()
        val remote = ArrayList<n0_2>()
        val events = ArrayList<String?>()
        // q0_2 takes two services. The first registers directly; the second is used when the first
        // fails.
        val client = q0_2(EventService { direct.add(it) }, EventService { remote.add(it) })
        val listener = measurementapi.EventListener { _, name, _, _ -> events.add(name) }
        // The same listener added twice is registered once: one direct registration and one entry
        // in c. The second attempt only logs that it is already registered.
        repeat(2) { TaggedHolder(0, client).addMeasurementListener(listener) }
        assertEquals(listOf(1, 1), listOf(direct.size, client.c.size))
        assertEquals("OnEventListener already registered.", ShadowLog.getLogsForTag("FA").last().msg)
        // Firing the registered n0_2 reaches the original listener with the event name.
        direct[0].onEvent("app", "_e", null, 1)
        assertEquals(listOf("_e"), events)
        // When direct registration throws RemoteException, the second service is used, but only
        // from a task posted to the main looper. So nothing arrives until idle().
        val failing = q0_2(EventService { throw RemoteException() }, EventService { remote.add(it) })
        TaggedHolder(0, failing).addMeasurementListener(listener)
        assertTrue(remote.isEmpty())
        idle()
        assertEquals(1, remote.size)
    }

    /**
     * Sets the log, session state and recorder and marks the tracker initialized; the session and
     * debug tests need all of these.
     */
    private fun service() = MeasurementService().apply {
        log = MeasurementLog("FA")
        // With 1000 here, session ids come out as start times divided by 1000, so 5250 gives 5. A
        // tick at 5800 keeps the session, while one at 9000 starts session 9.
        state = SessionState(1000)
        recorder = EventRecorder()
        getTracker().initialized = true
    }

    @Test
    fun debugLoggableFollowsTheLogTag() {
        val holder = TaggedHolder(0, service())
        // False by default, and true once ShadowLog allows DEBUG for the FA tag.
        assertFalse(holder.isDebugLoggable())
        ShadowLog.setLoggable("FA", Log.DEBUG)
        assertTrue(holder.isDebugLoggable())
        // A bare service, without the setup from service(), makes the call throw
        // IllegalStateException.
        assertTrue(runCatching { TaggedHolder(0, MeasurementService()).isDebugLoggable() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun sessionsStartOnTimeout() {
        val service = service()
        val holder = TaggedHolder(service.getTracker())
        // Re-reads the recorded events on every call; element 3 of each event is its name.
        val names = { service.recorder.events.map { it[3] } }
        holder.startSession(5250)
        assertEquals(listOf(5250L, 5L, "auto", "_sid"), service.recorder.userProperties.single().toList())
        assertEquals(listOf("_s"), names())
        // The referrer is set before the next session starts, so that session's _ssr event carries
        // it as _ffr in its bundle.
        service.state.referrer.set("ref")
        // A tick 550 after the start only moves the last activity time. The session id stays 5,
        // and no event is logged.
        holder.onSessionTick(5800)
        assertEquals(listOf(5800L, 5L, 1L), listOf(service.state.lastActivityTime.get(), service.state.sessionId.get(), names().size.toLong()))
        // At 9000, session 9 begins with another _s and an _ssr.
        holder.onSessionTick(9000)
        assertEquals(9L, service.state.sessionId.get())
        assertEquals(listOf("_s", "_s", "_ssr"), names())
        assertEquals("ref", (service.recorder.events.last()[1] as Bundle).getString("_ffr"))
        // With the service disabled, startSession logs nothing, so three events remain.
        service.enabled = false
        holder.startSession(20000)
        assertEquals(3, names().size)
        holder.checkForegroundSession()
        assertTrue(service.state.startNewSession.get())
    }

    @Test
    fun consentStringHasOneSymbolPerType() {
        val map = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        val holder = TaggedHolder(map)
        // The holder reads the map it was given, so an entry made after construction already shows
        // in the string.
        map[ConsentType.AD_STORAGE] = ConsentSource.API
        assertEquals("1--", holder.toString())
        // Priority -10 for AD_STORAGE and TCF for ANALYTICS_STORAGE turn the middle and last
        // symbols into m and t. The leading 1 is unchanged.
        holder.setSourceFromPriority(ConsentType.AD_STORAGE, -10)
        holder.setSource(ConsentType.ANALYTICS_STORAGE, ConsentSource.TCF)
        assertEquals("1mt", holder.toString())
        // Priority 5 turns the middle symbol back to -, while ANALYTICS_STORAGE keeps its t.
        holder.setSourceFromPriority(ConsentType.AD_STORAGE, 5)
        assertEquals("1-t", holder.toString())
    }

    @Test
    fun firstRenderedFrameIsPostedToTheListener() {
        val rendered = ArrayList<Any?>()
        val renderer = VideoRenderer(EventDispatcher(Handler(Looper.getMainLooper())) { output, _ -> rendered.add(output) }, "surface")
        // The first-frame flag is set at once, but the listener call is posted, so nothing has
        // arrived before idle().
        TaggedHolder(0, renderer).notifyFrameRendered()
        assertTrue(renderer.renderedFirstFrame && rendered.isEmpty())
        idle()
        assertEquals(listOf<Any?>("surface"), rendered)
        // Without a handler, the call still sets the flag and does not throw.
        val unhandled = VideoRenderer(EventDispatcher(null) { _, _ -> }, "surface")
        TaggedHolder(0, unhandled).notifyFrameRendered()
        assertTrue(unhandled.renderedFirstFrame)
        // A renderer with no output surface makes the call throw NullPointerException.
        assertTrue(runCatching { TaggedHolder(0, VideoRenderer(unhandled.eventDispatcher, null)).notifyFrameRendered() }.exceptionOrNull() is NullPointerException)
        // requestFlush counts one dropped frame and no skipped ones.
        TaggedHolder(0, renderer).requestFlush()
        assertEquals(0 to 1, renderer.skippedFrames to renderer.droppedFrames)
    }

    @Test
    fun loaderCallbacksSettleTheFuture() {
        val task = LoadTask().apply { result = "loaded" }
        val done = LoadListener(task)
        TaggedHolder(0, done).onLoadCompleted(task, 0, 0)
        assertEquals("loaded", done.future.get())
        val closed = LoadListener(task)
        // LoadGate is process-wide, so the finally block reopens it even when the call throws, and
        // the closed state never reaches other tests.
        LoadGate.isOpen = false
        try {
            TaggedHolder(0, closed).onLoadCompleted(task, 0, 0)
        } finally {
            LoadGate.isOpen = true
        }
        // With the gate closed, the future fails with an IOException whose cause is a
        // ConcurrentModificationException.
        assertTrue(cause(closed).let { it is IOException && it.cause is ConcurrentModificationException })
        val failed = LoadListener(task)
        val error = IOException()
        // An error returns DONT_RETRY and fails the future with that very error.
        assertSame(LoadRunner.DONT_RETRY, TaggedHolder(0, failed).onLoadError(task, 0, 0, error, 1))
        assertSame(error, cause(failed))
    }

    /**
     * get() rethrows a failure wrapped in ExecutionException; this unwraps it to the original
     * cause.
     */
    private fun cause(listener: LoadListener) = runCatching { listener.future.get() }.exceptionOrNull().let { (it as ExecutionException).cause }

    @Test
    fun routePlanningView() {
        val address = ServerAddress("example.com", 443)
        val routes = listOf(InetSocketAddress(1), InetSocketAddress(2))
        val call = RoutedCall()
        val holder = TaggedHolder(0, CallRoutePlanner(address, call, routes))
        // getMetadata plans the next route; with nothing deferred, it takes the first route.
        assertSame(routes[0], holder.getMetadata().route)
        val deferred = RoutePlan(InetSocketAddress(3))
        // A plan pushed onto the dispatcher queue comes out before the remaining route.
        holder.getDispatcher().add(deferred)
        assertSame(deferred, holder.getMetadata())
        // hasFeature reports whether anything is left. The second route still is, so the answer is
        // true; after taking it, the answer is false.
        assertTrue(holder.hasFeature(null))
        assertSame(routes[1], holder.getMetadata().route)
        assertFalse(holder.hasFeature(null))
        assertFalse(holder.isTerminated())
        call.cancel()
        assertTrue(holder.isTerminated())
        // Host and port must both match: 443 matches the address, 80 does not.
        assertEquals(listOf(true, false), listOf(443, 80).map { holder.isAllowed(RequestUrl("example.com", it)) })
        assertSame(address, holder.getDiagnostics())
    }

    @Test
    fun gattEventsAreMappedByTheirDescriptor() {
        // The holder keeps this descriptor, and events passed through createObservable map to true
        // only for it.
        val descriptor = BluetoothGattDescriptor(UUID.randomUUID(), 0)
        val holder = TaggedHolder(0, descriptor)
        val upstream = Stream()
        val out = Recorder()
        holder.createObservable(upstream).subscribe(out)
        upstream.accept(GattEvent(descriptor))
        upstream.accept(GattEvent(BluetoothGattDescriptor(UUID.randomUUID(), 0)))
        // An event for another descriptor maps to false rather than being dropped.
        assertEquals(listOf<Any?>(true, false), out.items)
    }

    /**
     * Each call builds a fresh connector on its own single-thread executor, so the three connect
     * scenarios share no state.
     */
    private fun connector() = GattConnector(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
        ContextHolder(app), false, GattSession(Executors.newSingleThreadScheduledExecutor()))

    @Test
    fun connectRelaysStatesAndEndsWithTheConnection() {
        val connector = connector()
        val states = Recorder()
        connector.stateRelay.relay.subscribe(states)
        val emitter = Recorder()
        TaggedHolder(0, connector).connect(emitter)
        // connect has stored a gatt in gattHolder, and the simulated callbacks below pass it back.
        val gatt = connector.gattHolder.reference.get()!!
        assertEquals(listOf<Any?>(ConnectionState.CONNECTING), states.items)
        // Status 0 with STATE_CONNECTED completes the emitter without error. The wait has a
        // timeout, so a missing ending fails instead of hanging.
        connector.operations.callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED)
        assertTrue(emitter.ended.await(5, TimeUnit.SECONDS))
        assertEquals(listOf<Any?>(ConnectionState.CONNECTING, ConnectionState.CONNECTED), states.items)
        assertNull(emitter.error)

        val failing = connector()
        // A gatt that is already held is kept rather than replaced, as the same-instance check
        // after connect shows.
        failing.gattHolder.reference.set(gatt)
        val failed = Recorder()
        TaggedHolder(0, failing).connect(failed)
        assertSame(gatt, failing.gattHolder.reference.get())
        // Status 133 with STATE_DISCONNECTED ends the emitter with an IOException.
        failing.operations.callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        assertTrue(failed.ended.await(5, TimeUnit.SECONDS) && failed.error is IOException)

        val disposed = connector()
        val dropped = Recorder()
        TaggedHolder(0, disposed).connect(dropped)
        // After dispose, the same failing callback reaches nothing, and no ending comes within 200
        // ms.
        dropped.dispose()
        disposed.operations.callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        assertFalse(dropped.ended.await(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun locationModeIsEmittedUntilDisposed() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Location starts enabled, so the first value emitted is true.
        locations.setLocationEnabled(true)
        val emitter = Recorder()
        TaggedHolder(0, LocationModeSource(app)).observeLocation(emitter)
        locations.setLocationEnabled(false)
        // The mode-change broadcast emits false once idle() delivers it. distinct() allows for a
        // value being emitted more than once.
        app.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
        idle()
        assertEquals(listOf(true, false), emitter.items.distinct())
        val receivers = { shadowOf(app).registeredReceivers.count { it.broadcastReceiver is callbacks.ModeChangeReceiver } }
        // observeLocation registers exactly one ModeChangeReceiver, and dispose unregisters it.
        assertEquals(1, receivers())
        emitter.dispose()
        assertEquals(0, receivers())
    }

    @Test
    fun awaitRelease2WaitsForRelease2() {
        val holder = TaggedHolder(0)
        val waiter = Thread { holder.awaitRelease2() }.apply { start() }
        // Still alive after 200 ms, which shows the waiter is blocked rather than finished.
        waiter.join(200)
        assertTrue(waiter.isAlive)
        holder.release2()
        waiter.join(5000)
        assertFalse(waiter.isAlive)
        // A second release2 is allowed, and a later awaitRelease2 returns at once, so the released
        // state stays.
        holder.release2()
        holder.awaitRelease2()
    }

    @Test
    fun providersGiveAScheduledConfigOrStorage() {
        var made = 0
        // made counts how many times the lazy value builds its BaseConfig.
        val holder = TaggedHolder(3, LazyValue { made++; BaseConfig() })
        val config = holder.get() as ScheduledConfig
        // Provider 3 pairs the config with the shared background scheduler.
        assertSame(DefaultSchedulers.background, config.scheduler)
        assertSame(config.config, (holder.get() as ScheduledConfig).config)
        // Two get() calls share one config and the factory ran once, so the value is built once
        // and kept.
        assertEquals(1, made)
        val storage = Storage()
        // Provider 1 wraps the very instance that the InstanceProvider gives.
        assertSame(storage, (TaggedHolder(1, InstanceProvider { storage }).get() as StorageWrapper).storage)
    }

    /**
     * Builds a tag from ten header bytes: three fixed ones, the version, five zeros and the body
     * length. Each frame follows as its four-letter id, a length field whose fourth byte is the
     * data size, two zero bytes, and the data. Sizes are single bytes, so bodies must stay under
     * 128. In the first tag below, TIT2 takes 4 + 6 + 5 = 15 bytes and PRIV takes 12, so the whole
     * tag is 10 + 27 = 37 bytes.
     */
    private fun tag(version: Int, vararg frames: Pair<String, ByteArray>): ByteArray {
        val body = frames.fold(ByteArray(0)) { acc, (id, data) -> acc + id.toByteArray() + byteArrayOf(0, 0, 0, data.size.toByte(), 0, 0) + data }
        return byteArrayOf(73, 68, 51, version.toByte(), 0, 0, 0, 0, 0, body.size.toByte()) + body
    }

    @Test
    fun id3FramesOfTheFirstTag() {
        val first = tag(4, "TIT2" to byteArrayOf(3) + "Song".toByteArray(), "PRIV" to byteArrayOf(7, 8))
        val second = tag(3, "TIT2" to byteArrayOf(0) + "Other".toByteArray())
        val input = PeekableInput(first + second + "rest".toByteArray())
        // Only the first tag's frames come back: TIT2 decoded to Song, and PRIV as its raw bytes.
        val tags = TaggedHolder(20).readId3Metadata(input, null)!!
        assertEquals(listOf("TIT2" to "Song", "PRIV" to listOf<Byte>(7, 8)), tags.frames.map { (id, v) -> id to if (v is ByteArray) v.toList() else v })
        // Peeking still moves past both tags, 37 + 26 = 63 bytes, and stops before rest.
        assertEquals(first.size + second.size, input.peekPosition)
        // The predicate rejects PRIV, so only TIT2 is decoded.
        val filtered = TaggedHolder(20).readId3Metadata(PeekableInput(first), { it != "PRIV" })!!
        assertEquals(listOf("TIT2"), filtered.frames.map { it.first })
        val none = PeekableInput("no tag here!".toByteArray())
        // Input without a tag yields null and leaves the peek position at 0.
        assertNull(TaggedHolder(20).readId3Metadata(none, null))
        assertEquals(0, none.peekPosition)
    }

    @Test
    fun onResultCompletesThePendingTasksSource() {
        val pending = PendingTask(TaskSource())
        assertFalse(pending.source.task.isComplete())
        // onResult completes the task held by the pending task's source.
        TaggedHolder(0, pending).onResult(null)
        assertTrue(pending.source.task.isComplete())
    }

    @Test
    fun specialDialCharacters() {
        // Digits, # and * count as special, while /, : and + do not. The first two are the
        // characters just below 0 and just above 9.
        assertEquals(listOf(false, true, true, false, true, true, false), "/09:#*+".map { TaggedHolder.isSpecialChar(it.code) })
    }
}
