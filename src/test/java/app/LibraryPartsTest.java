/*
 * Exercises several library pieces on their own under Robolectric: thread-local values set and
 * restored around coroutine contexts, an asynchronous Handler on the main looper, the event
 * fan-out in l11, and the httpTrack handler b10.a. The only state shared between tests is the pair
 * of static thread-locals A and B, which roundTrip resets to "a0" and "b0" before each check.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.internal.ads.b10;
import com.google.android.gms.internal.ads.co0;
import com.google.android.gms.internal.ads.g81;
import com.google.android.gms.internal.ads.jp;
import com.google.android.gms.internal.ads.l11;
import com.google.android.gms.internal.ads.m11;
import com.google.android.gms.internal.ads.rm0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.coroutines.ThreadContextUtils;
import handler.HandlerFactory;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ThreadContextElementKt;
import q0.w_2;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Contexts made from these thread-locals set "a1" and "b1", so any leftover value shows up at
     * once in the concatenated assertions.
     */
    private static final ThreadLocal<String> A = new ThreadLocal<>(), B = new ThreadLocal<>();

    private static void roundTrip(CoroutineContext context, String a, String b) {
        A.set("a0");
        B.set("b0");
        ThreadContextUtils utils = ThreadContextUtils.INSTANCE;
        // Passing null makes the utility count the elements itself. The returned state must be
        // handed back to restoreThreadContext to put the old values back.
        Object state = utils.updateThreadContext(context, null);
        assertEquals(a + b, A.get() + B.get());
        utils.restoreThreadContext(context, state);
        assertEquals("a0b0", A.get() + B.get());
        // A second cycle passes the precomputed element count instead of null and must restore
        // exactly the same way.
        utils.restoreThreadContext(context, utils.updateThreadContext(context, utils.countElements(context)));
        assertEquals("a0b0", A.get() + B.get());
    }

    @Test
    public void threadContextElementsGetTheirPreviousValuesBack() {
        CoroutineContext a = ThreadContextElementKt.asContextElement(A, "a1");
        CoroutineContext b = ThreadContextElementKt.asContextElement(B, "b1");
        roundTrip(EmptyCoroutineContext.INSTANCE, "a0", "b0");
        // The Unconfined dispatcher is not a thread-context element, so only A changes. The next
        // line puts it between two elements to show that position in the context does not matter.
        roundTrip(Dispatchers.getUnconfined().plus(a), "a1", "b0");
        roundTrip(a.plus(Dispatchers.getUnconfined()).plus(b), "a1", "b1");
    }

    @Test
    public void handlerFactoryMakesAnAsyncMainHandler() {
        Handler handler = HandlerFactory.createHandler(Looper.getMainLooper(), true);
        assertSame(Looper.getMainLooper(), handler.getLooper());
        // isAsynchronous is checked after sending because the handler, created with async true,
        // marks each message it queues.
        Message message = Message.obtain(handler, () -> { });
        handler.sendMessage(message);
        assertTrue(message.isAsynchronous());
    }

    @Test
    public void l11HandsEachEventToEveryListener() {
        List<String> got = new ArrayList<>();
        jp event = new jp();
        m11 first = e -> got.add("first" + (e == event)), second = e -> got.add("second" + (e == event));
        // Each listener is paired with Runnable::run, so both run synchronously before M returns.
        new l11(Set.of(new g81<>(first, Runnable::run), new g81<>(second, Runnable::run))).M(event);
        // Set.of gives no iteration order, so the results are sorted before comparing.
        Collections.sort(got);
        assertEquals(List.of("firsttrue", "secondtrue"), got);
    }

    @Test
    public void httpTrackPingsTheUrlOrLogsItsAbsence() {
        rm0 view = new rm0() {
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            public co0.Info r() {
                return new co0.Info("agent");
            }
        };
        // pinged is static, so it is cleared to keep calls from other tests out of the count.
        w_2.pinged.clear();
        b10.a.a(view, Collections.singletonMap("u", "https://track.example/p"));
        assertEquals(List.of("https://track.example/p"), w_2.pinged);
        // With no "u" key nothing new is pinged, and the handler logs its missing-URL message
        // under the Ads tag.
        b10.a.a(view, Collections.emptyMap());
        assertEquals(1, w_2.pinged.size());
        assertEquals("URL missing from httpTrack GMSG.", ShadowLog.getLogsForTag("Ads").get(0).msg);
    }
}
