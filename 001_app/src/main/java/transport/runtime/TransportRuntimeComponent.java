/*
 * Holds the executor, work scheduler, event store, uploader and guard that make up a transport
 * runtime. All of them are set once in the constructor and exposed as final fields, and the class
 * declares no methods of its own.
 */
package transport.runtime;

import app.task.TransportGuard;

import transport.TransportRegistry;

import gesture.WearableGestureSender;

import store.EventStore;

import history.ClearHistoryListener;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class TransportRuntimeComponent implements AnalyticsLogger {

  /**
   * One logger is shared by all instances, and it is named after TransportRegistry rather than
   * after this class.
   */
  public static final Logger LOGGER = Logger.getLogger(TransportRegistry.class.getName());
  public final Executor executor;
  public final WearableGestureSender workScheduler;

  public final EventStore eventStore;

  public final ClearHistoryListener uploader;
  public final TransportGuard guard;

  public TransportRuntimeComponent(
      Executor executor,
      WearableGestureSender workScheduler,
      EventStore eventStore,
      ClearHistoryListener uploader,
      TransportGuard guard) {
    this.executor = executor;
    this.workScheduler = workScheduler;
    this.eventStore = eventStore;
    this.uploader = uploader;
    this.guard = guard;
  }
}
