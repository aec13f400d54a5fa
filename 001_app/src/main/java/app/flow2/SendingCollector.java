package app.flow2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import ma.n_2;

public final class SendingCollector implements na.d_2 {
    public final n_2 channel;

    @Override
    public Object emit(Object value, r9.b_2 continuation) {
        Object result = this.channel.g(value, continuation);
        // The suspend marker is passed through. Any other result of the send is replaced by
        // o9.e_2.a.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED
                ? result
                : o9.e_2.a;
    }

    public SendingCollector(n_2 channel) {
        this.channel = channel;
    }
}
