package functions

import reactive.ValuePredicate

/** A test on an item; the same as reactive.ValuePredicate. */
interface Condition : ValuePredicate
