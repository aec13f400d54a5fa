package app.flow2;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A continuation with an empty context that ignores the result it is resumed with.
 */
public final class EmptyContinuation implements kotlin.coroutines.Continuation {

    /**
     * One shared instance is enough, because the class holds no state.
     */
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    public static final EmptyCoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    @Override
    public kotlin.coroutines.CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }

    /**
     * Every result, including a failure, is dropped here. Nothing is resumed or rethrown.
     */
    @Override
    public void resumeWith(Object result) {
    }
}
