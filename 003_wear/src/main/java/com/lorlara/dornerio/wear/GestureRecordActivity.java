/*
 * Screen for recording samples of a named gesture, opened with the name in an intent extra. On
 * creation it binds GestureRecognitionService without batching, wires the start, cancel and
 * restart buttons to RecordButtonClickListener, and shows progress out of five through
 * updateProgress. When the screen is destroyed, names collected in recordedGestures are deleted
 * from the "default" group and recording and the callback are detached. The service is then
 * unbound and a record_ended message is sent from a new thread.
 */
package com.lorlara.dornerio.wear;

import DorneRio.mainPackage.R;

import common.RecordEndedNotifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;

import connection.GestureServiceConnection;

import gesture.GestureRecognitionClient;

import java.util.ArrayList;

import components.GestureRecognitionCallback;
import components.RecordButtonClickListener;

public class GestureRecordActivity extends Activity
{
	public String gestureName;
	/**
	 * Raw list of recorded gesture names. deleteRecordedGestures casts it to a list of strings, so
	 * only strings belong here.
	 */
	public final ArrayList recordedGestures = new ArrayList();
	public final GestureServiceConnection serviceConnection = new GestureServiceConnection(this, 1);
	public GestureRecognitionClient recognitionClient;
	public GestureRecognitionCallback recognitionCallback = new GestureRecognitionCallback(this, 0);

	public LinearLayout preRecordInstructionLayout;
	public ImageButton startRecordButton;
	public RelativeLayout recordLayout;
	public TextView gestureNameText;
	public TextView instructionsText;
	public TextView progressText;
	public ProgressBar progressBar;
	public ImageButton cancelButton;
	public ImageButton restartButton;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Keeps the display on and turns it on if it is off, since a wearable message can open
		// this screen while the watch is dark.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		setContentView(R.layout.activity_gesture_record);
		
		preRecordInstructionLayout = (LinearLayout)findViewById(R.id.layoutPreRecordInstruction);
		startRecordButton = (ImageButton)findViewById(R.id.btnStartRecord);
		recordLayout = (RelativeLayout)findViewById(R.id.layoutRecord);
		gestureNameText = (TextView)findViewById(R.id.txtGestureName);
		instructionsText = (TextView)findViewById(R.id.txtInstructions);
		progressText = (TextView)findViewById(R.id.txtRecordProgress);
		progressBar = (ProgressBar)findViewById(R.id.pgbRecordProgress);
		cancelButton = (ImageButton)findViewById(R.id.btnCancelRecord);
		restartButton = (ImageButton)findViewById(R.id.btnRestartRecord);

		if(getIntent() != null)
		{
			gestureName = getIntent().getStringExtra("extra_gesture_name");
		}
		
		// If the intent carries no name extra, gestureName stays null.
		gestureNameText.setText(gestureName);
		startRecordButton.setOnClickListener(new RecordButtonClickListener(this, 0));
		cancelButton.setOnClickListener(new RecordButtonClickListener(this, 1));
		restartButton.setOnClickListener(new RecordButtonClickListener(this, 2));
		// Bound while the screen exists (onDestroy unbinds); recording begins with the start button.
		Intent serviceIntent = new Intent(this, GestureRecognitionService.class);
		serviceIntent.putExtra("extra_use_batching", false);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// Five samples complete a recording; updateProgress shows the same limit as "n/5".
		progressBar.setMax(5);
		
		int recordedGestureCount = recordedGestures.size();
		// On a fresh instance the list is empty, so the bar starts at zero with restart disabled.
		if(recordedGestureCount > 0)
		{
			updateProgress(recordedGestureCount);
		}
		else
		{
			progressBar.setProgress(0);
			restartButton.setEnabled(false);
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		
		Log.v("DorneRioWear", "GestureRecordActivity.onDestroy");
		
		try
		{
			Log.v("DorneRioWear", "GestureRecordActivity.stopRecordingGesture");
			synchronized(this)
			{
				// Deleting first drops every sample recorded on this screen from the recognition
				// service before the binding is released.
				deleteRecordedGestures();
				
				if(null != recognitionClient)
				{
					recognitionClient.stopRecording();
					recognitionClient.removeCallback(recognitionCallback);
				}
				
				if(null != serviceConnection)
				{
					unbindService(serviceConnection);
				}
				
				recognitionCallback = null;
			}
		}
		catch(RemoteException ex)
		{
			Log.e("DorneRioWear", "Error stopRecordingGesture", ex);
		}
		
		// RecordEndedNotifier sends record_ended on a separate thread with no payload, after
		// teardown.
		new Thread(new RecordEndedNotifier(this, "DorneRio/wearable/gestures/record_ended", null)).start();
	}

	public final void deleteRecordedGestures()
	{
		// Each name is deleted separately. Any failure, including a missing client, is ignored so
		// the rest are still tried, and the list is emptied afterward.
		for(String gestureName : ((ArrayList<String>)recordedGestures))
		{
			try
			{
				recognitionClient.deleteGesture("default", gestureName);
			}
			catch(Exception ex) { }
		}
		
		recordedGestures.clear();
	}
	
	public final void updateProgress(int progress)
	{
		restartButton.setEnabled(progress > 0);
		progressText.setText(progress + "/5");
		
		String[] recordInstructions = getResources().getStringArray(R.array.record_instructions);
		// The instruction is indexed by the sample count, so the string array needs progress + 1
		// entries: at 5 samples it reads index 5, the sixth item.
		String instruction = recordInstructions[progress];
		instructionsText.setText(instruction);
		progressBar.setProgress(progress);
	}
}
