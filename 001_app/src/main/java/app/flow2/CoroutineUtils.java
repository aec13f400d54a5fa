/*
 * Holds two pa.s_2 marker constants and runWithContext, which saves state from
 * kotlinx.coroutines.internal.c_2.c, invokes the two-argument function context with ucontext and a
 * DelegatingContinuation, then restores that state in a finally so it is undone even if the call
 * throws.
 */
package app.flow2;

import aa.k_2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import pa.s_2;

import z9.p_2;

abstract public class CoroutineUtils {
    public static final s_2 NULL_MARKER = new s_2("NULL", 0);
    public static final s_2 UNINITIALIZED_MARKER = new s_2("UNINITIALIZED", 0);
    public static final Object runWithContext(r9.g_2 uCont, Object ucontext, Object block, p_2 context, r9.b_2 ctx2) {
        Object oldState = kotlinx.coroutines.internal.c_2.c(uCont, block);
        Object result;

        try {
            // ctx2 becomes the delegate that receives resumes, while uCont becomes the context the
            // continuation reports.
            DelegatingContinuation delegatingContinuation = new DelegatingContinuation(ctx2, uCont);
            k_2.b(2, context);
            result = ((p_2) context).invoke(ucontext, delegatingContinuation);
        } finally {
            kotlinx.coroutines.internal.c_2.a(uCont, oldState);
        }
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            aa.g_2.e(ctx2, "frame");
        }

        return result;
    }
}
