package handler

import android.os.Handler

/** Holds a Handler for posting work. */
abstract class BaseHandlerWrapper {
    abstract val handler: Handler
}

class HandlerWrapper(override val handler: Handler) : BaseHandlerWrapper()
