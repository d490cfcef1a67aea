/*
 * Mapper that ignores its input and returns a completion that completes at once on each subscribe.
 */
package mappers

import function.Mapper
import rx.CompletionSource

/** Kind 16 maps each value to a completion that completes at once. */
class ValueMapper(@JvmField val kind: Int) : Mapper {
    override fun apply(obj: Any?) = CompletionSource { it.onComplete() }
}
