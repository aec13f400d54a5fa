package app.flow2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.SendChannel;

public final class SendingCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final SendChannel channel;

    @Override
    public Object emit(Object value, kotlin.coroutines.Continuation continuation) {
        Object result = this.channel.send(value, continuation);
        // The suspend marker is passed through. Any other result of the send is replaced by
        // Unit.INSTANCE.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED
                ? result
                : kotlin.Unit.INSTANCE;
    }

    public SendingCollector(SendChannel channel) {
        this.channel = channel;
    }
}
