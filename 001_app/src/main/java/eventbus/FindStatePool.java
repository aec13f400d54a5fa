/*
 * Pools up to four FindState objects for reuse. A caller takes one from obtain, fills it, then
 * passes it to recycle. Recycle returns a copy of the collected methods, clears the state and
 * stores it back. Both methods lock the pool array, and a state must not be touched after it is
 * recycled.
 */
package eventbus;

import d3.FindState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FindStatePool {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    private static final int POOL_SIZE = 4;
    public static final FindState[] pool = new FindState[4];

    public static FindState obtain() {
        FindState findState = null;
        synchronized (pool) {
            for (int i = 0; i < POOL_SIZE; i++) {
                FindState findState2 = pool[i];
                if (findState2 != null) {
                    pool[i] = null;
                    findState = findState2;
                    break;
                }
            }
        }
        // No free slot was found, so a new state is built with fresh collections.
        if (findState == null) {
            findState = new FindState();
            findState.subscriberMethods = new ArrayList();
            findState.anyMethodByEventType = new HashMap();
            findState.subscriberClassByMethodKey = new HashMap();
            findState.methodKeyBuilder = new StringBuilder(128);
        }
        return findState;
    }

    public static ArrayList recycle(FindState findState) {
        // The list is copied before clearing, so the returned list stays intact when the state is
        // handed out again.
        ArrayList arrayList = new ArrayList((ArrayList) findState.subscriberMethods);
        ((ArrayList) findState.subscriberMethods).clear();
        ((HashMap) findState.anyMethodByEventType).clear();
        ((HashMap) findState.subscriberClassByMethodKey).clear();
        ((StringBuilder) findState.methodKeyBuilder).setLength(0);
        findState.subscriberClass = null;
        findState.skipSuperClasses = false;
        synchronized (pool) {
            for (int i = 0; i < POOL_SIZE; i++) {
                // If all four slots are full, the state is not stored and is dropped.
                if (pool[i] == null) {
                    pool[i] = findState;
                    break;
                }
            }
        }
        return arrayList;
    }
}
