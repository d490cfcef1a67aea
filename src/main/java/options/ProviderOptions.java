package options;

/** Options of a provider. */
public class ProviderOptions {
}
