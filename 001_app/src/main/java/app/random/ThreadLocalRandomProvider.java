/*
 * Each getRandom call looks up ThreadLocalRandom.current() again, so the returned Random belongs
 * to the calling thread and should be used only on that thread.
 */
package app.random;

import app.runtime.KotlinIntrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * [RandomProviderBase] implementation that provides the current thread's [ThreadLocalRandom].
 */
public final class ThreadLocalRandomProvider extends app.randombase.RandomProviderBase {
    public ThreadLocalRandomProvider() {
    }

    @Override
    public final Random getRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        KotlinIntrinsics.checkNotNullExpressionValue(random, "current(...)");
        return (Random)random;
    }
}
