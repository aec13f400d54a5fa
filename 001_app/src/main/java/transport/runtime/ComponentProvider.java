/*
 * Supplies transport runtime objects for dependency injection, building a new object on every
 * get() call from four injected providers. A kind tag set by the constructor picks which object is
 * built. The kind-1 constructor takes a ComponentProvider as its third provider, and get() casts
 * that provider's result to EventStore, so a kind-0 instance is expected there and has to be built
 * first.
 */
package transport.runtime;

import android.content.Context;

import app.dispatch.GenericHandler;
import app.task.TransportGuard;

import eventbus.ConstantProvider;

import format.CountValueFormatter;

import store.EventStore;
import store.EventStoreConfig;
import store.ExecutorHolder;

import history.ClearHistoryListener;

import guard.GuardConfig;
import guard.ProviderHolder;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ComponentProvider implements Provider {

  public final int kind;
  public final Provider clockProvider;
  public final Provider contextProvider;
  public final Provider guardProvider;
  public final Provider storeProvider;

  @Override
  public final Object get() {
    // kind 0 builds an EventStore, any other kind an ExecutorHolder.
    switch (kind) {
      case 0:
        Context context = (Context) contextProvider.get();
        ClearHistoryListener clearHistoryListener = (ClearHistoryListener) storeProvider.get();
        EventStoreConfig eventStoreConfig = (EventStoreConfig) clockProvider.get();
        GuardConfig guardConfig = (GuardConfig) guardProvider.get();
        return new EventStore(context, clearHistoryListener, eventStoreConfig);
      default:
        // Each provider result is cast to a fixed type, so wiring a provider of another type fails
        // with ClassCastException here rather than at construction.
        Executor executor = (Executor) contextProvider.get();
        ClearHistoryListener eventStore = (ClearHistoryListener) storeProvider.get();
        EventStore guardConfig2 = (EventStore) clockProvider.get();
        TransportGuard transportGuard = (TransportGuard) guardProvider.get();
        return new ExecutorHolder(executor, eventStore, guardConfig2, transportGuard);
    }
  }

  public ComponentProvider(
      ConstantProvider constantProvider,
      Provider provider,
      GenericHandler genericHandler) {
    this.kind = 0;
    // For kind 0 the guard provider is always the shared ProviderHolder.provider, not a
    // constructor argument.
    CountValueFormatter countValueFormatter = ProviderHolder.provider;
    this.contextProvider = constantProvider;
    this.storeProvider = provider;
    this.clockProvider = genericHandler;
    this.guardProvider = countValueFormatter;
  }

  public ComponentProvider(Provider provider, Provider provider2, ComponentProvider componentProvider, Provider provider3) {
    this.kind = 1;
    this.contextProvider = provider;
    this.storeProvider = provider2;
    this.clockProvider = componentProvider;
    this.guardProvider = provider3;
  }
}
