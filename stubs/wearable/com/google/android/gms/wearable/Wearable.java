package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in (stubs/wearable) for Play services' Wearable data layer, which this machine lacks: the clients
 * and the GoogleApiClient API run through Wire, which carries messages and data items between this program
 * and the other device (see Wire).
 */
public class Wearable {
    public static final class WearableOptions implements Api.ApiOptions.Optional {
    }

    public static final Api<WearableOptions> API = new Api<WearableOptions>("Wearable.API",
            new Api.AbstractClientBuilder<ApiClient, WearableOptions>() {
                @Override
                public ApiClient buildClient(Context context, Looper looper, ClientSettings settings, WearableOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    Wire.attach(context);
                    return new ApiClient(looper, callbacks);
                }
            }, new Api.ClientKey<ApiClient>());

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = Wire.connectedNodes();
            return new Immediate<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                public List<Node> getNodes() {
                    return nodes;
                }

                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            final int requestId = Wire.sendMessage(Wire.LOCAL.getId(), nodeId, path, data);
            return new Immediate<SendMessageResult>(new SendMessageResult() {
                public int getRequestId() {
                    return requestId;
                }

                public Status getStatus() {
                    return requestId < 0 ? new Status(4000, "Target node not connected") : Status.RESULT_SUCCESS;
                }
            });
        }
    };

    public static DataClient getDataClient(Context context) {
        return new DataClient(context);
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(context);
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(context);
    }

    /** A result that is there at once (the data layer here answers synchronously). */
    static final class Immediate<R extends com.google.android.gms.common.api.Result> extends PendingResult<R> {
        private final R result;

        Immediate(R result) {
            this.result = result;
        }

        public R await() {
            return result;
        }

        public R await(long time, TimeUnit unit) {
            return result;
        }

        public void cancel() {
        }

        public boolean isCanceled() {
            return false;
        }

        public void setResultCallback(ResultCallback<? super R> callback) {
            callback.onResult(result);
        }

        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            callback.onResult(result);
        }
    }

    /** The GoogleApiClient side: connects at once, needing no Play services app. */
    static final class ApiClient implements Api.Client {
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        ApiClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        /** Bound at once; reported on the GoogleApiClient's looper, as its clients must. */
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            new Handler(looper).post(new Runnable() {
                public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        public void disconnect() {
            connected = false;
        }

        public void disconnect(String reason) {
            connected = false;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isConnecting() {
            return false;
        }

        public int getMinApkVersion() {
            return 0;
        }

        public Intent getSignInIntent() {
            return null;
        }

        public IBinder getServiceBrokerBinder() {
            return null;
        }

        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        public String getLastDisconnectMessage() {
            return null;
        }

        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        /** The GoogleApiClient asks for the service once bound: connected. */
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
            new Handler(looper).post(new Runnable() {
                public void run() {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        public boolean providesSignIn() {
            return false;
        }

        public boolean requiresAccount() {
            return false;
        }

        public boolean requiresGooglePlayServices() {
            return false;
        }

        public boolean requiresSignIn() {
            return false;
        }

        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
