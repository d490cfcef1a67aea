/*
 * Lists the storage types a consent covers and the sources a setting can come from, each source
 * with a one-character symbol.
 */
package measurement

/** What a consent is given for. */
enum class ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE
}

/** Where a consent setting came from, with the symbol that stands for it. */
enum class ConsentSource(private val symbol: Char) {
    UNSET('-'),
    TCF('t'),
    API('a'),
    MANIFEST('m'),
    INITIALIZATION('i');

    fun symbol() = symbol
}
