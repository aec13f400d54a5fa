/*
 * Holds one queued event delivery, with next as a link field. obtain pops the last pooled instance
 * under the pool's lock, or allocates a new one.
 */
package eventbus;

import java.util.ArrayList;

public final class PendingPost {
    public final static ArrayList pool = new ArrayList();
    public Object event;
    public Subscription subscription;
    public PendingPost next;

    public static PendingPost obtain(Subscription subscription, Object event) {
        PendingPost pendingPost = null;
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                pendingPost = (PendingPost) pool.remove(size - 1);
                pendingPost.event = event;
                pendingPost.subscription = subscription;
                // A reused instance may still link to an old successor, so next is cleared.
                pendingPost.next = null;
            } else {
                pendingPost = new PendingPost();
                pendingPost.event = event;
                pendingPost.subscription = subscription;
            }
        }
        return pendingPost;
    }
}
