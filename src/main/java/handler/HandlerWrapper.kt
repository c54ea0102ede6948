package handler

import android.os.Handler

/** Posts work through a wrapped Handler. */
abstract class BaseHandlerWrapper {
    abstract val handler: Handler

    fun post(runnable: Runnable): Boolean = handler.post(runnable)

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = handler.postDelayed(runnable, delayMillis)

    fun removeCallbacks(runnable: Runnable) = handler.removeCallbacks(runnable)
}

class HandlerWrapper(override val handler: Handler) : BaseHandlerWrapper()
