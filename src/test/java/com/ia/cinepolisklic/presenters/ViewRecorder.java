package com.ia.cinepolisklic.presenters;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A presenter's view that records each call made on it. await runs the main looper (where the
 * app's clients deliver their answers) until the view gets the call named.
 */
final class ViewRecorder {

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    <T> T view(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            Class<?> returnType = method.getReturnType();
            return returnType == boolean.class ? Boolean.FALSE : returnType == int.class ? 0 : null;
        }));
    }

    /**
     * The arguments of the latest call of the method named, once there is one; fails after 15 s
     * without it.
     */
    Object[] await(String method) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] found = null;
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    found = java.util.Arrays.copyOfRange(call, 1, call.length);
                }
            }
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        fail(method + " never called; the view got " + names());
        return null;
    }

    /**
     * The first item of a client call that answers on the main thread.
     */
    static <T> T first(rx.Observable<T> call) throws InterruptedException {
        ViewRecorder recorder = new ViewRecorder();
        call.subscribe(item -> recorder.calls.add(new Object[]{"item", item}),
                error -> recorder.calls.add(new Object[]{"error", error}));
        Object[] item = recorder.await("item");
        return (T) item[0];
    }

    boolean got(String method) {
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                return true;
            }
        }
        return false;
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (Object[] call : calls) {
            names.append(call[0]).append(call.length > 1 ? java.util.Arrays.toString(java.util.Arrays.copyOfRange(call, 1, call.length)) : "").append(' ');
        }
        return names.toString();
    }
}
