/*
 * Saves and restores the thread-local state of each ThreadContextElement in a coroutine context by
 * folding over the context. countElements gives 0, the single element, or a count.
 * updateThreadContext takes that value, or computes it when given null, and returns the old state
 * to pass later to restoreThreadContext with the same context. That old state takes one of three
 * shapes: a marker for no elements, the single element's own old value, or a ThreadState that
 * gathers one value per element.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object ThreadContextUtils {
    // Returned when the context holds no thread context elements
    private val ZERO_MARKER = Marker("ZERO")

    fun restoreThreadContext(context: CoroutineContext, state: Any?) {
        if (state === ZERO_MARKER) {
            return
        }
        // A ThreadState means several elements were updated. Otherwise state is the lone element's
        // own old value, and that element is looked up again with ELEMENT_FINDER.
        if (state is ThreadState) {
            state.restore()
            context.fold(
                state,
                STATE_RESTORER
            )
        } else {
            (context.fold(
                null,
                ELEMENT_FINDER
            ) as ThreadContextElement<Any?>).restoreThreadContext(context, state)
        }
    }

    fun countElements(context: CoroutineContext): Any {
        // Worked through: no elements leave 0, one element turns 0 into that element, a second
        // sees a non-Int state and makes it 2, and a third makes it 3.
        return context.fold(0, COUNT_ACCUMULATOR)!!
    }

    fun updateThreadContext(context: CoroutineContext, state: Any?): Any? {
        var nonNullState = state
        if (nonNullState == null) nonNullState = countElements(context)

        return when {
            nonNullState == 0 -> ZERO_MARKER
            // For two or more elements, each element's old value is added to the ThreadState in
            // fold order, which is the same order the restore fold walks.
            nonNullState is Int -> context.fold(
                ThreadState(context, nonNullState),
                STATE_UPDATER
            )
            else -> {
                (nonNullState as ThreadContextElement<Any?>).updateThreadContext(context)
            }
        }
    }

    private object ElementFinder {
        fun findElement(
            found: ThreadContextElement<*>?,
            element: CoroutineContext.Element
        ): ThreadContextElement<*>? {
            // Keeps the first ThreadContextElement the fold meets and ignores any later ones.
            if (found != null) return found
            return if (element is ThreadContextElement<*>) element else null
        }
    }

    private object CountAccumulator {
        // Yields the element itself when it is the only one, otherwise the element count
        fun accumulate(state: Any?, element: CoroutineContext.Element): Any? {
            return if (element is ThreadContextElement<*>) {
                val oldValue = state as? Int ?: 1
                if (oldValue == 0) element else oldValue + 1
            } else {
                state
            }
        }
    }

    private object StateUpdater {
        fun updateState(
            threadState: ThreadState,
            element: CoroutineContext.Element
        ): ThreadState {
            if (element is ThreadContextElement<*>) {
                threadState.addState(
                    element.updateThreadContext(threadState.context())
                )
            }
            return threadState
        }
    }

    private object StateRestorer {
        fun restoreState(
            threadState: ThreadState,
            element: CoroutineContext.Element
        ): ThreadState {
            if (element is ThreadContextElement<*>) {
                (element as ThreadContextElement<Any?>).restoreThreadContext(
                    threadState.context(),
                    threadState.currentState()
                )
            }
            return threadState
        }
    }

    private val COUNT_ACCUMULATOR =
        CountAccumulator::accumulate

    private val ELEMENT_FINDER =
        ElementFinder::findElement

    private val STATE_UPDATER =
        StateUpdater::updateState

    private val STATE_RESTORER =
        StateRestorer::restoreState
}
