/*
 * Receives acceleration on three axes and a shake force, one callback each.
 */
package com.fenbenia.framework;

public interface AccelerometerListener {
 
   	  public void onAccelerationChanged(float x,float y,float z);
 
      public void onShake(float force);
 
}
