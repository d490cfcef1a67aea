package platform;

/** What the platform provides to the settings parser. */
public interface PlatformProvider {
}
