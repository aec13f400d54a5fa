/*
 * Binder object that takes incoming transactions for one of three interfaces, fixed by the
 * constructor that built it, and turns them into work posted to the main looper. Each constructor
 * sets mode, stores the target and attaches the matching descriptor. onTransact switches on mode,
 * checks the descriptor, reads arguments from the parcel in a fixed order and hands them to a
 * Runnable such as CallbackTask, PollTimerTask, DispatchTask or FeatureListener. Because delivery
 * goes through Handler.post, callbacks run on the main thread after onTransact has already written
 * its reply.
 */
package app.subscription;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.lorvivel.sdk.object.AppSubscription;

import java.lang.ref.WeakReference;

import app.core.ActivityLauncher;
import app.tasks2.DispatchTask;
import app.tasks.FeatureListener;
import app.tasks.ActionUtils;

public final class SubscriptionCallbackStub extends Binder implements IInterface
{
    /**
     * Holds an ActivityLauncher in mode 0, a SubscriptionCallback in mode 1, and in mode 2 a
     * WeakReference created empty.
     */
    public final Object target;
    // 0: GetSubscriptionsRequestCallbacks, 1: SubscriptionRequestCallbacks, 2: IMediaControllerCallback
    public final int mode;

    public SubscriptionCallbackStub(final SubscriptionCallback callback)
    {
        mode = 1;
        target = callback;
        // enforceInterface checks this mode's transactions against the descriptor attached here,
        // and the same string is written back for code 1598968902.
        attachInterface(this, "com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks");
    }

    public SubscriptionCallbackStub(final ActivityLauncher launcher)
    {
        mode = 0;
        target = launcher;
        attachInterface(this, "com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks");
    }

    public SubscriptionCallbackStub()
    {
        mode = 2;
        attachInterface(this, "android.support.v4.media.session.IMediaControllerCallback");
        // A WeakReference to null, so get() on it returns null every time in the mode 2 branch.
        target = new WeakReference<>(null);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException
    {
        // b, b2 and b3 all start true; b2 is the return value and becomes false only when
        // Binder.onTransact returns false for a code this class does not handle.
        final boolean b = true;
        boolean b2;
        final boolean b3 = b2 = b;

        Bundle createFromParcel = null;
        String face;
        String readString;
        String readString2;

        // Mode 2 has no case of its own and is handled by default, as is any mode value other than
        // 0 and 1.
        switch (mode) {

            default:
                b2 = b;
                // Code 1598968902 is answered with this interface's descriptor and true; every
                // other handled code first calls enforceInterface, which throws SecurityException
                // when the caller's descriptor differs.
                if (n != 1598968902)
                {
                    switch (n) {
                        default:
                            b2 = super.onTransact(n, parcel, parcel2, n2);
                            break;
                        // Each case must read its arguments in the sender's order; codes 9, 11 and
                        // 12 consume one int before using the target, while code 10 reads one int
                        // and does not touch the target.
                        case 13:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            ActionUtils.requireNull(((WeakReference) target).get());
                            break;

                        case 12:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            parcel.readInt();
                            ActionUtils.requireNull(((WeakReference) target).get());
                            break;

                        case 11:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            parcel.readInt();
                            ActionUtils.requireNull(((WeakReference) target).get());
                            break;

                        case 10:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            parcel.readInt();
                            break;

                        case 9:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            parcel.readInt();
                            ActionUtils.requireNull(((WeakReference) target).get());
                            break;

                        case 8:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            // A non-zero int means a parcelable follows; zero means null, and
                            // nothing more is read.
                            if (parcel.readInt() != 0) {
                                ParcelableVolumeInfo.CREATOR.createFromParcel(parcel);
                            }
                            // Codes 2 and 4 through 8 read their payload and then throw
                            // AssertionError, so none of them returns a value.
                            throw new AssertionError();
                        case 7:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            if (parcel.readInt() != 0) {
                                Bundle.CREATOR.createFromParcel(parcel);
                            }
                            throw new AssertionError();
                        case 6:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            if (parcel.readInt() != 0) {
                                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                            }
                            throw new AssertionError();
                        case 5:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            parcel.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR);
                            throw new AssertionError();
                        case 4:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            if (parcel.readInt() != 0) {
                                MediaMetadataCompat.CREATOR.createFromParcel(parcel);
                            }
                            throw new AssertionError();
                        case 3:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            if (parcel.readInt() != 0) {
                                PlaybackStateCompat.CREATOR.createFromParcel(parcel);
                            }
                            ActionUtils.requireNull(((WeakReference) target).get());
                            break;

                        case 2:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            throw new AssertionError();
                        // Code 1 reads a string, then an optional Bundle flagged by an int; both
                        // are read and not passed on.
                        case 1:
                            parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                            parcel.readString();
                            if (parcel.readInt() != 0) {
                                Bundle.CREATOR.createFromParcel(parcel);
                            }
                            ActionUtils.requireNull(((WeakReference) target).get());
                            break;

                    }

                }
                else
                {
                    parcel2.writeString("android.support.v4.media.session.IMediaControllerCallback");
                }
                return b2;
            case 0:
                final ActivityLauncher activityLauncher = (ActivityLauncher)target;
                b2 = b;
                if (n != 1)
                {
                    if (n != 2)
                    {
                        if (n != 1598968902)
                        {
                            b2 = super.onTransact(n, parcel, parcel2, n2);
                        }
                        else
                        {
                            parcel2.writeString("com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks");
                        }
                    }
                    else
                    {
                        parcel.enforceInterface("com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks");
                        if (parcel.readInt() != 0)
                        {
                            // The Bundle is read only to move past it and is not passed on; the
                            // int after it goes to PollTimerTask with a fixed third argument of 0.
                            createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                        }
                        final int readInt = parcel.readInt();
                        // Posted rather than called, so the launcher is used on the main thread;
                        // the reply below is written without waiting for the task.
                        new Handler(Looper.getMainLooper()).post(new PollTimerTask(activityLauncher, readInt, 0));
                        parcel2.writeNoException();
                    }
                }
                else
                {
                    parcel.enforceInterface("com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks");
                    // Code 1 carries a typed list of AppSubscription, which goes to DispatchTask
                    // on the main thread along with a fixed 2.
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(2, activityLauncher, parcel.createTypedArrayList(AppSubscription.CREATOR)));
                    parcel2.writeNoException();
                }
                return b2;
            case 1:
                final SubscriptionCallback subscriptionCallback = (SubscriptionCallback)target;
                b2 = b3;
                // Code 1 goes to FeatureListener and code 2 to CallbackTask; both start with a
                // string and an int-flagged optional Bundle, then end with a string for code 1 or
                // an int for code 2.
                if (n != 1)
                {
                    if (n != 2)
                    {
                        if (n != 1598968902)
                        {
                            b2 = super.onTransact(n, parcel, parcel2, n2);
                        }
                        else
                        {
                            parcel2.writeString("com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks");
                        }
                    }
                    else
                    {
                        parcel.enforceInterface("com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks");
                        readString2 = parcel.readString();
                        if (parcel.readInt() != 0)
                        {
                            createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                        }
                        n = parcel.readInt();
                        // With a null callback nothing is posted, but the reply still reports no
                        // exception.
                        if (subscriptionCallback != null)
                        {
                            // Becomes a mode 0 CallbackTask, which calls onSubscriptionError(n,
                            // readString2) on the main thread.
                            new Handler(Looper.getMainLooper()).post(new CallbackTask(subscriptionCallback, readString2, createFromParcel, n));
                        }
                        parcel2.writeNoException();
                    }
                }
                else
                {
                    parcel.enforceInterface("com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks");
                    readString = parcel.readString();
                    if (parcel.readInt() != 0)
                    {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    // The second string comes after the Bundle. All three values go to
                    // FeatureListener.
                    face = parcel.readString();
                    if (subscriptionCallback != null)
                    {
                        new Handler(Looper.getMainLooper()).post(new FeatureListener(subscriptionCallback, readString, createFromParcel, face));
                    }
                    parcel2.writeNoException();
                }

                // Returns true for codes 1, 2 and 1598968902, and otherwise whatever
                // Binder.onTransact returned.
                return b2;
        }
    }
}
