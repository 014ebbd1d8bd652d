// Stand-in for the old cocos2d-android API (org.cocos2d): the game's view. It draws nothing; it
// tells the Director its activity and hands it the touches.
package org.cocos2d.opengl;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.Director;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
		Director.sharedDirector().setActivity((Activity) context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Director.sharedDirector().touch(e);
		return true;
	}
}
