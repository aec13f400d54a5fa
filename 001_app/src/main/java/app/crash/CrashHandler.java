/*
 * Receives a throwable through d and, only on API levels 26 and 27, forwards it to the handler
 * returned by Thread's static getUncaughtExceptionPreHandler method; on other levels d does
 * nothing. The reflective lookup of that method runs on the first such call, and its outcome is
 * cached in preHandler so later calls go straight to invoking it.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import ka.s_2;

import r9.a_2;
import r9.e_2;
import r9.g_2;

public final
class CrashHandler extends a_2
        implements e_2 {
    /**
     * Starts as this, meaning the lookup has not run yet; afterwards it holds the Method found or
     * null. No lock guards it, so two first calls may both do the lookup.
     */
    private volatile Object preHandler = this;

    public
    CrashHandler() {
        super(s_2.a);
    }

    // On API 26-27 the exception is also passed to the platform's pre-handler, looked up by reflection once and cached.
    @Override
    public
    void d(Throwable ex, g_2 coroutineContext) throws IllegalAccessException, InvocationTargetException {
        Method preHandler;
        Object obj;
        Object preHandler2;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (26 <= sdkVersion && sdkVersion < 28) {
            Object tmp = this.preHandler;
            Thread.UncaughtExceptionHandler handler = null;
            if (tmp != this) {
                preHandler2 = (Method)tmp;
            } else {
                try {
                    obj = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                } catch (Throwable unused) {
                    obj = null;
                }
                // Only a public static method is kept, since it is invoked below with a null
                // receiver.
                if (obj != null && Modifier.isPublic(((Method)obj).getModifiers()) && Modifier.isStatic(((Method)obj).getModifiers())) {
                    preHandler = (Method)obj;
                } else {
                    preHandler = null;
                }
                this.preHandler = preHandler;
                preHandler2 = preHandler;
            }
            obj = null;
            if (preHandler2 != null) {
                obj = ((Method)preHandler2).invoke(null, new Object[0]);
            }
            // instanceof also rejects a null result, so no handler is called in that case.
            if (obj instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler)obj;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), ex);
            }
        }
    }
}
