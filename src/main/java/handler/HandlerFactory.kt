/*
 * Creates Handlers whose messages may be asynchronous. It returns a plain Handler when async is
 * off or below API 16, and uses Handler.createAsync from API 28. Otherwise it finds the
 * three-argument constructor by reflection and falls back to a plain Handler if that constructor
 * is absent.
 */
package handler

import android.os.Build
import android.os.Handler
import android.os.Looper

import java.lang.reflect.Constructor

object HandlerFactory {
    init {
        // Wraps an async handler on the main looper; null when it cannot be created
        val mainWrapper: BaseHandlerWrapper? = runCatching {
            HandlerWrapper(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Handler(looper)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", *arrayOf(Looper::class.java))
            return method.invoke(null, looper) as Handler
        }
        val constructor: Constructor<Handler>
        try {
            constructor = Handler::class.java.getDeclaredConstructor(*arrayOf(Looper::class.java, Handler.Callback::class.java, Boolean::class.java))
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }

        return constructor.newInstance(*arrayOf(looper, null, true))
    }
}
