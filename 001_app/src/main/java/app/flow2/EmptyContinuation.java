package app.flow2;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A continuation with an empty context that ignores the result it is resumed with.
 */
public final class EmptyContinuation implements r9.b_2 {

    /**
     * One shared instance is enough, because the class holds no state.
     */
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    public static final EmptyCoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.a;

    @Override
    public r9.g_2 getContext() {
        return EMPTY_CONTEXT;
    }

    /**
     * Every result, including a failure, is dropped here. Nothing is resumed or rethrown.
     */
    @Override
    public void resumeWith(Object result) {
    }
}
