package media

/** Metadata frames by id: the text of text frames, the bytes of the others. */
class MediaTags(@JvmField val frames: List<Pair<String, Any>>)
