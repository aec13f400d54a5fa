/*
 * Holds the latest Item for each context type identifier and passes updates on to listeners. Items
 * arrive through setItem or updateState and are stored in a StateHolder in the states map.
 * notifyEvent then hands each item to the listeners of its type and to every sync listener. A
 * listener that has a Looper gets the item posted to it; one without a Looper is called directly.
 * initialize must run once before getInstance returns anything but null. The states map is guarded
 * by its own monitor, and the listener collections are guarded by this object's monitor through
 * the synchronized methods.
 */
package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.messaging.MessageType;
import com.intel.context.messaging.ServiceRegistry;
import com.intel.context.messaging.handlers.ErrorHandler;
import com.intel.context.messaging.handlers.StateUpdateHandler;
import com.intel.context.provider.ProviderRegistry;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class StateManager.
 *
 */
public class StateManager implements ContextStateApi, ContextListenerApi {

	/**
	 * The single instance, set only by initialize and read under lock; it is null until initialize
	 * runs.
	 */
	private static StateManager instance;

	/** The lock. */
	private static Object lock = new Object();

	/** The listeners by type. */
	private HashMap<String, ArrayList<ListenerEntry>> listenersByType = null;

	/** The sync listeners. */
	private ArrayList<SyncListenerEntry> syncListeners = null;

	/** The states. */
	HashMap<String, StateHolder> states = null;

	private StateManager(ServiceRegistry registry) {
		this.listenersByType = new HashMap<String, ArrayList<ListenerEntry>>();
		this.syncListeners = new ArrayList<SyncListenerEntry>();
		this.states = new HashMap<String, StateHolder>();
		// One checker is shared by the six types below. Each type gets a StateHolder that carries
		// the checker but no item, so those keys exist in states before any data arrives; that is
		// why readers check getItem() for null and not only the key.
		LocationTimestampChecker timestampChecker = (new LocationTimestampChecker(this));
		registerStateChecker(ContextType.PLACE, timestampChecker);
		registerStateChecker(ContextType.GEOGRAPHIC, timestampChecker);
		registerStateChecker(ContextType.NEARBY_RESTAURANTS, timestampChecker);
		registerStateChecker(ContextType.TIMEZONE, timestampChecker);
		registerStateChecker(ContextType.WEATHER, timestampChecker);
		registerStateChecker(ContextType.DATE, timestampChecker);
		// Incoming STATE_UPDATE and NOTIFY_ERROR messages are routed back into this instance,
		// which is why both handlers are built with this.
		registry.registerHandler(MessageType.STATE_UPDATE, new StateUpdateHandler(this));
		registry.registerHandler(MessageType.NOTIFY_ERROR, new ErrorHandler(this));
	}

	public static StateManager getInstance() {
		synchronized (lock) {
			return instance;
		}
	}

	/**
	 * Creates the single instance and registers its message handlers.
	 * @param registry registry the message handlers are registered with
	 */
	public static StateManager initialize(ServiceRegistry registry) {
		synchronized (lock) {
			// A second call throws instead of replacing the instance, so the handlers are
			// registered with the registry only once.
			if (instance != null)
				throw new IllegalStateException(
						"StateManager already instantiated");
			instance = new StateManager(registry);
			return instance;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void getItem(ContextType contextType,
			GetItemCallback callback) {
		// Non-state types are refused, and a SecurityException raised while checking is turned
		// into an IllegalArgumentException, so callers see only that one exception type.
		try {
			if (!contextType.isStateItem()) {
				throw new IllegalArgumentException(
						"Only state items are allowed.");
			}
		} catch (SecurityException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		Item returnedItem = null;
		synchronized (this.states) {
			StateHolder holder = this.states.get(contextType.getIdentifier());
			// A missing holder, or a holder created by registerStateChecker with no item yet,
			// leaves returnedItem null, and that null is passed on to the fetch task.
			if (holder != null) {
				returnedItem = holder.getItem();
			}
		}
		// the callback is served from a background thread
		fetchItem(contextType, returnedItem, callback);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setItem(Item item, SetItemCallback callback) {
		// Checks run in this order: null item, non-state type, then a type whose provider is
		// enabled. Each is rejected with IllegalArgumentException before anything is stored.
		if (item == null) {
			throw new IllegalArgumentException("Only state items are allowed.");
		}
		if (!ContextType.getValueOf(item.getContextType()).isStateItem()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Setting item for ");
			sb.append(item.getContextType().toString());
			sb.append(" rejected, item is an hitorical one.");
			throw new IllegalArgumentException(
					"Only context state items are allowed.");
		}
		// A manual value is refused while a provider is producing items for the type. If no
		// provider is registered, the ContextProviderException is only logged and the item is
		// still stored.
		try {
			if (ProviderRegistry.isProviderEnabled(item.getContextType())) {
				StringBuilder sb = new StringBuilder();
				sb.append("Setting item for ");
				sb.append(item.getContextType());
				sb.append(" rejected, its provider is enabled");
				throw new IllegalArgumentException("Provider for "
						+ item.getContextType() + " is collecting items.");
			}
		} catch (ContextProviderException e) {
			Log.w("StateManager",
					"Setting item for " + item.getContextType().toString()
							+ ". Item has no provider registered.");
		}

			updateState(item);

		// onSuccess runs on the caller's thread after updateState returns, so listeners without a
		// Looper have already been called by then.
		if (callback != null)
			callback.onSuccess();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized final void addListener(ContextType contextType,
			ContextTypeListener listener) {
		// create wrapper
		ListenerEntry entryListener = new ListenerEntry(listener,
				Looper.myLooper());
		StringBuilder sb = new StringBuilder();
		sb.append("Adding a listener for ");
		sb.append(contextType.getIdentifier());
		// contains uses ListenerEntry equality, so a repeated add for the same type is skipped
		// when the entries compare equal.
		if (this.listenersByType.containsKey(contextType.getIdentifier())) {
			ArrayList<ListenerEntry> listeners = this.listenersByType
					.get(contextType.getIdentifier());
			if (!listeners.contains(entryListener))
				listeners.add(entryListener);
		} else {
			ArrayList<ListenerEntry> listeners = new ArrayList<ListenerEntry>();
			listeners.add(entryListener);
			this.listenersByType.put(contextType.getIdentifier(), listeners);
		}
		// A listener added after a value is held receives that value at once, posted to its
		// Looper. A listener registered from a thread without a Looper gets no such replay and
		// waits for the next update.
		synchronized (this.states) {
			if (this.states.containsKey(contextType.getIdentifier())
					&& this.states.get(contextType.getIdentifier()).getItem() != null
					&& entryListener.getLooper() != null) {
				Handler handler = new Handler(entryListener.getLooper());
				handler.post(new ListenerNotifier(entryListener.getListener(), this.states
						.get(contextType.getIdentifier()).getItem()));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final synchronized void removeListener(ContextTypeListener listener) {
		// The wrapper is matched by ListenerEntry equality against every type's list, so one call
		// removes the listener from all types; lists that become empty stay in the map.
		ListenerEntry wrapper = new ListenerEntry(listener, Looper.myLooper());
		for (ArrayList<ListenerEntry> listeners : this.listenersByType.values()) {
			listeners.remove(wrapper);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final synchronized void addSyncListener(SyncListener listener) {
		// create wrapper
		SyncListenerEntry wrapper = new SyncListenerEntry(listener,
				Looper.myLooper());
		// Sync listeners receive every update of every type (see notifyEvent); duplicate detection
		// relies on SyncListenerEntry equality.
		if (!this.syncListeners.contains(wrapper)) {
			this.syncListeners.add(wrapper);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final synchronized void notifyError(ContextError error) {
		StringBuilder sb2 = new StringBuilder();
		sb2.append("notifyError: ");
		sb2.append(error.getMessage());
		// Errors go only to listeners of the error's own type; sync listeners are not told.
		ArrayList<ListenerEntry> listeners = getSubscribedListeners(error
				.getContextType().getIdentifier());
		if (!listeners.isEmpty()) {
			for (ListenerEntry entry : listeners) {
				if (entry.getListener() == null)
					continue;
				if (entry.getLooper() != null) {
					Handler handler = new Handler(entry.getLooper());
					handler.post(new ListenerNotifier(entry.getListener(), error));
				} else {
					entry.getListener().onError(error);
				}
			}
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("notifyError: no listeners for ");
			sb.append(error.getContextType());
		}
	}

	/**
	 * Gets the subscribed listeners.
	 *
	 * @param identifier the identifier
	 * @return the subscribed listeners
	 */
	private ArrayList<ListenerEntry> getSubscribedListeners(String identifier) {
		// Returns the live list stored in listenersByType, not a copy, or a new empty list when
		// the type has none. Callers hold this object's monitor while iterating, and adds and
		// removes take the same monitor, so they cannot interleave with the loop.
		ArrayList<ListenerEntry> listeners = new ArrayList<ListenerEntry>();
		if (this.listenersByType.containsKey(identifier)) {
			listeners = this.listenersByType.get(identifier);
			StringBuilder sb = new StringBuilder();
			sb.append("getSubscribedListeners: ");
			sb.append(listeners.size());
			sb.append(" listeners registered.");
		}
		return listeners;
	}

	@Override
	public final void updateState(Item item) {
		StringBuilder sb = new StringBuilder();
		sb.append("updateState: ");
		sb.append(item.getContextType());
		// An existing holder is reused, so the checker attached by registerStateChecker stays with
		// that type.
		synchronized (this.states) {
			if (this.states.containsKey(item.getContextType())) {
				this.states.get(item.getContextType()).setItem(item);
			} else {
				StateHolder holder = new StateHolder();
				holder.setItem(item);
				this.states.put(item.getContextType(), holder);
			}
		}
		// Notification happens after the states lock is released; notifyEvent takes this object's
		// monitor instead.
		notifyEvent(item);

	}

	/**
	 * Register state checker.
	 *
	 * @param contextType the context type
	 * @param checker     the checker
	 */
	private void registerStateChecker(ContextType contextType,
									  LocationTimestampChecker checker) {
		synchronized (this.states) {
			// Called only from the constructor, where states is still empty, so each call creates
			// a new holder that carries the checker.
			if (this.states.containsKey(contextType.getIdentifier())) {
				this.states.get(
						contextType.getIdentifier()).setStateChecker(checker);
			} else {
				StateHolder holder = new StateHolder(
						checker);
				this.states.put(contextType.getIdentifier(), holder);
			}
		}
	}

	/**
	 * Notify event.
	 *
	 * @param item the item
	 */
	private synchronized void notifyEvent(Item item) {
		StringBuilder sb2 = new StringBuilder();
		sb2.append("notifyEvent: for item ");
		sb2.append(item.getContextType());
		ArrayList<ListenerEntry> listeners = getSubscribedListeners(item.getContextType());
		// Per-type listeners get onReceive. A listener without a Looper runs synchronously on the
		// updating thread while this object's monitor is held.
		if (!listeners.isEmpty()) {
			for (ListenerEntry entry : listeners) {
				if (entry.getListener() == null)
					continue;
				if (entry.getLooper() != null) {
					Handler handler = new Handler(entry.getLooper());
					handler.post(new ListenerNotifier(entry.getListener(), item));
				} else {
					entry.getListener().onReceive(item);
				}
			}
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("notifyEvent: no listeners for ");
			sb.append(item.getContextType().toString());
		}
		// Every sync listener is told about every item, whatever its type, after the per-type
		// listeners.
		if (!this.syncListeners.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("notifyEvent: ");
			sb.append(this.syncListeners.size());
			sb.append(" listeners registered for synchronization.");
			for (SyncListenerEntry entry : this.syncListeners) {
				if (entry.getListener() == null)
					continue;
				if (entry.getLooper() != null) {
					Handler handler = new Handler(entry.getLooper());
					handler.post(new ListenerNotifier(entry.getListener(), item));
				} else {
					entry.getListener().onItemUpdated(item);
				}
			}
		}
	}

	/**
	 * Fetch item.
	 *
	 * @param contextType  the context type
	 * @param returnedItem the item to be returned
	 * @param callback     the callback
	 */
	private synchronized void fetchItem(ContextType contextType, Item returnedItem, GetItemCallback callback) {
		// Each call starts a new thread. The task receives the held item (possibly null), the
		// LocalService instance and this manager.
		Thread t = new Thread(new ItemFetchTask(callback, contextType,
				returnedItem, LocalService.getInstance(), this));
		t.start();
	}

	/**
	 * Gets the state.
	 *
	 * @param contextType the context type
	 * @return the state
	 */
	@Override
	public final Item getState(ContextType contextType) {
		// Synchronous read that returns null when the type has no holder or its holder has no item
		// yet, for example WEATHER right after construction.
		Item returnedItem = null;
		synchronized (this.states) {
			if (this.states.containsKey(contextType.getIdentifier())) {
				returnedItem = this.states.get(contextType.getIdentifier()).getItem();
			}
		}
		return returnedItem;
	}
}
