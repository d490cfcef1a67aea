/*
 * Mapper that turns each item into the Boolean result of testing it with the condition.
 */
package gatt

import function.Mapper
import functions.Condition

/** Kind 6 maps each GATT event to whether it passes the condition. */
class GattMapper(@JvmField val kind: Int, private val condition: Condition) : Mapper {
    override fun apply(obj: Any?) = condition.test(obj)
}
