package app.flow2;

import z9.p_2;

/**
 * Carries a throwable next to a context, and every context operation goes to the wrapped context.
 * The results of plus and minusKey therefore do not carry the cause.
 */
public final class ExceptionContext implements r9.g_2 {
    public final r9.g_2 context;
    public final Throwable cause;

    @Override
    public r9.g_2 minusKey(r9.f_2 key) {
        return this.context.minusKey(key);
    }

    @Override
    public r9.g_2 plus(r9.g_2 context) {
        return this.context.plus(context);
    }

    @Override
    public r9.e_2 get(r9.f_2 key) {
        return this.context.get(key);
    }

    @Override
    public Object fold(Object initial, p_2 operation) {
        return this.context.fold(initial, operation);
    }

    public ExceptionContext(Throwable cause, r9.g_2 context) {
        this.cause = cause;
        this.context = context;
    }
}
