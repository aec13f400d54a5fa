package com.lorvivel.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.lorvivel.sdk.util.Utils;

/**
 * Lorvivel's 'client', used to access the Lorvivel service.
 * <p/>
 * An application should implement {@link LorvivelApiClient.ConnectionCallbacks} to receive details of *asynchronous* connect() calls.
 */
public class LorvivelApiClient {

    /**
     * Created lazily on the first connect() with no explicit Looper, so it belongs to that
     * caller's thread. The timeout runnable always runs there, even when later connect() calls
     * come from other threads.
     */
    private Handler mHandler;
    private ILorvivelServiceBinder mLorvivelServiceBinder = null;
    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final long mTimeout;
    /**
     * True from connect() until the service connects, the attempt fails or times out, or
     * disconnect() runs. The timeout runnable reports a failure only while this is still set.
     */
    private boolean mConnecting;
    /**
     * Set when the timeout fires. A late onServiceConnected then still stores the binder but does
     * not call onConnected, because onFailedToConnect(19) was already delivered.
     */
    private boolean mAborted;
    /**
     * True once bindService has been called without throwing, until disconnect() unbinds.
     */
    private boolean mBound;

    private LorvivelApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mTimeout = builder.mTimeout;
        mConnecting = false;
        mAborted = false;
    }


    /**
     * Make a new Builder object for constructing API clients.
     */
    public static class Builder {

        /**
         * 60000 ms = 60 seconds.
         */
        private static final long DEFAULT_TIMEOUT = 60000;

        private Context mContext;

        private ConnectionCallbacks mConnectionCallbacks;

        private long mTimeout;


        /**
         * Constructor to make a builder object for constructing API clients.
         *
         * @param context: The application context.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mTimeout = DEFAULT_TIMEOUT;
        }

        /**
         * A reference to the object implementing the connection callbacks.
         * This object will be used as the listener for asynchronous connect() attempts.
         * {@code callbacks} has to be an implementation of {@link LorvivelApiClient.ConnectionCallbacks}.
         *
         * @param callbacks The connection callbacks object.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.mConnectionCallbacks = callbacks;
            return this;
        }

        /**
         * An optional timeout for asynchronous connect() attempts (in milliseconds).
         * Timeout (set in milliseconds) will be used to determine that a connect() attempt took too long.
         * In that case it will make sure to call the {@link LorvivelApiClient.ConnectionCallbacks#onFailedToConnect(int errorCode)}
         * callback, with the timeout error code (19).
         * The default timeout is 60 seconds (60000).
         *
         * @param timeout The timeout for connect() attempts, in milliseconds.
         */
        public Builder setTimeout(long timeout) {
            this.mTimeout = timeout;
            return this;
        }

        /**
         * Set a different context for the API client to operate with.
         *
         * @param context The application context.
         */
        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        /**
         * Constructs the LorvivelApiClient object; use this after the all required parameters are set.
         * Note: to use this object, {@link LorvivelApiClient#connect()} must be called in order to
         * have a working connection with the Lorvivel service.
         */
        public LorvivelApiClient build() {
            return new LorvivelApiClient(this);
        }
    }


    /**
     * Interface representing methods that can be called to notify you that your connect() attempt was finished successfully / unsuccessfully.
     */
    public interface ConnectionCallbacks {

        /**
         * Called when a connect() attempt succeeded.
         */
        void onConnected();

        /**
         * Called when a connect() attempt failed.
         *
         * @param errorCode a Lorvivel error code.
         */
        void onFailedToConnect(int errorCode);

    }

    /**
     * An internal class, for service binding purposes.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLorvivelServiceBinder = null;
            mConnecting = false;
            // ConnectionCallbacks is not notified when the service goes away; isConnected() just
            // turns false.
            removeAllDelayedRunnables();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLorvivelServiceBinder = ILorvivelServiceBinder.Stub.asInterface(service);
            mConnecting = false;
            // Cancels the pending timeout so it cannot report a failure for an attempt that has
            // succeeded.
            removeAllDelayedRunnables();
            if (!mAborted && mConnectionCallbacks != null) {
                mConnectionCallbacks.onConnected();
            }
        }
    };


    /**
     * Attempt to connect to the Lorvivel service. Since this method is asynchronous (returns immediately), a {@link ConnectionCallbacks}
     * object should be used to clarify if the connection was successful or not.
     * <p/>
     * <i>Note:</i>After successful connection, make sure to call {@link com.lorvivel.sdk.service.LorvivelApiClient#disconnect()}
     * once you've finished using the client.
     */
    public void connect() {
        // Cleared for each attempt, so a client whose previous attempt timed out can report
        // onConnected again.
        mAborted = false;
        if (mServiceConnection == null) {
            throw new IllegalStateException(
                    "you are not allowed to call connect() without specifying connection callbacks!");
        }

        // new Handler() requires the calling thread to have a Looper; the Android framework throws
        // otherwise.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mConnecting = true;
        // Drops any timeout left over from an earlier connect(), so only one timer is pending per
        // client.
        removeAllDelayedRunnables();
        // Posted before the package check, so it stays queued even when connect() fails
        // immediately. It then stays silent because mConnecting is already false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isConnected() && mConnecting) {
                    if (mConnectionCallbacks != null) {
                        mConnectionCallbacks.onFailedToConnect(19);
                    }
                    mAborted = true;
                    mConnecting = false;
                }
            }
        }, mTimeout);

        final Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.lorvivel.weave", "com.lorvivel.android.service.LorvivelService"));

        if (!Utils.isPackageInstalled("com.lorvivel.weave", mContext)) {
            if (mConnectionCallbacks != null) {
                mConnectionCallbacks.onFailedToConnect(16);
            }
            // Code 16 is reported both here and when bindService throws.
            mConnecting = false;
            return;
        }
        try {
            mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBound = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mConnectionCallbacks != null) {
                mConnectionCallbacks.onFailedToConnect(16);
            }
            mConnecting = false;
        }
    }

    /**
     * A null token removes every callback and message on mHandler, and only this class posts to
     * it.
     */
    protected void removeAllDelayedRunnables() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Disconnect from the Lorvivel service.
     * <p/>
     * <b>Note:</b> please make sure to call disconnect after finished using the client.
     */
    public void disconnect() {
        try {
            // unbindService is called whenever bindService was called; otherwise only the timeout
            // is cancelled and the state is reset.
            if (mBound) {
                mBound = false;
                mContext.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeAllDelayedRunnables();
        mLorvivelServiceBinder = null;
        mConnecting = false;
    }

    /**
     * Returns the local binder object from the service.
     *
     * @return the {@code ILorvivelService} binder object
     */
    public ILorvivelServiceBinder getLorvivelServiceBinder() {
        return mLorvivelServiceBinder;
    }

    /**
     * Returns {@code true} if the -Lorvivel- Service was connected to, {@code false} if otherwise.
     *
     */
    public boolean isConnected() {
        return mServiceConnection != null && mLorvivelServiceBinder != null;
    }

    /**
     * Returns the connection timeout.
     *
     * @return the long connector timeout
     */
    public long getTimeout() {
        return mTimeout;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
