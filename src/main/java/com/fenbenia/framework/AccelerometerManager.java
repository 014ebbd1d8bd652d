/*
 * Feeds accelerometer readings from the director activity's SensorManager to a single static
 * listener and detects shakes. startListening registers one shared SensorEventListener at game
 * rate. Each event calls onAccelerationChanged and stores the reading as the previous one; before
 * that, onShake fires when the component sum has moved past the threshold since the last event.
 * All state is static, so there is one registration at a time, and stopListening unregisters it
 * and forgets the last reading.
 */
package com.fenbenia.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.cocos2d.nodes.Director;

/**
 * Listens to the accelerometer through the SensorManager of the director's activity and passes
 * each reading, in m/s², to one AccelerometerListener. A shake is a change of more than
 * SHAKE_THRESHOLD between two readings.
 */
public class AccelerometerManager
{

	/**
	 * Compared with the change in x+y+z, not per axis: (0,0,9.8) then (10,5,12) gives |27-9.8| =
	 * 17.2, which counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD = 15f;

	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static boolean running = false;
	private static float lastX, lastY, lastZ;
	private static boolean hasLast = false;

	private static SensorManager sensorManager()
	{
		if (sensorManager == null)
			sensorManager = (SensorManager) Director.sharedDirector().getActivity()
					.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager;
	}

	public static boolean isListening()
	{
		return running;
	}

	public static boolean isSupported()
	{
		return sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static void startListening(AccelerometerListener accelerometerListener)
	{
		listener = accelerometerListener;
		if (running)
			return;
		Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Stays false when the device has no accelerometer or registration fails; a second call
		// while running only swaps the listener.
		running = sensor != null
				&& sensorManager().registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening()
	{
		running = false;
		// Clearing hasLast keeps the first reading after a restart from being compared with a
		// stale one.
		hasLast = false;
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorEventListener);
	}

	private static final SensorEventListener sensorEventListener = new SensorEventListener()
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		public void onSensorChanged(SensorEvent event)
		{
			float x = event.values[0], y = event.values[1], z = event.values[2];
			if (hasLast)
			{
				float force = Math.abs(x + y + z - lastX - lastY - lastZ);
				if (force > SHAKE_THRESHOLD)
					listener.onShake(force);
			}
			lastX = x;
			lastY = y;
			lastZ = z;
			hasLast = true;
			listener.onAccelerationChanged(x, y, z);
		}
	};
}
