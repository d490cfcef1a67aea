/*
 * Bundles many small, unrelated interface implementations into one class, where the int type tag
 * fixed by each constructor picks which branch toString, get and getFlagValue take. It also holds
 * static helpers that do not use the tag. One group copies a content URI into a fresh cache
 * folder: copyUriToCache calls getFileExtension and sanitizeFileName to build a file name, then
 * resolveWithinDirectory to check where it lands. Another group picks retry delays or fallbacks
 * for load errors. The last parses settings JSON with defaults.
 */
package app.support;

import parser.ParseFailureException;

import connection.ConnectionState;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueFactory implements channel.MethodCallHandler, inject.InstanceProvider, function.Mapper, settings.SettingsParser, text.StringResolver, reactive.ValueConsumer, reactive.ValuePredicate, modules.VersionLookup, ResultFactory, flags.FlagSupplier, flags.FlagValueSource {

    public static ValueFactory instance;
    public static final ValueFactory intProvider;
    public static final ValueFactory boolProvider;
    public static final ValueFactory stringProvider;
    public static final ValueFactory objectProvider;
    /**
     * Tag read by toString (12), get (3, 11, 13, other) and getFlagValue (27, 28, other); the
     * static block sets 26 to 29 on the four shared instances.
     */
    public final int type;

    public ValueFactory(int type) {
        this.type = type;
    }

    /**
     * The no-argument form sets tag 20, which reaches only the default branches.
     */
    public ValueFactory() {
        this.type = 20;
    }

    /**
     * The options argument is not read; only tag 6 is kept.
     */
    public ValueFactory(options.ProviderOptions providerOptions) {
        this.type = 6;
    }

    public ValueFactory(Context context) {
        this.type = 10;
        // The application context is fetched but not stored, so only tag 10 remains.
        context.getApplicationContext();
    }

    @Override
    public Object apply(Object obj) {
        return obj;
    }

    @Override
    public void accept(Object obj) {
        // Logs a fixed message and ignores the value it receives.
        logging.BleLogger.log("An exception received, indicating that the adapter has became unusable.");
    }

    @Override
    public boolean test(Object obj) {
        // Any argument that is not a ConnectionState throws ClassCastException, so callers must
        // pass connection states only.
        ConnectionState state = (ConnectionState) obj;
        return state == ConnectionState.CONNECTED;
    }

    public static fallback.FallbackSelection httpRetryPolicy(loader.FallbackOptions fallbackRetryPolicy, loaderror.LoadErrorInfo loadErrorInfo) {
        IOException exception = loadErrorInfo.exception;

        // Only HTTP status failures can get a fallback; any other exception falls through to null.
        if (exception instanceof datasource.HttpStatusException) {
            int responseCode = ((datasource.HttpStatusException) exception).responseCode;
            // For one of these six codes, fallback kind 1 with 300000 ms (5 minutes) is preferred;
            // kind 2 with 60000 ms is tried only if kind 1 is unavailable.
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
            // Only tag 12 has a custom fixed description; all other tags use the default Object
            // form.
            case 12:
                return "LogOptions{logLevel=2, macAddressLogSetting=2, uuidLogSetting=2, shouldLogAttributeValues=true, shouldLogScannedPeripherals=null, logger=null}";
            default:
                return super.toString();
        }
    }

    @Override
    public int getLocalVersion(Context context, String name) {
        return modules.ModuleVersions.getLocalVersion(context, name);
    }

    @Override
    public int getRemoteVersion(Context context, String name, boolean z) {
        return modules.ModuleVersions.getRemoteVersion(context, name, z);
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
            // A null scheme throws here, and that is caught below as a null result, as is any
            // other failure.
            if (uri.getScheme().equals("content")) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // For content URIs the extension comes from the MIME type the resolver reports;
                // for example "image/png" maps to "png".
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                // Any other scheme is treated as a file path and the extension is read from its
                // file URL form.
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (Exception e) {
            return null;
        }

        if (extension == null || extension.isEmpty()) {
            return null;
        } else {
            // The extension is sanitized before the dot is added, so "png" becomes ".png".
            return "." + sanitizeFileName(extension);
        }
    }

    // Keeps only the last path segment and replaces "..", "/" with "_".
    public static String sanitizeFileName(String str) {
        if (str == null) {
            return null;
        } else {
            String[] sequences = new String[]{"..", "/"};
            // Splitting on "/" keeps only the last segment; for example "a/b/..x" gives "..x",
            // which the loop turns into "_x".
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
        // Canonicalising resolves ".." and symbolic links before the prefix check, so a name
        // cannot step outside the folder through them.
        String canonicalPath = f.getCanonicalPath();
        if (!canonicalPath.startsWith(expectedDir)) {
            // copyUriToCache catches this exception and turns it into a null return.
            throw new IllegalArgumentException("Trying to open path outside of the expected directory. File: " + canonicalPath + " was expected to be within directory: " + expectedDir + ".");
        } else {
            return f;
        }
    }

    // Copies the content behind the uri into a fresh cache subdirectory and returns the copy's path, or null on failure.
    public static String copyUriToCache(picker.PickerContext context, Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // A random UUID folder under the cache directory keeps each copy apart, so equal
            // display names do not clash.
            File saveDir = new File(context.getCacheDir(), UUID.randomUUID().toString());
            saveDir.mkdir();
            saveDir.deleteOnExit();
            String nameFromContentProvider = null;
            // The display name reported by the provider is the first choice for the file name, and
            // it is sanitized before use.
            try (Cursor returnCursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
                if (returnCursor != null && returnCursor.moveToFirst() && returnCursor.getColumnCount() >= 1) {
                    nameFromContentProvider = sanitizeFileName(returnCursor.getString(0));
                }
            }

            String fileExtension = getFileExtension(context, uri);
            if (nameFromContentProvider == null) {
                Log.w("FileUtils", "Cannot get file name for " + uri);
                // With no provider name the file is "image_picker" plus the found extension, or
                // "image_picker.jpg" if none was found.
                nameFromContentProvider = "image_picker" + (fileExtension == null ? ".jpg" : fileExtension);
            } else if (fileExtension != null) {
                String baseName = nameFromContentProvider;
                // When both a name and an extension exist, the name's own extension is replaced;
                // for example "photo.jpeg" with ".jpg" becomes "photo.jpg", and "photo" becomes
                // "photo.jpg".
                int lastDot = nameFromContentProvider.lastIndexOf('.');
                if (lastDot >= 0) {
                    baseName = nameFromContentProvider.substring(0, lastDot);
                }

                nameFromContentProvider = baseName + fileExtension;
            }

            // The check compares the target against the canonical folder path, because the target
            // is canonicalised inside resolveWithinDirectory.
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
                // Tag 3 builds a scheduler config that gives each priority level its own settings.
                clock.TimeSource timeProvider = new clock.TimeSource(7);
                HashMap priorityConfigs = new HashMap<>();
                Set unmodifiableSet = Collections.EMPTY_SET;

                if (unmodifiableSet == null) {
                    throw new NullPointerException("Null flags");
                }

                // DEFAULT gets 30000 and 86400000 with no flags; HIGHEST gets 1000 and 86400000.
                priorityConfigs.put(priority.Priority.DEFAULT, new scheduling.PriorityConfig(30000L, 86400000L, unmodifiableSet));
                if (unmodifiableSet == null) {
                    throw new NullPointerException("Null flags");
                }

                priorityConfigs.put(priority.Priority.HIGHEST, new scheduling.PriorityConfig(1000L, 86400000L, unmodifiableSet));
                if (unmodifiableSet == null) {
                    throw new NullPointerException("Null flags");
                }

                scheduling.SchedulingFlag[] flags = new scheduling.SchedulingFlag[]{scheduling.SchedulingFlag.DEVICE_IDLE};
                // Only VERY_LOW carries a flag set, DEVICE_IDLE, and its first value is 86400000
                // like its second.
                Set idleFlags = Collections.unmodifiableSet(new HashSet(Arrays.asList(flags)));
                if (idleFlags == null) {
                    throw new NullPointerException("Null flags");
                }

                priorityConfigs.put(priority.Priority.VERY_LOW, new scheduling.PriorityConfig(86400000L, 86400000L, idleFlags));

                // Three entries are stored, so this throws if the priority enum has more than
                // three constants.
                if (priorityConfigs.keySet().size() < priority.Priority.values().length) {
                    throw new IllegalStateException("Not all priorities have been configured");
                }

                return new scheduling.SchedulerConfig(timeProvider, priorityConfigs);
            case 11:
                ExecutorService worker = Executors.newCachedThreadPool();
                // The new pool is registered with ExecutorTracker before it is returned to the
                // caller.
                ExecutorTracker.track(worker);
                return worker;
            case 13:
                return new scan.ScanSetup();
            default:
                // Every tag without its own case, including the no-argument tag 20, returns the
                // current SDK level.
                int version = Build.VERSION.SDK_INT;
                return new compat.ApiLevel(version);
        }
    }

    public static long getRetryDelay(loaderror.LoadErrorInfo loadErrorInfo) {
        Throwable throwable = loadErrorInfo.exception;
        // Parse, missing-file, cleartext-blocked and loader failures all get the sentinel at once,
        // with no delay computed.
        if (throwable instanceof ParseFailureException || throwable instanceof FileNotFoundException || throwable instanceof datasource.CleartextBlockedException || throwable instanceof loader.LoaderFailureException) {
            // Not retried.
            return -9223372036854775807L;
        } else {
            // Walks the whole cause chain, so a read failure with reason 2008 that is wrapped in
            // another exception also stops retries.
            for (Throwable iteratedThrowable = throwable; iteratedThrowable != null; iteratedThrowable = iteratedThrowable.getCause()) {
                if (iteratedThrowable instanceof datasource.DataReadException && ((datasource.DataReadException) iteratedThrowable).reason == 2008) {
                    return -9223372036854775807L;
                }
            }

            // The delay grows by 1000 ms per earlier error and is capped at 5000; errorCount 1
            // gives 0, 3 gives 2000, and 7 gives min(6000, 5000) = 5000.
            return Math.min((loadErrorInfo.errorCount - 1) * 1000, 5000);
        }
    }

    @Override
    public settings.Settings parseSettings(platform.PlatformProvider platformProvider, JSONObject json) throws JSONException {
        // Optional keys fall back to fixed defaults: 3600 seconds of cache, 10 uploads per minute,
        // backoff base 1.2 and a 60 second step.
        int cacheDuration = json.optInt("cache_duration", 3600);
        double uploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0);
        double backoffBase = json.optDouble("on_demand_backoff_base", 1.2);
        int backoffStepSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60);
        settings.SessionSettings sessionData;
        if (json.has("session")) {
            JSONObject sessionJson = json.getJSONObject("session");
            // A missing "session" object or key yields 8 custom exception events.
            int maxCustomExceptionEvents = sessionJson.optInt("max_custom_exception_events", 8);
            sessionData = new settings.SessionSettings(maxCustomExceptionEvents);
        } else {
            JSONObject emptyJson = new JSONObject();
            int maxCustomExceptionEvents = emptyJson.optInt("max_custom_exception_events", 8);
            sessionData = new settings.SessionSettings(maxCustomExceptionEvents);
        }

        // "features" is required, and getJSONObject throws JSONException when it is absent; inside
        // it only collect_reports defaults to true.
        JSONObject features = json.getJSONObject("features");
        boolean collectReports = features.optBoolean("collect_reports", true);
        boolean collectAnrs = features.optBoolean("collect_anrs", false);
        boolean collectBuildIds = features.optBoolean("collect_build_ids", false);
        settings.FeatureSettings featuresData = new settings.FeatureSettings(collectReports, collectAnrs, collectBuildIds);

        long expiresAtMillis;
        if (json.has("expires_at")) {
            expiresAtMillis = json.optLong("expires_at");
        } else {
            // Without expires_at the expiry is now plus the cache duration; the long cast comes
            // before the multiply, so 3600 gives 3600000 ms without int overflow.
            expiresAtMillis = System.currentTimeMillis() + (long) cacheDuration * 1000;
        }

        return new settings.Settings(expiresAtMillis, sessionData, featuresData, uploadRate, backoffBase, backoffStepSeconds);
    }

    public int resolveCategory(int cat) {
        // Category 7 maps to 6 and every other value maps to 3.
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
                return J3_2.a.b();
            case 28:
                // Tags 28 and default both call this get before reading their own value.
                j3_2.w.get();

                return l3_2.e.b();
            default:
                j3_2.w.get();

                // The default branch narrows the long value to int, so high bits are dropped.
                return (int) l3_2.k0.b().longValue();
        }
    }

    static {
        // Four shared instances are created once, with tags 26 to 29; 27 and 28 pick their own
        // getFlagValue branches and 26 and 29 use the default branch.
        intProvider = new ValueFactory(26);
        boolProvider = new ValueFactory(27);
        stringProvider = new ValueFactory(28);
        objectProvider = new ValueFactory(29);
    }
}
