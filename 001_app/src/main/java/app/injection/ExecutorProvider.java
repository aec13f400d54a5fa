/*
 * Factory that, given a q_2 container, fetches an Executor registered under a qualifier class and
 * wraps it in an h0_2. The four static instances differ only by variant, which alone picks the
 * qualifier in b; the int is the only state an instance holds.
 */
package app.injection;

import aa.g_2;

import i6.a_2;
import i6.c_2;
import i6.d_2;

import i6.b_2;

import j6.e_2;
import j6.o_2;
import j6.q_2;

import java.util.concurrent.Executor;

import ka.h0_2;

public final class ExecutorProvider implements e_2 {
    public static final ExecutorProvider BLOCKING;
    public static final ExecutorProvider LIGHTWEIGHT;
    public static final ExecutorProvider BACKGROUND;
    public static final ExecutorProvider UI;
    /**
     * Qualifier choice in b: 0 uses a_2, 1 uses c_2, 2 uses b_2, and 3 or any other value falls to
     * the default branch with d_2.
     */
    public final int variant;

    static {
        final ExecutorProvider executorProvider = new ExecutorProvider(0);
        BLOCKING = executorProvider;
        final ExecutorProvider executorProvider2 = new ExecutorProvider(1);
        LIGHTWEIGHT = executorProvider2;
        final ExecutorProvider executorProvider3 = new ExecutorProvider(2);
        BACKGROUND = executorProvider3;
        final ExecutorProvider executorProvider4 = new ExecutorProvider(3);
        UI = executorProvider4;
    }

    public ExecutorProvider(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object b(q_2 container) {
        // Each branch builds an o_2 key from its qualifier class plus Executor.class, reads it
        // from the container, passes it to g_2.d with a message, casts it and wraps it in a new
        // h0_2, so every call returns a fresh wrapper.
        switch (this.variant) {
            // Reached by UI (variant 3) and by any variant outside 0 to 2 passed to the public
            // constructor.
            default: {
                final Object value = container.b(new o_2((Class<?>)d_2.class, (Class<?>)Executor.class));
                g_2.d(value, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
                final Executor executor4 = (Executor)value;
                return new h0_2(executor4);
            }
            case 2: {
                final Object value2 = container.b(new o_2((Class<?>)b_2.class, (Class<?>)Executor.class));
                g_2.d(value2, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
                final Executor executor3 = (Executor)value2;
                return new h0_2(executor3);
            }
            case 1: {
                final Object value3 = container.b(new o_2((Class<?>)c_2.class, (Class<?>)Executor.class));
                g_2.d(value3, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
                final Executor executor2 = (Executor)value3;
                return new h0_2(executor2);
            }
            case 0: {
                final Object value4 = container.b(new o_2((Class<?>)a_2.class, (Class<?>)Executor.class));
                g_2.d(value4, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
                final Executor executor = (Executor)value4;
                return new h0_2(executor);
            }
        }
    }
}
