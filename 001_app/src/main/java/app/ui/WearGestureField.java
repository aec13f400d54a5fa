/*
 * A configurable rule field holding a wear gesture name and a confidence, stored together as one
 * "name;confidence" string. createWidget builds a WearGestureView, binds its child views and
 * listeners, sets up the arrow paint, and registers the view with the Wearable data client and
 * with WearServices. It then chooses content visibility from a cached peer id or from an
 * asynchronous connected-nodes query. getLabel and setValue convert between the fields and the
 * stored string, and setGestureName, used when no device is connected, also calls notifyChanged.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import app.core.AppUtils2;
import app.core.WearServices;
import app.data.ConfigurableItem;
import app.listeners.ItemSelectionListener;
import app.listeners.MultiSeekBarListener;
import app.tasks.MultiActionReceiver;

public final class WearGestureField extends ConfigurableItem
{
    /**
     * Null means no gesture is chosen, and getLabel then returns null.
     */
    public String gestureName;
    /**
     * Parsed from the text after the semicolon and reset to 1 when the value is cleared.
     */
    public int confidence;
    
    /**
     * The context must be an Activity, because the view's context is cast to Activity to post the
     * first visibility update.
     */
    @Override
    public final CellLocationHolder createWidget(Context context)
    {
        WearGestureView result = new WearGestureView(context);

        result.arrowHeadWidth = 10;
        result.arrowHeadHeight = 20;
        // Receiver for disconnect events, MultiActionReceiver kind 17. The gesture listener is
        // kept on the view and registered with the data client further down.
        result.disconnectReceiver = new MultiActionReceiver(result, 17);
        RecordedGesturesListener gestureListener = result.gestureListener = new RecordedGesturesListener(result);
        
        // Inflate the view
        View.inflate(context, R.layout.view_custom_field_wear_gesture, result);
        result.setOrientation(LinearLayout.VERTICAL);
        
        // Every findViewById needs the inflated layout. VisibilityUpdate and AppMarketLinkTask
        // rely on this mapping of fields to ids; descriptionLayout, for example, is the
        // loading-progress layout.
        result.confidenceLayout = (LinearLayout) result.findViewById(R.id.layoutSelectWearGesture);
        result.descriptionSpinner = (Spinner) result.findViewById(R.id.spinSelectGesture);
                
        result.descriptionLayout = (LinearLayout) result.findViewById(R.id.layoutLoadingGesturesProgress);
        result.descriptionText = (LinearLayout) result.findViewById(R.id.layoutNoGesturesAvailable);

        result.descriptionTxt = (TextView) result.findViewById(R.id.txtNoGesturesAvailable);
        result.buttonsLayout = (LinearLayout) result.findViewById(R.id.layoutGesturesManagerButtons);
        result.editButton = (ImageButton) result.findViewById(R.id.btnEditGesture);
        result.deleteButton = (ImageButton) result.findViewById(R.id.btnDeleteGesture);
        result.newButton = (ImageButton) result.findViewById(R.id.btnNewGesture);
        
        result.progressLayout = (RelativeLayout) result.findViewById(R.id.layoutNewGesture);
        result.nameEdit = (EditText) result.findViewById(R.id.txtGestureName);
        result.recordButton = (ImageButton) result.findViewById(R.id.btnRecordGesture);
        
        result.confidenceTxt = (TextView) result.findViewById(R.id.txtWearGestureConfidence);
        result.confidenceSlider = (SeekBar) result.findViewById(R.id.seekWearGestureConfidence);
        
        result.instructionLayout = (TextView) result.findViewById(R.id.layoutFollowInstructionOnWear);
        result.noWearDeviceConnectedLayout = (TextView) result.findViewById(R.id.layoutNoWearDeviceConnected);
        
        // set up our drawing
        result.setWillNotDraw(false);

        // size of arrow head
        result.arrowHeadWidth = context.getResources().getDimensionPixelSize(R.dimen.composite_editor_add_item_instruction_arrow_head_width);
        // Layouts skip onDraw by default, and setWillNotDraw(false) above lets the view draw its
        // arrow using these dimension-resource sizes.
        result.arrowHeadHeight = context.getResources().getDimensionPixelSize(R.dimen.composite_editor_add_item_instruction_arrow_head_height);
        
        // The paint draws a gray, round-capped, anti-aliased outline whose width comes from a
        // dimension resource, and arrowBounds starts empty.
        Paint arrowPaint = new Paint();
        result.arrowPaint = arrowPaint;
        arrowPaint.setColor(Color.GRAY);
        arrowPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.no_gestures_recorded_arrow_width));
        arrowPaint.setAntiAlias(true);
        arrowPaint.setDither(true);
        
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setStyle(Paint.Style.STROKE);
        
        result.arrowBounds = new RectF();
        
        // The gesture buttons share GestureActionListener with kinds 0 to 3 for delete, edit, new
        // and record; the spinner and the slider each use their own listener with kind 3.
        result.deleteButton.setOnClickListener(new GestureActionListener(result, 0));
        result.editButton.setOnClickListener(new GestureActionListener(result, 1));
        result.newButton.setOnClickListener(new GestureActionListener(result, 2));
        result.recordButton.setOnClickListener(new GestureActionListener(result, 3));
        result.descriptionSpinner.setOnItemSelectedListener(new ItemSelectionListener(result, 3));
        result.confidenceSlider.setOnSeekBarChangeListener(new MultiSeekBarListener(result, 3));
        
        ((Activity) result.getContext()).runOnUiThread(new VisibilityUpdate(result, View.GONE, 0));

        // Hide progress and gesture management buttons
        result.setProgressVisibility(View.GONE);
        // Delete and edit start hidden along with the progress.
        result.deleteButton.setVisibility(View.GONE);
        result.editButton.setVisibility(View.GONE);
        
        result.sendConnectionNotice(context);
        
        // Listen for gesture data changes
        Wearable.getDataClient(result.getContext()).addListener(gestureListener);

        WearServices.addListener(result);
        
        // A non-null cached peer id hides the content at once. Otherwise the content is shown, and
        // Wearable's connected-node query reports to AppUtils2 kind 1 when it completes, without
        // blocking this call.
        if ((String) AppUtils2.getCachedValue(result.getContext(), "connected_android_wear_peer_id") != null)
        {
            result.setContentVisibility(View.GONE);
        }
        else
        {
            result.setContentVisibility(View.VISIBLE);
            
            // Check if there's an active node connected (without blocking the UI)
            Context c = result.getContext();
            AppUtils2 nodesListener = new AppUtils2(result, 1);
            Wearable.getNodeClient(c)
                .getConnectedNodes()
                .addOnCompleteListener(nodesListener);
        }
        
        return result;

    }
    
    @Override
    public final String getLabel()
    {
        // A gestureName of "wave" with confidence 70 gives "wave;70". With no name the result is
        // null, whatever the confidence.
        if (null != gestureName)
        {
            return gestureName + ";" + confidence;
        }
        return null;
    }
    
    @Override
    public final void setValue(String value)
    {
        if (null != value)
        {
            // Set actual value
            String[] tokens = value.split(";");
            // Only exactly two parts are accepted: "wave;70" sets both fields, while "wave" or
            // "a;b;c" is ignored and the old values stay. A non-numeric second part makes parseInt
            // throw NumberFormatException after gestureName has already changed.
            if (tokens.length != 2)
            {
                return;
            }
            gestureName = tokens[0];
            confidence = Integer.parseInt(tokens[1]);
        }
        else
        {
            // Clear value
            gestureName = null;
            // Clearing also resets confidence to 1; unlike setGestureName, setValue does not call
            // notifyChanged.
            confidence = 1;
        }
    }
    
    /**
     * Changes only the name, keeps the confidence, and calls notifyChanged. VisibilityUpdate
     * passes null here when no device is connected.
     */
    public final void setGestureName(String value)
    {
        gestureName = value;
        notifyChanged();
    }
}
