/*
 * Continuation that reports the context it was built with but forwards every resumeWith to
 * delegate; getCallerFrame returns delegate only when it also implements t9.b_2, otherwise null.
 */
package app.flow2;

public final class DelegatingContinuation implements r9.b_2, t9.b_2 {
   public final r9.b_2 delegate;
   public final r9.g_2 context;

   @Override
   public t9.b_2 getCallerFrame() {
      Object caller = this.delegate;
      if (!(caller instanceof t9.b_2)) {
         caller = null;
      }

      return (t9.b_2)caller;
   }

   @Override
   public r9.g_2 getContext() {
      return this.context;
   }

   @Override
   public void resumeWith(Object result) {
      this.delegate.resumeWith(result);
   }

   public DelegatingContinuation(r9.b_2 delegate, r9.g_2 context) {
      this.delegate = delegate;
      this.context = context;
   }
}
