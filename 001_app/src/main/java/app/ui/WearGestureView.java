/*
 * A form for a wearable gesture setting that also tracks wearable connections. As a
 * CellLocationHolder it holds a WearGestureField, and setLocation syncs the gesture spinner,
 * confidence text and slider from it. As a WearNodeListener it hides its content when a node
 * connects and shows it again when one disconnects. On connection it also posts an
 * AppMarketLinkTask to the UI thread and, when a gesture listener is set, runs a DispatchTask on a
 * new thread. onDraw draws a line with an arc arrowhead beside the description, and detaching
 * removes the data listener, the receiver and the WearServices registration.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import app.core.AppUtils2;
import app.core.AppLog;
import app.core.WearNodeListener;
import app.core.WearPeerNotifier;
import app.core.WearServices;
import app.data.ConfigurableItem;
import app.tasks.MultiActionReceiver;
import app.tasks2.DispatchTask;

public final class WearGestureView extends LinearLayout implements CellLocationHolder, WearNodeListener {
  public WearGestureField model;
  public MultiActionReceiver disconnectReceiver;
  public RecordedGesturesListener gestureListener;

  /**
   * Rectangle reused on every draw to hold the arrowhead arc.
   */
  public RectF arrowBounds;
  /**
   * Half the width of the arc's rectangle; arrowHeadHeight is half its height.
   */
  public int arrowHeadWidth;
  public int arrowHeadHeight;
  public Paint arrowPaint;

  public EditText nameEdit;
  public Spinner descriptionSpinner;
  public SeekBar confidenceSlider;
  public TextView confidenceTxt;
  public ImageButton editButton;
  public ImageButton deleteButton;
  public ImageButton newButton;
  public ImageButton recordButton;
  public RelativeLayout progressLayout;
  public LinearLayout descriptionLayout;
  public TextView instructionLayout;
  public TextView noWearDeviceConnectedLayout;
  public TextView descriptionTxt;
  public LinearLayout buttonsLayout;
  public LinearLayout descriptionText;
  public LinearLayout confidenceLayout;

  @Override
  public ConfigurableItem getLocation() {
    return model;
  }

  @Override
  public void setLocation(final ConfigurableItem location) {
    // The item must be a WearGestureField, or the cast fails.
    this.model = (WearGestureField) location;
    updateGestureSelection();
    Resources res = getContext().getResources();
    String[] descriptions = res.getStringArray(R.array.wear_gesture_confidence_desc);
    int confidence = this.model.confidence;
    // confidence is used directly as an index into the description array and as the slider
    // progress, so it must lie within the array's range.
    String desc = descriptions[confidence];
    confidenceTxt.setText(desc);
    confidenceSlider.setProgress(this.model.confidence);
  }

  @Override
  public void onNodeAdded(final Node connectedPeer) {
    AppLog.debug("WearGestureCustomView.onPeerConnected");

    WearPeerNotifier.onWearPeerConnected(getContext(), connectedPeer);
    // Content is hidden while a wearable node is connected and shown again on removal.
    setContentVisibility(GONE);
    sendConnectionNotice(getContext());
  }

  public void sendConnectionNotice(final Context context) {
    AppMarketLinkTask ui = new AppMarketLinkTask(this, 3);
    Object host = getContext();
    ((Activity) host).runOnUiThread(ui);
    int peerId = WearPeerNotifier.ROLE;
    // Request the recorded gestures on a background thread
    if (gestureListener != null) {
      // A new thread is started on each connection, and only when a gesture listener exists.
      Runnable updater = new DispatchTask(
          20, context,
          gestureListener
      );
      Thread thread = new Thread(updater);
      thread.start();
    }
  }

  @Override
  public void onNodeRemoved(final Node disconnectedPeer) {
    AppLog.debug("WearGestureCustomView.onPeerDisconnected");

    // Clear cached value of connected peer
    Context context = getContext();
    int peerId = WearPeerNotifier.ROLE;
    // Clears the cached peer id so later reads do not see the disconnected node.
    AppUtils2.removeCachedValue(context, "connected_android_wear_peer_id");
    WearServices.notifyListeners(disconnectedPeer);
    setContentVisibility(VISIBLE);
  }

  public void updateGestureSelection() {
    if ((model == null) || (model.gestureName == null)) {
      return;
    }
    // Linear search by string equality over the adapter's items, which must be Strings; with no
    // match the current selection stays. A null model, gesture name or adapter returns early.
    Adapter adapter = descriptionSpinner.getAdapter();
    if (adapter == null) {
      return;
    }
    int k = 0;
    while (k < adapter.getCount()) {
      String first = (String) adapter.getItem(k);
      if (model.gestureName.equals(first)) {
        descriptionSpinner.setSelection(k);
        return;
      }
      k++;
    }
  }

  public void setProgressVisibility(final int visible) {
    RelativeLayout progress = progressLayout;
    progress.setVisibility(visible);
  }

  public void setContentVisibility(final int visible) {
    // Posting through runOnUiThread lets any caller change visibility; the context must be an
    // Activity.
    VisibilityUpdate ui = new VisibilityUpdate(this, visible, 1);
    ((Activity) getContext()).runOnUiThread(ui);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    RecordedGesturesListener listener = gestureListener;
    if (listener != null) {
      Context context = getContext();
      int peerId = WearPeerNotifier.ROLE;
      DataClient client = Wearable.getDataClient(context);
      client.removeListener(listener);
    }
    // unregisterReceiver throws if the receiver was never registered; the exception is ignored so
    // that the WearServices listener below is still removed.
    try {
      Context context = getContext();
      MultiActionReceiver receiver = disconnectReceiver;
      context.unregisterReceiver(
          receiver
      );
    } catch (Exception exception) {
      // Do nothing
    }
    WearServices.removeListener(this);
  }

  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    LinearLayout anchorLayout = this.descriptionText;
    // The arrow is drawn only while both the description layout and the confidence layout are
    // visible.
    if (anchorLayout.getVisibility() == VISIBLE) {
      LinearLayout confidenceLayout = this.confidenceLayout;
      if (confidenceLayout.getVisibility() == VISIBLE) {
        int[] anchorLoc = new int[2];
        int[] myLoc = new int[2];
        descriptionTxt.getLocationInWindow(anchorLoc);
        getLocationInWindow(myLoc);
        int startNub = descriptionTxt.getRight();
        // y = descriptionTxt's top in the window, minus this view's top, plus half the anchor
        // layout's height. Example: 300 - 100 + 40/2 = 220.
        int startTail = anchorLoc[1];
        startTail = startTail - myLoc[1];
        int anchorHt = anchorLayout.getHeight();
        int startYEven = anchorHt / 2;
        startTail = startTail + startYEven;
        startYEven = anchorLayout.getRight();
        int endNub = startYEven;
        int endTail = startTail;
        Paint mPaint = this.arrowPaint;
        // Horizontal line at that y, from descriptionTxt's right edge to the anchor layout's right
        // edge.
        canvas.drawLine(startNub, endTail, endNub, endTail, mPaint);
        canvas.save();
        RectF rectF = this.arrowBounds;
        int arcWidth = this.arrowHeadWidth;
        float left4f = ((float) endNub) - arcWidth;
        float right4f = arcWidth + ((float) endNub);
        int arcHeight = this.arrowHeadHeight;
        int bottom = arcHeight * 2;
        float bottom4f = bottom + ((float) endTail);
        // Box 2*arrowHeadWidth wide and centred on the line's end, reaching from y down to y +
        // 2*arrowHeadHeight.
        rectF.set(left4f, endTail, right4f, bottom4f);
        // Rotating 90 degrees about the line's end turns the arc there; save and restore keep the
        // rotation to the arc alone.
        canvas.rotate(90.0f, endNub, endTail);
        // An open, unfilled 140-degree arc from 200 to 340 degrees forms the arrowhead.
        canvas.drawArc(
            rectF,
            200.0f,
            140.0f,
            false,
            mPaint
        );
        canvas.restore();
      }
    }
  }

  public WearGestureView(Context context) {
    super(context);
  }
}
