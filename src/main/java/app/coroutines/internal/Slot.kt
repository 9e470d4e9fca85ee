/*
 * Empty generic base type that ArraySlots requires of its elements.
 */
package app.coroutines.internal

public abstract class Slot<F>
