/*
 * Holds an integer kind and an untyped value, and implements many unrelated callback interfaces by
 * casting value to whatever type each callback needs. Most methods ignore kind and rely on the
 * caller having built the holder with a matching value. Only get(), toString() and the
 * single-argument constructor (through initialValueFor) branch on kind. The callbacks cover
 * profile-install logging, fragment intent-sender results, layout bounds, route planning,
 * content-info building, load and video-frame events, BLE connection and location observation,
 * consent-source bookkeeping, session tracking and ID3 header peeking. value is the only shared
 * state, and release2 and awaitRelease2 coordinate threads through this object's monitor and an
 * AtomicBoolean kept in value.
 */
package app.wrap

import media.MediaTags

import bytes.ByteReader
import bytes.Checks

import ble.BleCallbackTask
import ble.ConnectionState

import rx.Completion
import rx.CompletionSource
import rx.EmitterSource
import rx.Stream
import rx.StreamSource
import rx.StreamTransformer

import compat.ContentInfoHelper

import gatt.GattMapper

import recycler.BoundsCallback
import recycler.ItemLayoutParams
import recycler.LayoutManagerBase

import android.app.ActivityManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor
import android.content.ClipData
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.ContentInfo
import android.view.View

import androidx.fragment.app.P_2
import androidx.fragment.app.Q_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.gms.internal.measurement.d0_2
import com.google.android.gms.internal.measurement.n0_2
import com.google.android.gms.internal.measurement.q0_2

import observables.FlatMapCompletion
import observables.MappedStream
import observables.StreamEmitter

import mappers.ValueMapper

import loading.LoadCallback
import loading.LoadRunner
import loading.LoadTask

import support.ErrorHandling
import support.ProviderChecks

import device.Storage
import device.StorageWrapper

import video.FrameListener
import video.VideoRenderer

import routing.CallRoutePlanner
import routing.PooledConnection
import routing.RouteFinder
import routing.RoutePlan

import java.io.EOFException
import java.io.IOException
import java.io.Serializable
import java.util.ConcurrentModificationException
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import extractor.PeekableInput

import measurement.ConsentSource
import measurement.ConsentType
import measurement.MeasurementService
import measurement.SessionTracker

import measurementapi.EventListener

import widgets.ChangeListener

import callbacks.ModeChangeReceiver
import callbacks.RemoteCall

import profiling.InstallDiagnostics

import listeners.SuccessCallback

import functions.Condition

import activityresult.ActivityOutcome
import activityresult.ResultCallback

import playback.PlaybackListener

import inject.InstanceProvider
import inject.ValueProvider

import content.ContentBuilder
import content.ContentPayload

import tasks.PendingTask
import tasks.SuccessListener
import tasks.TaskSource

import logging.LazyValue
import logging.Logger

import wrappers.BaseConfig
import wrappers.PlatformContent
import wrappers.ScheduledConfig

import schedulers.DefaultSchedulers

import loaderrors.RetryAction

import loadtasks.LoadListener

import gate.LoadGate

import id3.FrameFilter
import id3.TagDecoder

import events.RenderedFrameTask

import cache.SizedCache

import http.RequestUrl
import http.ServerAddress

import queues.ArrayQueue

import parcels.ParcelWriter

import connection.ConnectorTask
import connection.GattConnector

import completables.ActionCompletion
import completables.CompletionEmitter
import completables.IdentityFunction

import combine.CompletionCombiner

import merge.ArraySource
import merge.MergeCompletion
import merge.ObserverAdapter

import bleutil.EmitterObserver
import bleutil.GattEvent
import bleutil.LocationModeSource

import disposables.CancellableHandle
import disposables.DisposableRefs

/**
 * kind is read only by get(), toString() and initialValueFor. value is mutable and must hold the
 * exact type that the called method casts it to, otherwise that call throws ClassCastException.
 */
open class TaggedHolder(@JvmField val kind: Int, @JvmField var value: Any?) : RemoteCall, InstallDiagnostics,
        SuccessCallback, StreamTransformer, BoundsCallback, Condition, EmitterSource, ResultCallback, PlaybackListener,
        LoadCallback, ValueProvider, FrameListener, RouteFinder, ContentBuilder, ChangeListener, SuccessListener {
    /**
     * The default value comes from initialValueFor. For example, kind 20 yields the 10-byte
     * ByteReader scratch that readId3Metadata needs, kind 22 an empty EnumMap for consent sources,
     * and any unlisted kind an AtomicBoolean(false) for release2 and awaitRelease2.
     */
    constructor(kind: Int) : this(kind, initialValueFor(kind))
    constructor(kind: Int, source: Any?, value: Any?) : this(kind, value)
    constructor(kind: Int, flag: Boolean) : this(kind, null)
    /**
     * Kind 25 marks a holder whose value is the SessionTracker cast by onSessionTick,
     * checkForegroundSession and startSession.
     */
    constructor(tracker: SessionTracker) : this(25, tracker)
    /**
     * The entries are copied into a fresh EnumMap, so later setSource calls never write into the
     * caller's map. Kind 22 makes toString encode the copy.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(22, EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).also { it.putAll(map) })

    override fun onSnapshot(state: Int) {
    }

    /**
     * The result argument is ignored. Completion is signalled on the task of the PendingTask's
     * source.
     */
    override fun onResult(result: Any?) {
        val pendingTask = value as PendingTask
        pendingTask.source.task.complete()
    }

    override fun getChildAt(index: Int): View? {
        val manager = value as LayoutManagerBase
        return manager.getChildAt(index)
    }

    override fun getChildCount(): Int {
        val manager = value as LayoutManagerBase
        return manager.getPaddingLeft()
    }

    override fun logCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Result codes map to constant names for the log message. Code 9 and any unlisted code give an
     * empty message. The code is passed to the receiver whatever it is.
     */
    override fun onInstallResult(
        resultCode: Int,
        response: Serializable?,
    ) {
        val diagnicData = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // For codes 6, 7 and 8 the response is cast to Throwable and logged at error level, so it
        // must be null or a Throwable. All other codes are logged at debug level.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", diagnicData, response as Throwable?)
        } else {
            Log.d("ProfileInstaller", diagnicData)
        }
        val receiver = value as ProfileInstallReceiver
        receiver.setResultCode(resultCode)
    }

    /**
     * The oldest pending request is removed with pollFirst before any lookup. If that queue is
     * empty, only a warning is logged.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityOutcome
        val fragmentManager: P_2 = value as Q_2
        val pendingIntentRequest = fragmentManager.E.pollFirst()
        if (pendingIntentRequest == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val who = pendingIntentRequest.g
        val fragment = fragmentManager.c.s(who)
        // The request was already removed, so when no fragment is found the result is dropped
        // after the warning.
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $who")
            return
        }
        fragment.k(
            pendingIntentRequest.w,
            activityResult.resultCode,
            activityResult.data
        )
    }

    /**
     * The parcel is written as interface token, then the callback binder wrapping the TaskSource,
     * then the request from value, which may be null. The remote side reads in this order, so
     * reordering the writes breaks the call. The transaction code is 1.
     */
    override fun transactRemote(client: Any?, completion: Any?) {
        val serviceClient = client as ServiceClient
        val source = completion as TaskSource
        val callback = TaskCallbackStub(source, 0)
        val service = serviceClient.getService()
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.descriptor)
        ParcelWriter.writeBinder(parcel, callback)
        ParcelWriter.writeParcelable(parcel, value as ServiceRequest?)
        service.transact(parcel, 1)
    }

    /**
     * Returns the right edge of the usable area. For example, width 1080 with right padding 24
     * gives 1056.
     */
    override fun getRemainingCount(): Int {
        val manager = value as LayoutManagerBase
        return manager.width - manager.getPaddingRight()
    }

    /**
     * Builds the ContentInfo from the builder held in value and wraps the result for the caller.
     */
    override fun buildStaticCancication(): ContentPayload {
        return ContentPayload(PlatformContent((value as ContentInfo.Builder).build()))
    }

    /**
     * The duplicate check and the insertion run under the lock of the listener list. Two threads
     * adding the same listener therefore cannot both create a stub. Listeners are compared with
     * equals against the first element of each stored Pair.
     */
    fun addMeasurementListener(listener: EventListener) {
        val client = value as q0_2
        val listeners = client.c
        val stub = synchronized(listeners) {
            for (i in 0 until listeners.size) {
                if (listener == (listeners.get(i) as Pair<*, *>).first) {
                    Log.w("FA", "OnEventListener already registered.")
                    // A duplicate returns from the whole method, so no second stub is created or
                    // registered.
                    return
                }
            }
            val created = n0_2(listener)
            listeners.add(Pair(listener, created))
            created
        }
        // When f is non-null, a direct registration is tried and success returns at once. Each
        // caught exception is only logged, and control falls through to the final call, as is the
        // case when f is null.
        if (client.f != null) {
            try {
                client.f.registerOnMeasurementEventListener(stub)
                return
            } catch (e: RemoteException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: BadParcelableException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: IllegalArgumentException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: IllegalStateException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: NetworkOnMainThreadException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: NullPointerException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: SecurityException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            } catch (e: UnsupportedOperationException) {
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            }
        }
        client.a(d0_2(client, stub))
    }

    override fun requestFlush() {
        val renderer = value as VideoRenderer
        renderer.updateFrameCounters(0, 1)
    }

    /**
     * The logger is passed to requireLog before its tag is read for the DEBUG check.
     */
    fun isDebugLoggable(): Boolean {
        val logger = (value as MeasurementService).log
        MeasurementService.requireLog(logger)
        return Log.isLoggable(logger.getLogTag(), Log.DEBUG)
    }

    constructor(data: ClipData, flag: Int) : this(19, ContentInfoHelper.createBuilder(data, flag))

    /**
     * Elapsed times and the error count are ignored. The listener's future fails with the error,
     * and DONT_RETRY stops any retry.
     */
    override fun onLoadError(loadable: LoadTask?, elapsedMs: Long, durationMs: Long, error: IOException?, errorCount: Int): RetryAction {
        (value as LoadListener).future.setException(error)
        return LoadRunner.DONT_RETRY
    }

    override fun isTerminated(): Boolean {
        val planner = value as CallRoutePlanner
        return planner.call.isCanceled()
    }

    override fun setLinkUri(uri: Uri?) {
        val builder = value as ContentInfo.Builder
        ContentInfoHelper.setLinkUri(builder, uri)
    }

    /**
     * isOpen is read under LoadGate.lock, and only the value read is used afterwards. When the
     * gate is closed, the future fails with an IOException wrapping a
     * ConcurrentModificationException, and onLoaded is not called.
     */
    override fun onLoadCompleted(loadable: LoadTask?, elapsedMs: Long, durationMs: Long) {
        val listener = value as LoadListener
        val open = synchronized(LoadGate.lock) {
            LoadGate.isOpen
        }
        if (!open) {
            listener.future.setException(IOException(ConcurrentModificationException()))
            return
        }
        listener.onLoaded()
    }

    /**
     * Adds the decoration inset and the margin to the view's right edge. For example, right 500,
     * inset 8 and margin 16 give 524.
     */
    override fun getRightOffset(view: View?): Int {
        val child = view as View
        val params = child.layoutParams as ItemLayoutParams
        return (child.right + params.decorInsets.right + params.rightMargin)
    }

    /**
     * Each route method below delegates to the CallRoutePlanner kept in value.
     */
    override fun hasFeature(feature: PooledConnection?): Boolean {
        val planner = value as CallRoutePlanner
        return planner.hasNext(feature)
    }

    override fun getDispatcher(): ArrayQueue {
        val planner = value as CallRoutePlanner
        return planner.deferredPlans
    }

    override fun getMetadata(): RoutePlan {
        val planner = value as CallRoutePlanner
        return planner.plan()
    }

    override fun isAllowed(url: RequestUrl): Boolean {
        return (value as CallRoutePlanner).sameHostAndPort(url)
    }

    /**
     * Each upstream item passes through a GattMapper built with kind 6 and this holder.
     */
    override fun createObservable(upstream: Stream): StreamSource {
        val map = GattMapper(6, this)
        return MappedStream(upstream, map, 2)
    }

    /**
     * outputSurface is checked before any event is posted. The rendered-frame task is posted,
     * stamped with elapsed realtime, only when the dispatcher has a handler. renderedFirstFrame
     * becomes true in either case.
     */
    override fun notifyFrameRendered() {
        val renderer = value as VideoRenderer
        Checks.checkNotNull(renderer.outputSurface)
        val dispatcher = renderer.eventDispatcher
        val handler = dispatcher.handler
        if (handler != null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(RenderedFrameTask(dispatcher, renderer.outputSurface, elapsedRealtime))
        }
        renderer.renderedFirstFrame = true
    }

    override fun setFlags(flags: Int) {
        val builder = value as ContentInfo.Builder
        ContentInfoHelper.setFlags(builder, flags)
    }

    /**
     * Builds one completion from two parts. The first combines the connector task with the session
     * events, delayed by zero seconds onto the session scheduler and flat-mapped. The second is
     * the monitor's error stream. Both are merged with IdentityFunction. The observer is
     * subscribed before the state relay reports CONNECTING and before connectGatt runs, so it is
     * attached before the GATT callback can deliver anything.
     */
    fun connect(callback: CompletionEmitter?) {
        val connector = value as GattConnector
        val connectedTask = ConnectorTask(connector, 1)
        val connectedCompletion = ActionCompletion(3, connectedTask)
        val session = connector.operations
        val delayed = session.events.delay(0L, TimeUnit.SECONDS, session.scheduler)
        val mapper = ValueMapper(16)
        val mapped = FlatMapCompletion(delayed, mapper, 2)
        val sources = arrayOf<CompletionSource>(CompletionCombiner(2, connectedCompletion, mapped), session.monitor.errors.asCompletion())
        val merged = ArraySource(0, sources)
        val completion: Completion = MergeCompletion(merged, IdentityFunction.INSTANCE, Completion.bufferSize)
        val observer = EmitterObserver(callback, 0)
        // A NullPointerException is rethrown unchanged. Any other throwable is first checked for
        // fatality, then wrapped as the cause of a new NullPointerException.
        try {
            completion.subscribeActual(ObserverAdapter(observer))
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            ErrorHandling.throwIfFatal(e)
            val npe = NullPointerException("subscribeActual failed")
            npe.initCause(e)
            throw npe
        }
        // The observer is stored in the callback's disposable slot, tying the callback's disposal
        // to this subscription.
        DisposableRefs.set(callback, observer)
        connector.stateRelay.relay.accept(ConnectionState.CONNECTING)
        val device = connector.device
        val gattCallback = session.callback
        Logger.debug("Connecting without reflection")
        // TRANSPORT_LE forces the low-energy transport. Whether the connection reconnects
        // automatically comes from the connector's autoConnect flag.
        val gatt = device.connectGatt(connector.contextHolder.context, connector.autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
        val gattReference = connector.gattHolder.reference
        // Publish the connection unless another one was stored first
        while (!gattReference.compareAndSet(null, gatt) && gattReference.get() == null) {
        }
    }

    override fun applyExtras(extras: Bundle?) {
        val builder = value as ContentInfo.Builder
        ContentInfoHelper.setExtras(builder, extras)
    }

    /**
     * The event target must be a BluetoothGattDescriptor or the cast throws. The match uses equals
     * against the descriptor held in value.
     */
    override fun test(item: Any?): Boolean {
        val eventDescriptor = (item as GattEvent).target as BluetoothGattDescriptor
        val descriptor = value as BluetoothGattDescriptor
        return eventDescriptor == descriptor
    }

    @Synchronized
    fun awaitRelease2() {
        val released = value as AtomicBoolean
        while (true) {
            if (released.get()) break
            try {
                (this as Object).wait()
            } catch (e: InterruptedException) {
                if (!released.get()) {
                    Logger.logThrowable(
                        Log.WARN,
                        e,
                        "Queue's awaitRelease() has been interrupted abruptly while it wasn't released by the release() method."
                    )
                }
            }
        }
    }

    /**
     * The current enabled state is emitted before the receiver is registered for
     * MODE_CHANGED_ACTION. The later broadcasts follow that first value. A BleCallbackTask built
     * from this holder and the receiver is wrapped in a CancellableHandle and set on the emitter.
     */
    override fun observeLocation(emitter: StreamEmitter) {
        val source = value as LocationModeSource
        val enabled = source.locationState.isEnabled()
        val receiver = ModeChangeReceiver(this, emitter)
        emitter.emit(enabled)
        val filter = IntentFilter(LocationManager.MODE_CHANGED_ACTION)
        source.context.registerReceiver(receiver, filter)
        val unregisterTask = BleCallbackTask(3, this, receiver)
        DisposableRefs.set(emitter, CancellableHandle(unregisterTask))
    }

    @Synchronized
    fun release2() {
        val released = value as AtomicBoolean
        if (released.compareAndSet(false, true)) {
            (this as Object).notify()
        }
    }

    override fun onLoadStarted(loadable: LoadTask?, elapsedMs: Long, durationMs: Long, released: Boolean) {
    }

    override fun onProgress(progress: Int) {
    }

    /**
     * When the session has timed out at timeMs, the new-session flag is set and the tracker
     * session is reset. lastActivityTime is then always updated. A session starts whenever the
     * flag is set, including when an earlier checkForegroundSession set it but did not start one.
     * State is re-fetched and re-checked before each use.
     */
    fun onSessionTick(timeMs: Long) {
        val tracker = value as SessionTracker
        tracker.assertOnWorker()
        tracker.assertInitialized()
        val service = tracker.owner as MeasurementService
        var state = service.state
        MeasurementService.requireState(state)
        if (state.hasSessionTimedOut(timeMs)) {
            state = service.state
            MeasurementService.requireState(state)
            state.startNewSession.set(true)
            service.getTracker().resetSession()
        }
        state = service.state
        MeasurementService.requireState(state)
        state.lastActivityTime.set(timeMs)
        if (state.startNewSession.get()) {
            startSession(timeMs)
        }
    }

    /**
     * Uses wall-clock time. After a timeout the new-session flag is always set, but a session
     * starts here only when the process importance is FOREGROUND. Otherwise the flag stays set
     * until the next onSessionTick.
     */
    fun checkForegroundSession() {
        val tracker = value as SessionTracker
        tracker.assertOnWorker()
        val service = tracker.owner as MeasurementService
        val state = service.state
        MeasurementService.requireState(state)
        if (state.hasSessionTimedOut(System.currentTimeMillis())) {
            val currentState = service.state
            MeasurementService.requireState(currentState)
            currentState.startNewSession.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val log = service.log
                MeasurementService.requireLog(log)
                log.debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * Nothing happens while the service is disabled, and any pending new-session flag stays set.
     * The session id is timeMs in whole seconds, so 12_345_678 ms gives 12_345. The id is recorded
     * as a user property and stored before the flag is cleared, then logged in the session event.
     * The referrer event is logged only for a non-empty referrer.
     */
    fun startSession(timeMs: Long) {
        val tracker = value as SessionTracker
        tracker.assertOnWorker()
        val service = tracker.owner as MeasurementService
        if (service.isEnabled()) {
            val state = service.state
            MeasurementService.requireState(state)
            state.lastActivityTime.set(timeMs)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val log = service.log
            MeasurementService.requireLog(log)
            log.debug.logValue(elapsedRealtime, "Session started, time")
            val sessionId = timeMs / 1000L
            val recorder = service.recorder
            MeasurementService.requireRecorder(recorder)
            recorder.setUserProperty(timeMs, sessionId, "auto", "_sid")
            MeasurementService.requireState(state)
            state.sessionId.set(sessionId)
            state.startNewSession.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            MeasurementService.requireRecorder(recorder)
            recorder.logEvent(timeMs, bundle, "auto", "_s")
            val referrer = state.referrer.get()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerBundle = Bundle()
                referrerBundle.putString("_ffr", referrer)
                MeasurementService.requireRecorder(recorder)
                recorder.logEvent(timeMs, referrerBundle, "auto", "_ssr")
            }
        }
    }

    /**
     * Maps a priority to a consent source. For example, -10 gives MANIFEST and 30 gives
     * INITIALIZATION, while any unlisted value, such as 15, gives UNSET. An existing entry for the
     * type is replaced.
     */
    fun setSourceFromPriority(type: ConsentType, priority: Int) {
        val source = when (priority) {
            -30 -> ConsentSource.TCF
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        (value as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    fun setSource(type: ConsentType, source: ConsentSource) {
        (value as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * Kind 3 pairs the lazily supplied BaseConfig with the background scheduler, after checking
     * that the scheduler is provided. Every other kind treats value as an InstanceProvider of
     * Storage. A new wrapper is built on each call.
     */
    override fun get(): Any? {
        return when (kind) {
            3 -> {
                val config = (value as LazyValue).get() as BaseConfig
                val scheduler = DefaultSchedulers.background
                ProviderChecks.checkProvided(scheduler)
                ScheduledConfig(config, scheduler)
            }
            else -> {
                val storage = (value as InstanceProvider).get() as Storage
                StorageWrapper(storage)
            }
        }
    }

    override fun getDiagnostics(): ServerAddress {
        val linearLayout = value as CallRoutePlanner
        return linearLayout.address
    }

    override fun getLeftOffset(view: View?): Int {
        val child = view as View
        val params = child.layoutParams as ItemLayoutParams
        return (child.left - params.decorInsets.left - params.leftMargin)
    }

    /**
     * For kind 22, produces "1" followed by one symbol per ConsentType in enum order, with absent
     * types written as UNSET. The result is therefore always one character longer than the number
     * of entries.
     */
    override fun toString(): String {
        return when (kind) {
            22 -> {
                val builder = StringBuilder("1")
                val iterator = ConsentType.entries.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    var source = (value as EnumMap<ConsentType, ConsentSource>)[key]
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.symbol())
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * Walks consecutive ID3v2 tags at the start of the input using only peeks. Each tag has a
     * 10-byte header, so value must be a reader of at least 10 bytes. Only the first tag is
     * decoded, and later tags are skipped. The walk stops at end of input or at any header that is
     * not ID3.
     */
    fun readId3Metadata(
        input: PeekableInput,
        filter: FrameFilter?
    ): MediaTags? {
        val scratch = value as ByteReader
        var tags: MediaTags? = null
        var i = 0
        while (true) {
            try {
                input.peekFully(scratch.data, 0, 10, false)
            } catch (e: EOFException) {
                break
            }
            scratch.setPosition(0)
            // "ID3" tag header
            if (scratch.readUnsignedInt24() != 0x494433) {
                break
            }
            // Skips the two version bytes and the flags byte that follow the three-byte magic. The
            // synchsafe size excludes the header, so 10 is added back.
            scratch.skipBytes(3)
            val totalLength = scratch.readSynchSafeInt() + 10
            if (tags == null) {
                val data = ByteArray(totalLength)
                System.arraycopy(scratch.data, 0, data, 0, 10)
                input.peekFully(data, 10, totalLength - 10, false)
                tags = TagDecoder(filter).decode(totalLength, data)
            } else {
                input.advancePeekPosition(totalLength - 10, false)
            }
            // i totals the full lengths of all tags. For example, tags with sizes 100 and 50 give
            // 110 + 60 = 170.
            i += totalLength
        }
        // Resets the peek position and then advances it past every tag, so the next peek starts
        // right after the last ID3 tag, or at 0 when there is none.
        input.peekPosition = 0
        input.advancePeekPosition(i, false)
        return tags
    }

    companion object {
        /**
         * Returns true for ASCII digits, '#' and '*'. For example, '5' gives true and '+' gives
         * false.
         */
        @JvmStatic
        fun isSpecialChar(char: Int): Boolean =
            char in '0'.code..'9'.code || char == '#'.code || char == '*'.code

        /**
         * Kinds 11 and 12 get a SizedCache(5) and an empty CopyOnWriteArrayList. Any kind not
         * listed falls back to AtomicBoolean(false).
         */
        private fun initialValueFor(kind: Int): Any? {
            return when (kind) {
                11 -> SizedCache(5)
                12 -> CopyOnWriteArrayList<Any?>()
                20 -> ByteReader(10)
                22 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
                else -> AtomicBoolean(false)
            }
        }
    }
}
