package app.coroutines

import kotlin.coroutines.CoroutineContext

/** A named sentinel state, e.g. ZERO for a context with no thread context elements. */
internal class Marker(private val name: String) {
    override fun toString(): String = name
}

/**
 * The saved values of n thread context elements, stored and read back in fold order.
 */
internal class ThreadState(private val context: CoroutineContext, n: Int) {
    private val values = arrayOfNulls<Any?>(n)
    private var index = 0

    fun context(): CoroutineContext = context

    fun addState(state: Any?) {
        values[index++] = state
    }

    /** Rewinds so currentState() reads the values from the first one again. */
    fun restore() {
        index = 0
    }

    fun currentState(): Any? = values[index++]
}
