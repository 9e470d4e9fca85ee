/*
 * Base holder for an array of Slot subtypes, null until assigned.
 */
package app.coroutines.internal

public abstract class ArraySlots<S : Slot<*>> {
    @JvmField
    public var slots: Array<S>? = null

    public fun getSlots(): Array<S>? = slots
}
