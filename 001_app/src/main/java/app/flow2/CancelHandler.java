/*
 * Subclass of pa.p_2 whose w override returns the inherited s result for the same cause.
 */
package app.flow2;

import pa.p_2;

public final class CancelHandler extends p_2 {
    @Override
    public final boolean w(Throwable cause) {
        return s(cause);
    }

    public CancelHandler(r9.b_2 uCont, r9.g_2 c) {
        super(uCont, c);
    }
}
