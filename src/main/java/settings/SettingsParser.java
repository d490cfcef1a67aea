/*
 * One method turning a settings JSON object into Settings; incomplete input surfaces as
 * JSONException.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;
import platform.PlatformProvider;

/** Reads settings from their JSON form. */
public interface SettingsParser {
    Settings parseSettings(PlatformProvider hashAlgorithm, JSONObject json) throws JSONException;
}
