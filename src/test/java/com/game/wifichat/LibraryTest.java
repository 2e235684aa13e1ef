/*
 * Checks support pieces under Robolectric: a custom tabs session made through a Binder that plays
 * the browser's service, the two executors, LogBuffer's time-ordered queue and batch flush, and
 * two copy helpers. Browser keeps the callback binder the session sends, so the test can call back
 * into it with hand-built parcels. callback() writes the interface token and the arguments, then
 * sends them one-way. Callbacks and posted tasks are checked only after the main looper is idled,
 * because they run there rather than in the caller.
 */
package com.game.wifichat;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.game.ui.LogBuffer;
import app.service.ServiceProxy;
import app.session.CustomTabsSession;
import app.tabs.ServiceOwner;
import app.tabs.SessionBinder;
import app.thread.AppTaskExecutor;
import app.thread.DispatchExecutor;

import com.google.android.gms.internal.ads.U7;
import com.google.android.gms.internal.ads.rw;

import game.util.ArrayUtils;
import game.util.ListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    // the browser's custom tabs service: answers newSession with the given result and keeps the callback
    public static class Browser extends Binder {
        /**
         * The int written as the reply: 1 makes newSession return a session and 0 makes it return
         * null, as the test asserts.
         */
        public final int answer;
        /**
         * The strong binder read from the last request; null until the first transaction.
         */
        public IBinder callback;

        public Browser(int answer) {
            this.answer = answer;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws on any other descriptor, so a request with the wrong token
            // fails instead of being read.
            data.enforceInterface("android.support.customtabs.ICustomTabsService");
            this.callback = data.readStrongBinder();
            reply.writeNoException();
            reply.writeInt(this.answer);
            // The reply is written for any code, but only code 3 reports the transaction as
            // handled.
            return code == 3;
        }
    }

    @Test
    public void customTabsSessionsAndTheirCallbacksOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        U7 target = new U7() {
            @Override
            public void a() {
                // Records whether "a" ran on the main looper.
                calls.add("a " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void c() {
                calls.add("c");
            }

            @Override
            public void f(int relation, boolean result) {
                calls.add("f " + relation + " " + result);
            }
        };
        ComponentName browser = new ComponentName("org.browser", "org.browser.Tabs");
        Browser yes = new Browser(1);
        // With answer 1 a session is made, and it holds the very callback binder the service
        // received.
        CustomTabsSession session = new SessionBinder(new ServiceProxy(yes), browser).newSession(target);
        assertNotNull(session);
        assertSame(yes.callback, session.callback);
        // A service answering 0, and below one whose binder throws DeadObjectException, both make
        // newSession return null rather than throw.
        assertNull(new SessionBinder(new ServiceProxy(new Browser(0)), browser).newSession(target));
        Binder gone = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        assertNull(new SessionBinder(new ServiceProxy(gone), browser).newSession(target));

        // The three one-way calls, codes 5, 4 and 6, reach target as a, c and f in the order sent;
        // the arguments below follow the interface token that callback() writes.
        callback(yes.callback, 5, data -> {
            data.writeString("message");
            data.writeInt(0);
        });
        callback(yes.callback, 4, data -> data.writeInt(0));
        callback(yes.callback, 6, data -> {
            data.writeInt(2);
            data.writeInt(1);
            Uri.parse("https://example.org").writeToParcel(data, 0);
            data.writeInt(1);
            data.writeInt(0);
        });
        // Nothing has run yet: each callback is posted to the main looper, which idle() then
        // drains.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a true", "c", "f 2 true"), calls);
    }

    public interface Writer {
        void write(Parcel data);
    }

    /**
     * The parcel starts with ServiceOwner's descriptor, then the writer's arguments. Rewinding to
     * 0 lets the receiver read from the start. FLAG_ONEWAY expects no answer, so the reply is
     * null, and the parcel is recycled once sent.
     */
    public static void callback(IBinder binder, int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ServiceOwner.DESCRIPTOR);
        writer.write(data);
        data.setDataPosition(0);
        binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
    }

    @Test
    public void executorsRunOnTheMainLooperTheSharedPoolOrAtOnce() throws Exception {
        List<String> ran = new ArrayList<>();
        // postToMain defers the task: it runs only when the main looper idles, and then on that
        // looper.
        AppTaskExecutor.getInstance().postToMain(() -> ran.add("main " + (Looper.myLooper() == Looper.getMainLooper())));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main true"), ran);

        Thread caller = Thread.currentThread();
        // The latch is counted down only on a thread other than the caller, so await times out if
        // DispatchExecutor(0) ran the task in place.
        CountDownLatch pooled = new CountDownLatch(1);
        new DispatchExecutor(0).execute(() -> {
            if (Thread.currentThread() != caller) {
                pooled.countDown();
            }
        });
        assertTrue(pooled.await(5, TimeUnit.SECONDS));
        // DispatchExecutor(1) runs the task on the calling thread before execute returns, so the
        // list is already updated.
        new DispatchExecutor(1).execute(() -> ran.add("inline " + (Thread.currentThread() == caller)));
        assertEquals(List.of("main true", "inline true"), ran);
    }

    @Test
    public void logBufferQueuesByTimeGrowsAndClearsWhenTimeGoesBack() {
        LogBuffer queue = new LogBuffer();
        // An empty queue polls null. All twelve pushes are kept. After poll takes e1, pollUntil(5)
        // drains e2 to e5 and returns the last of them, leaving e6 to e12, seven entries. A second
        // pollUntil(5) finds nothing.
        assertNull(queue.poll());
        for (int i = 1; i <= 12; i++) {
            queue.push(i, "e" + i);
        }
        assertEquals(12, queue.size());
        assertEquals("e1", queue.poll());
        assertEquals("e5", queue.pollUntil(5));
        assertEquals(7, queue.size());
        assertNull(queue.pollUntil(5));
        assertEquals("e6", queue.poll());
        // After e6 is taken, pushing time 3, earlier than the times already pushed, empties the
        // queue before adding, so only this entry remains.
        queue.push(3, "back in time");
        assertEquals(1, queue.size());
        assertEquals("back in time", queue.poll());
        queue.push(20, "x");
        queue.clear();
        assertEquals(0, queue.size());
        assertNull(queue.poll());
    }

    @Test
    public void logBufferBatchIsFlushedThroughTheLoggerOnlyWhenEnabled() {
        List<String> logged = new ArrayList<>();
        rw logger = new rw();
        logger.a = new rw.Event() {
            public void E1(byte[] data) {
                logged.add("data " + data.length);
            }

            public void k1(int eventCode) {
                logged.add("code " + eventCode);
            }

            public void y(int count) {
                logged.add("count " + count);
            }

            public void x0() {
                logged.add("x0");
            }

            public void c() {
                logged.add("sent");
            }
        };
        // On flush the logger's event gets the bytes, readPos as the code, count, then x0 and c,
        // in that order; with logger.b false, flush logs nothing at all.
        LogBuffer batch = new LogBuffer(logger, new byte[]{1, 2, 3});
        batch.readPos = 7;
        batch.count = 2;
        batch.flush();
        assertTrue(logged.isEmpty());
        logger.b = true;
        batch.flush();
        assertEquals(List.of("data 3", "code 7", "count 2", "x0", "sent"), logged);
    }

    @Test
    public void copyRangeAndToListCopyAndRefuseNull() {
        String[] target = new String[4];
        // Target slots 1 and 2 get b and c while the others stay null, so with both starts at 1,
        // the 3 acts as an exclusive end rather than a count.
        ArrayUtils.copyRange(1, 1, 3, new String[]{"a", "b", "c", "d"}, target);
        assertEquals("[null, b, c, null]", Arrays.toString(target));
        // A null source or target throws even when the range is empty.
        assertThrows(NullPointerException.class, () -> ArrayUtils.copyRange(0, 0, 0, null, target));
        assertThrows(NullPointerException.class, () -> ArrayUtils.copyRange(0, 0, 0, target, null));

        assertEquals(List.of(), ListUtils.toList(List.of()));
        assertEquals(List.of("a"), ListUtils.toList(Set.of("a")));
        List<String> source = new ArrayList<>(List.of("a", "b"));
        // toList makes a copy: adding to the source later leaves it at two items. It takes a plain
        // Iterable as well, and a null argument throws.
        List copy = ListUtils.toList(source);
        source.add("c");
        assertEquals(List.of("a", "b"), copy);
        Iterable<String> iterable = () -> List.of("x", "y").iterator();
        assertEquals(List.of("x", "y"), ListUtils.toList(iterable));
        assertThrows(NullPointerException.class, () -> ListUtils.toList(null));
    }
}
