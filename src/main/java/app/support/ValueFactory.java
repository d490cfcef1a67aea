package app.support;

import parser.ParseFailureException;

import connection.ConnectionState;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.gms.internal.measurement.H3_2;
import com.google.android.gms.internal.measurement.I3_2;
import com.google.android.gms.internal.measurement.J3_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.l3_2;

import work.ResultFactory;
import work.TaskResult;
import work.EmptyTaskResult;

import threading.ExecutorTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import flags.FlagRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves many interfaces; the final type code picks the branch taken in get, toString
 * and getFlagValue, so a code must match the case it is meant to reach.
 */
public final class ValueFactory implements channel.MethodCallHandler, inject.InstanceProvider, function.Mapper, settings.SettingsParser, text.StringResolver, reactive.ValueConsumer, reactive.ValuePredicate, modules.VersionLookup, ResultFactory, flags.FlagSupplier, flags.FlagValueSource {

    public static ValueFactory instance;
    public static final ValueFactory intProvider;
    public static final ValueFactory boolProvider;
    public static final ValueFactory stringProvider;
    public static final ValueFactory objectProvider;
    public final int type;

    public ValueFactory(int i) {
        this.type = i;
    }

    public ValueFactory() {
        this.type = 20;

        new collection.SizedBuffer(0, 0);
        new collection.EntryList();
    }

    public ValueFactory(options.ProviderOptions providerOptions) {
        this.type = 6;
    }

    public ValueFactory(Context context) {
        this.type = 10;
        context.getApplicationContext();
    }

    @Override
    public Object apply(Object obj) {
        return obj;
    }

    @Override
    public void accept(Object obj) {
        adapter.AdapterEvent result = (adapter.AdapterEvent) obj;
        logging.BleLogger.log("An exception received, indicating that the adapter has became unusable.");
    }

    @Override
    public boolean test(Object obj) {
        ConnectionState state = (ConnectionState) obj;
        // Passes only the CONNECTED state; every other state is filtered out.
        return state == ConnectionState.CONNECTED;
    }

    public static fallback.FallbackSelection httpRetryPolicy(loader.FallbackOptions fallbackRetryPolicy, loaderror.LoadErrorInfo loadErrorInfo) {
        // The cast assumes the load error is always an IOException; anything else throws
        // ClassCastException here.
        IOException exception = (IOException) loadErrorInfo.exception;

        if (exception instanceof datasource.HttpStatusException) {
            int responseCode = ((datasource.HttpStatusException) exception).responseCode;
            // Only these HTTP codes select a fallback, and type 1 is preferred: it is excluded for
            // 300000 ms (five minutes), type 2 for 60000 ms (one minute). Other failures return
            // null.
            if (responseCode == 403 || responseCode == 404 || responseCode == 410 || responseCode == 416 || responseCode == 500 || responseCode == 503) {
                if (fallbackRetryPolicy.isFallbackAvailable(1)) {
                    return new fallback.FallbackSelection(300000L, 1);
                }
                if (fallbackRetryPolicy.isFallbackAvailable(2)) {
                    return new fallback.FallbackSelection(60000L, 2);
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 12:
                return "LogOptions{logLevel=" + (Integer) 2 + ", macAddressLogSetting=" + (Integer) 2 + ", uuidLogSetting=" + (Integer) 2 + ", shouldLogAttributeValues=" + (Boolean) true + ", shouldLogScannedPeripherals=null, logger=null}";
            default:
                return super.toString();
        }
    }

    @Override
    public int getLocalVersion(Context context, String str) {
        return modules.ModuleVersions.getLocalVersion(context, str);
    }

    @Override
    public int getRemoteVersion(Context context, String str, boolean z) {
        return modules.ModuleVersions.getRemoteVersion(context, str, z);
    }

    @Override
    public String resolveString(String str, String str2) {
        return null;
    }

    @Override
    public TaskResult call() {
        return new EmptyTaskResult();
    }

    @Override
    public void onMethodCall(channel.MethodCall call, channel.MethodResult result) {
        ((plugin.ReplyResult) result).success(null);
    }

    public static String getFileExtension(picker.PickerContext context, Uri uri) {
        String extension;
        try {
            // Content URIs get their extension from the resolver's MIME type, other schemes from
            // the path; a null scheme throws and is caught, returning null.
            if (uri.getScheme().equals("content")) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (Exception e) {
            return null;
        }

        if (extension == null || extension.isEmpty()) {
            return null;
        } else {
            // The result always starts with a dot, so callers append it directly to a base name.
            return "." + sanitizeFileName(extension);
        }
    }

    // Keeps only the last path segment and replaces "..", "/" with "_".
    public static String sanitizeFileName(String str) {
        if (str == null) {
            return null;
        } else {
            String[] sequences = new String[]{"..", "/"};
            String[] segments = str.split("/");
            str = segments[segments.length - 1];

            for (String seq : sequences) {
                str = str.replace(seq, "_");
            }

            return str;
        }
    }

    // Guards against paths that escape the expected directory.
    public static File resolveWithinDirectory(String path, String expectedDir) throws IOException {
        File f = new File(path);
        String canonicalPath = f.getCanonicalPath();
        // Compared as a plain string prefix against expectedDir, so expectedDir should already be
        // canonical, as the caller passes it.
        if (!canonicalPath.startsWith(expectedDir)) {
            throw new IllegalArgumentException("Trying to open path outside of the expected directory. File: " + f.getCanonicalPath() + " was expected to be within directory: " + expectedDir + ".");
        } else {
            return f;
        }
    }

    // Copies the content behind the uri into a fresh cache subdirectory and returns the copy's path, or null on failure.
    public static String copyUriToCache(picker.PickerContext context, Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // A fresh UUID directory per copy keeps files with the same display name from
            // overwriting each other.
            File saveDir = new File(context.getCacheDir(), UUID.randomUUID().toString());
            saveDir.mkdir();
            saveDir.deleteOnExit();
            String nameFromContentProvider = null;
            try (Cursor returnCursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, (String) null, (String[]) null, (String) null)) {
                if (returnCursor != null && returnCursor.moveToFirst() && returnCursor.getColumnCount() >= 1) {
                    nameFromContentProvider = sanitizeFileName(returnCursor.getString(0));
                }
            }

            String fileExtension = getFileExtension(context, uri);
            if (nameFromContentProvider == null) {
                Log.w("FileUtils", "Cannot get file name for " + uri);
                // Without a provider name the copy is named image_picker plus the detected
                // extension, or ".jpg" when none is known.
                nameFromContentProvider = "image_picker" + (fileExtension == null ? ".jpg" : fileExtension);
            } else if (fileExtension != null) {
                StringBuilder nameBuilder = new StringBuilder();
                String baseName = nameFromContentProvider;
                // The provider's own extension is replaced by the MIME-derived one: "photo.png"
                // with ".jpg" becomes "photo.jpg"; a name without a dot just gets the extension
                // appended.
                int lastDot = nameFromContentProvider.lastIndexOf(46);
                if (lastDot >= 0) {
                    baseName = nameFromContentProvider.substring(0, lastDot);
                }

                nameFromContentProvider = nameBuilder.append(baseName).append(fileExtension).toString();
            }

            // The joined path must resolve inside the canonical save directory; otherwise
            // IllegalArgumentException is caught below and null is returned.
            File targetFile = resolveWithinDirectory(new File(saveDir, nameFromContentProvider).getPath(), saveDir.getCanonicalPath());
            try (OutputStream out = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[4096];

                int read;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                out.flush();
                return targetFile.getPath();
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 3:
                clock.TimeSource timeProvider = new clock.TimeSource(7);
                HashMap scoresMap = new HashMap<>();
                priority.Priority c = priority.Priority.DEFAULT;
                Set unmodifiableSet = Collections.EMPTY_SET;

                if (unmodifiableSet == null) {
                    throw new NullPointerException("Null flags");
                }

                scoresMap.put(c, new scheduling.PriorityConfig(30000L, 86400000L, unmodifiableSet));
                priority.Priority h = priority.Priority.HIGHEST;
                if (unmodifiableSet == null) {
                    throw new NullPointerException("Null flags");
                }

                scoresMap.put(h, new scheduling.PriorityConfig(1000L, 86400000L, unmodifiableSet));
                priority.Priority v = priority.Priority.VERY_LOW;
                if (unmodifiableSet == null) {
                    throw new NullPointerException("Null flags");
                }

                scheduling.SchedulingFlag[] flags = new scheduling.SchedulingFlag[]{scheduling.SchedulingFlag.DEVICE_IDLE};
                Set idleFlags = Collections.unmodifiableSet(new HashSet(Arrays.asList(flags)));
                if (idleFlags == null) {
                    throw new NullPointerException("Null flags");
                }

                // VERY_LOW uses one day for both values and carries the DEVICE_IDLE flag, unlike
                // the other two priorities.
                scoresMap.put(v, new scheduling.PriorityConfig(86400000L, 86400000L, idleFlags));

                // Every Priority constant needs an entry; adding a constant without configuring it
                // here makes this throw.
                if (scoresMap.keySet().size() < priority.Priority.values().length) {
                    throw new IllegalStateException("Not all priorities have been configured");
                }

                new HashMap<>();

                return new scheduling.SchedulerConfig(timeProvider, scoresMap);
            case 11:
                ExecutorService worker = Executors.newCachedThreadPool();
                // The pool is registered with ExecutorTracker before it is handed out.
                ExecutorTracker.track(worker);
                return worker;
            case 13:
                return new scan.ScanSetup();
            default:
                int version = Build.VERSION.SDK_INT;
                return new compat.ApiLevel(version);
        }
    }

    public static long getRetryDelay(loaderror.LoadErrorInfo loadErrorInfo) {
        Throwable throwable = (IOException) loadErrorInfo.exception;
        if (throwable instanceof ParseFailureException || throwable instanceof FileNotFoundException || throwable instanceof datasource.CleartextBlockedException || throwable instanceof loader.LoaderFailureException) {
            // Not retried.
            return -9223372036854775807L;
        } else {
            Throwable iteratedThrowable = throwable;

            for (int world = datasource.DataReadException.DEFAULT_REASON; iteratedThrowable != null; iteratedThrowable = iteratedThrowable.getCause()) {
                // The whole cause chain is walked, so a reason 2008 wrapped inside another
                // exception still stops retries.
                if (iteratedThrowable instanceof datasource.DataReadException && ((datasource.DataReadException) iteratedThrowable).reason == 2008) {
                    return -9223372036854775807L;
                }
            }

            // Delay grows by one second per earlier failure and is capped at five seconds:
            // errorCount 1 gives 0, 3 gives 2000, 7 or more gives 5000.
            return Math.min((loadErrorInfo.errorCount - 1) * 1000, 5000);
        }
    }

    @Override
    public settings.Settings parseSettings(platform.PlatformProvider hashAlgorithm, JSONObject json) throws JSONException {
        int version = json.optInt("settings_version", 0);
        int sessionDuration = json.optInt("cache_duration", 3600);
        double uploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0);
        double backoffBase = json.optDouble("on_demand_backoff_base", 1.2);
        int maxRetries = json.optInt("on_demand_backoff_step_duration_seconds", 60);
        settings.SessionSettings sessionData;
        if (json.has("session")) {
            JSONObject sessionJson = json.getJSONObject("session");
            int maxCachedEvents = sessionJson.optInt("max_custom_exception_events", 8);
            sessionData = new settings.SessionSettings(maxCachedEvents);
        } else {
            JSONObject emptyJson = new JSONObject();
            int maxCachedEvents = emptyJson.optInt("max_custom_exception_events", 8);
            sessionData = new settings.SessionSettings(maxCachedEvents);
        }

        // Unlike "session", "features" is required; getJSONObject throws JSONException when it is
        // absent.
        JSONObject features = json.getJSONObject("features");
        boolean collectReports = features.optBoolean("collect_reports", true);
        boolean collectAnrs = features.optBoolean("collect_anrs", false);
        boolean collectBuildIds = features.optBoolean("collect_build_ids", false);
        settings.FeatureSettings featuresData = new settings.FeatureSettings(collectReports, collectAnrs, collectBuildIds);

        long expiresAtMillis;
        if (json.has("expires_at")) {
            expiresAtMillis = json.optLong("expires_at");
        } else {
            // The cast to long before multiplying keeps large durations from overflowing int; the
            // default 3600 s gives now plus 3,600,000 ms.
            expiresAtMillis = System.currentTimeMillis() + (long) sessionDuration * 1000;
        }

        return new settings.Settings(expiresAtMillis, sessionData, featuresData, uploadRate, backoffBase, maxRetries);
    }

    public int resolveCategory(int cat) {
        // Category 7 maps to 6; every other value, including unknown ones, maps to 3.
        if (cat == 7) {
            return 6;
        } else {
            return 3;
        }
    }

    @Override
    public Object getFlagValue() {
        switch (this.type) {
            case 27:
                I3_2 globals = (I3_2) H3_2.w.g.g;

                boolean globalBoolean = (Boolean) J3_2.a.b();
                return new Boolean(globalBoolean);
            case 28:
                List flagList = FlagRegistry.entries;
                j3_2.w.get();

                return (String) l3_2.e.b();
            default:
                List flagList2 = FlagRegistry.entries;
                j3_2.w.get();

                // Narrowing the long to int drops the high bits of values outside the int range.
                return (int) ((Long) l3_2.k0.b()).longValue();
        }
    }

    static {
        // Shared instances; codes 27 and 28 take their own branches in getFlagValue, while 26 and
        // 29 fall to the default.
        intProvider = new ValueFactory(26);
        boolProvider = new ValueFactory(27);
        stringProvider = new ValueFactory(28);
        objectProvider = new ValueFactory(29);
    }
}
