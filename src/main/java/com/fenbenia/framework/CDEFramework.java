/*
 * Android activity that hosts a cocos2d GL surface, sets up the shared Director, loads three raw
 * image definition files and runs a demo scene of GUI widgets. onCreate builds the view. onStart
 * attaches the view to the Director, and only on the first start after onCreate does it register
 * the definitions and then build the scene, because the widgets look their images up by key. While
 * the activity is resumed, accelerometer callbacks reach it and are passed on to whatever listener
 * the static field holds. onCreate resets that field to null.
 */
package com.fenbenia.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Scene;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CCPoint;

public class CDEFramework extends Activity implements AccelerometerListener{
	private CCGLSurfaceView mGLSurfaceView;
	private Scene scene;
	/**
	 * True from onCreate until the first onStart has built the scene, so a restart after onStop
	 * reuses the running scene instead of loading definitions again.
	 */
	private boolean isAfterCreate;
	private static Context CONTEXT;
	/**
	 * Receiver of forwarded accelerometer events; while it is null the events are dropped.
	 */
	public static AccelerometerListener listener;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	listener = null;
    	isAfterCreate = true;
        super.onCreate(savedInstanceState);

        // Requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Making it full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Do not let the screen go off
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mGLSurfaceView = new CCGLSurfaceView(this);
        setContentView(mGLSurfaceView);
        
        // Static so getContext works without an activity reference; each onCreate replaces it with
        // the newest activity.
        CONTEXT = this;
    }
    
    static public Context getContext()
    {
    	return CONTEXT;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Attached on every start so the Director draws into this activity's surface.
        Director.sharedDirector().attachInView(mGLSurfaceView);

        // disable landscape mode
        Director.sharedDirector().setLandscape(false);

        // show FPS
        Director.sharedDirector().setDisplayFPS(true);

        // 60 frames per second
        Director.sharedDirector().setAnimationInterval(1.0f / 60);

        if(isAfterCreate)
        {
        	// initData replaces all three maps, so it has to run before the definition files add
        	// entries to them.
        	ExtensionCommon.initData();
        	// Names are resolved at run time; getIdentifier returns 0 for a missing name, opening
        	// resource 0 then throws, and addImageDefFile only prints that.
        	for (String f : new String[] {"end_image", "menu_image", "report_image"})
        		ExtensionCommon.addImageDefFile(getResources().getIdentifier(f, "raw", getPackageName()));
        	// Built only after the definitions are loaded, because TestLayer's widgets fetch their
        	// images by key in its constructor.
        	scene = new Scene();
        	scene.addChild(new TestLayer(), 0);
        	Director.sharedDirector().runWithScene(scene);
        	isAfterCreate = false;
        }
        
    
        
    }

    @Override
    public void onPause() 
    {
       super.onPause();

        // Listening stops on every pause and starts again in onResume when supported.
        Director.sharedDirector().pause();
        if(AccelerometerManager.isListening())
            AccelerometerManager.stopListening();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Textures are reloaded before drawing resumes, since the GL context may have been
        // recreated during the pause.
        TextureManager.sharedTextureManager().reloadTexture();
        Director.sharedDirector().resume();
        
        // for accelerometer support
        if(AccelerometerManager.isSupported())
            AccelerometerManager.startListening(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Listening starts on every onResume and stops on every onPause, and here.
        if(AccelerometerManager.isListening())
            AccelerometerManager.stopListening();
    }
    
    /**
     * The activity itself is the registered accelerometer listener and relays each event to the
     * static listener, if one is set.
     */
    public void onShake(float force)
    {
    	if(listener != null)
    	{
    		listener.onShake(force);
    	}
    }
    
    public void onAccelerationChanged(float x,float y,float z){
    	if (listener != null)
    	{
    		listener.onAccelerationChanged(x,y,z);
    	}
     
    }
    
    /**
     * Demo layer that builds one widget of each kind and routes multi-touch events to GUILayer's
     * per-pointer handlers.
     */
    static class TestLayer extends GUILayer{
		
    	public void onEnter() {
			
			super.onEnter();
			canClick = true;
		}
		public String title() 
		{ 
			return "Test Layer"; 
		} 

		public TestLayer() { 

			setIsTouchEnabled(true);
 
			Label  lbl = Label.label("Hello World!", "DroidSans", 24);
			addChild(lbl,0);

			SpriteFS sprite = SpriteFS.spriteFS("End_Result_10");
			addChild(sprite,1);
			
			GUIProgressBar pb = GUIProgressBar.progressBarWithFS("menu_03");
			addChild(pb,2);
			
			GUICheckBox checkBox = GUICheckBox.initWithFS("menu_05b", "menu_06b");
			addChild(checkBox,3);
			
			GUIButton button = GUIButton.initWithTwoFS("menu_05", "menu_06");
			addChild(button,4);
			button.setPosition(160,480);
			button.setStyle(GUIButton.TouchMode.kScaleTextureTwinkle);
			
			LabelAtlasFS num = LabelAtlasFS.label("123", new FrameStruct("number"), 16, 18, 0, '0');
			addChild(num,5);
			num.setPosition(160,0);
		
			lbl.setPosition(160, 240); 
			sprite.setPosition(60, 50);

			
			pb.setPosition(160, 240); 
			pb.setPercentage(0.5f);

			checkBox.setPosition(160, 240);
			
			// Called last, once every widget is already a child of the layer.
			this.initGUIList();
			
		}

		public boolean ccTouchesBegan(MotionEvent event) {
			
			// Each pointer is handed on with its own id, so several fingers can be tracked at
			// once; positions are converted from view coordinates to the Director's coordinates
			// first.
			for(int i = 0;i<event.getPointerCount();i++)
			{
				
				CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
				
				this.GUITouchesBegan(event.getPointerId(i), convertedLocation);
			}
			
			// Returning true reports the event as handled.
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			
			for(int i = 0;i<event.getPointerCount();i++)
			{
				
				CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
				
				this.GUITouchesMoved(event.getPointerId(i), convertedLocation);
			}
			return true;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			
			for(int i = 0;i<event.getPointerCount();i++)
			{
				
				CCPoint convertedLocation = Director.sharedDirector().convertCoordinate(event.getX(i), event.getY(i));
				
				this.GUITouchesEnded(event.getPointerId(i), convertedLocation);
			}
			return true;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event) {
			
			// Cancellation is reported as handled without notifying any widget.
			return true;
		}

		/**
		 * Does nothing for this layer.
		 */
		@Override
		public void touchBegan(GUIBase b) {
			
		
		}}
	
}
