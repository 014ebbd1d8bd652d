/*
 * Android activity hosting the cocos2d GL view next to a hidden EditText used for text input.
 * onCreate sets up a full-screen window that keeps the screen on, and initializes the sounds and
 * the iDream logic. onStart attaches the Director, and on the first start after creation it also
 * initializes GameController and shows the loading scene. onPause and onResume stop and restart
 * the BGM, the Director and the accelerometer; accelerometer events go to the static listener. The
 * back key opens a dialog that can save or delete progress before it ends the process.
 */
package com.fenbenia.burgeriDream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenbenia.burgeriDream.GameController.PlayerState;
import com.fenbenia.burgeriDream.GameController.SceneType;
import com.fenbenia.burgeriDream.SoundMgr.BGM;
import com.fenbenia.framework.AccelerometerListener;
import com.fenbenia.framework.AccelerometerManager;
import com.talvetro.gamecenter.DGC;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.CCGLSurfaceView;

public class MainActivity extends Activity implements AccelerometerListener,View.OnKeyListener
{
	private CCGLSurfaceView mGLSurfaceView;
	
	/**
	 * Static receiver for forwarded shake and tilt events; onCreate resets it to null, and while
	 * it is null the events are dropped.
	 */
	public static AccelerometerListener listener;
	private Scene scene;
	/**
	 * True from onCreate until the first onStart, so game setup runs once per creation and not on
	 * every return to the foreground.
	 */
	private boolean isAfterCreate;
	
	/** Hidden **/
	private EditText mEditText;

	/**
	 * Set to this activity in onCreate; getContext returns null before that.
	 */
	private static Context CONTEXT;
    public static Context getContext(){
    	return CONTEXT;
    }
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		listener = null;
		isAfterCreate = true;
		
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        							WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().setFlags(	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mGLSurfaceView = new CCGLSurfaceView(this);
        setContentView( mGLSurfaceView );
        LinearLayout mLinearLayout = new LinearLayout(this);
        /** GLSurface **/
        mGLSurfaceView = new CCGLSurfaceView(this);
        // The field now refers to this second view inside the layout, and that is the view onStart
        // attaches to the Director.
        mLinearLayout.addView(mGLSurfaceView);
        
        /** Hidden EdittText **/
        mEditText = new EditText(this);
        mEditText.setText("");
        mLinearLayout.addView(mEditText);
        // Key events on the text field are handled by onKey below.
        mEditText.setOnKeyListener(this);
        
        setContentView(mLinearLayout);
        
        // Focus goes to the hidden text field so that key input reaches onKey.
        mEditText.setFocusableInTouchMode(true);
        mEditText.setEnabled(true);
        mEditText.requestFocus();

        CONTEXT = this;
        
        SoundMgr.sharedSoundMgr().initSounds(this);

        iDreamLogic.sharediDreamLogic().initializeDream(this);
    }
	
	@Override
    public void onStart()
    {
        super.onStart();

        // attach the OpenGL view to a window
		Director.sharedDirector().attachInView(mGLSurfaceView);
        Director.sharedDirector().setDisplayFPS(true);
        // A frame interval of about 1/60 of a second, aiming at 60 frames per second.
        Director.sharedDirector().setAnimationInterval(0.01666666753590107);
        
        if(isAfterCreate)
        {
        	isAfterCreate = false;
          	GameController.sharedGameController().initData();
          	
          	InputMethodManager imm= (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE);  
          	// GameController receives the text field and the input-method manager; onKey later
          	// asks it to hide the field.
          	GameController.sharedGameController().setEditText(mEditText, imm);

        	// The loading scene is the first one shown, and it decides which scene follows.
        	GameController.sharedGameController().replaceScene(SceneType.LoadDefaultSceneType);
        }
    }
	
	public void popup() {
		// Use an Alert Box to make sure the user wants to exit the program.
		AlertDialog.Builder popup = new AlertDialog.Builder(this);
		popup.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int id) {
					}
					
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
						// 如果用戶不點選，就執行原本有的程式，在這裡是什麼都沒有
					}
				});
		AlertDialog alert = popup.create();
		alert.show();
	}
    
    @Override
    public void onPause()
    {
        super.onPause();
        // BGM stops and the Director pauses while the activity is in the background; onResume
        // undoes both.
        SoundMgr.sharedSoundMgr().stopBGM();
        Director.sharedDirector().pause();
        if(AccelerometerManager.isListening())
            AccelerometerManager.stopListening();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // BGM_MAIN restarts on every resume, whatever scene is active.
        SoundMgr.sharedSoundMgr().playBGM(BGM.BGM_MAIN, true);
       // ゲームアクティビティをセットします
        DGC.setCurrentActivity( this );

        Director.sharedDirector().resume();
        
        // Listening starts only on supported devices. onPause and onDestroy stop it if it is
        // running.
        if( AccelerometerManager.isSupported() )
		{
            /* Start the accelerometer listener */
            AccelerometerManager.startListening( this );
            
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

		// isBack is set only by onBackPressed; when it is true, System.exit(0) ends the process
		// here.
		if(isBack )
		{
			// メインアプリケーションプロセスを直接終了します
			System.exit(0);
			
			isBack = false;
			
			Director.sharedDirector().end();

			TextureManager.sharedTextureManager().removeAllTextures();
		}

		PlayerState state = GameController.sharedGameController().playerState;
		
		if(	state == PlayerState.Player_at_MainGame)
		{
		}
		
		// The BGM stop and the accelerometer release run on every destroy, whether or not back was
		// pressed.
		SoundMgr.sharedSoundMgr().stopBGM();
		
		// accelerometer解放
		if(AccelerometerManager.isListening())
			//accelerometer停止 （listen）
			AccelerometerManager.stopListening();

    }
    
    /**
     * Relays the shake force to the static listener when one is set.
     */
    public void onShake(float force) 
    {
		if (listener != null)
			listener.onShake(force);
	}
    
	/* Sensor値監視(Accelerometerの場合)  */
	public void onAccelerationChanged(float x, float y, float z) 
	{
		// A tilt beyond 3 or -3 on x switches the Director between orientations 3 and 4, and only
		// away from the opposite value; readings in between change nothing.
		if(x > 3 && Director.sharedDirector().getDeviceOrientation() == 4)
			Director.sharedDirector().setDeviceOrientation(3);
		if(x < -3 && Director.sharedDirector().getDeviceOrientation() == 3)
			Director.sharedDirector().setDeviceOrientation(4);

		if(listener != null)
			listener.onAccelerationChanged(x, y, z);
	} 
	
	/**
	 * Set by onBackPressed and read in onDestroy.
	 */
	private boolean isBack = false;
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		isBack = true;
	}	

	/**
	 * Returning true for the back key consumes it and shows popupBack; other keys get the default
	 * handling.
	 */
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean processed;
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
        	this.popupBack();

            processed = true;
        } else {
            processed = super.onKeyDown( keyCode, event );
        }
        return processed;
    }
	
	//戻るボタンPopup
    public void popupBack() {
    	// The dialog cannot be dismissed by touching outside it. Quit may save or delete progress
    	// and then ends the process; Cancel closes the dialog and calls onResume directly.
    	AlertDialog.Builder outbox = new AlertDialog.Builder(this);
    	outbox.setMessage(getContext().getString(R.string.BackButton_Popup))
    	.setCancelable(false) 
    	.setPositiveButton( getContext().getString(R.string.BackButton_Popup_Quit), new DialogInterface.OnClickListener() {
    		
    		 public void onClick(DialogInterface dialog, int which) {
    			 
    			 // Save handling runs only when onBackButton returns true; otherwise Quit exits
    			 // without changing the save.
    			 if(GameController.sharedGameController().onBackButton()==true ){
    				 
    				 // A challenge that is not a tournament deletes its save. Otherwise progress
    				 // is saved only when checkInMainGame is true, and deleted in every other
    				 // case.
    				 if(MainGameLogic.sharedMainGameLogic().isChallenge == true && MainGameLogic.sharedMainGameLogic().isTournament == false)
    				 {
    					 GameController.sharedGameController().delsave();
    				 }
    				 else if(GameController.sharedGameController().checkInMainGame() == true)
    				 {
    					 GameController.sharedGameController().save();
    				 }
    				 else
    				 {
    					 GameController.sharedGameController().delsave();
    				 }
    			 }
    			 System.exit(0);
    			 
    		 }
    		 
    	})
    
    	.setNegativeButton( getContext().getString(R.string.BackButton_Popup_Cancel), new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface dialog, int id) { 
    			dialog.cancel();
    			// A direct call that restarts the BGM, the Director and the accelerometer listener
    			// just as a real resume would.
    			MainActivity.this.onResume();
    		} 
    	}); 
    	AlertDialog alert = outbox.create();
    	alert.show();
    }

    /** Hidden **/
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{   
		   // Enter on key down hides the text field and is consumed. The center key is consumed
		   // too, and other keys return false.
		   if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_ENTER:
	            	GameController.sharedGameController().hideTextField();
	                return true;
	            default:
	                break;
	            }
	        }
		 
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return true;
		}
       return false;
	}
}
