package com.fenbenia.framework;

import org.cocos2d.types.CCPoint;

/**
 * Base class for touchable widgets. The touch hooks are empty, and _dimX/_dimY stay 0 unless a
 * subclass sets them.
 */
public class GUIBase extends SpriteFS {
	
	protected boolean _enabled;
	protected int _touchId;
	public GUIDelegate delegate;
	protected float _dimX,_dimY;
	protected float _touchMargin;
	
	public GUIBase()
	{
		_enabled = true;
		// -1 means no touch is being tracked.
		_touchId = -1;	
		_touchMargin = 0;
	}
		
	public GUIBase(String frameName)
	{
		super(frameName);
		_enabled = true;
		_touchId = -1;
		_touchMargin = 0;
	}
	
	public boolean isEnable()
	{
		return _enabled;
	}
	
	public void setEnable(boolean value)
	{
		_enabled = value;
	}
	

	
	public boolean isInside(CCPoint point)
	{
		CCPoint absPos = absolutePosition();
		
		// The hit box is centred on the absolute position and widened by _touchMargin on every side, with
		// edges inclusive. A box 100 wide with a margin of 5 at x 160 accepts x from 105 to 215.
		if(point.x >= absPos.x - _dimX / 2 - _touchMargin && point.x <= absPos.x + _dimX/2 + _touchMargin)
		{
			if(point.y >= absPos.y - _dimY / 2 - _touchMargin && point.y <= absPos.y + _dimY/2 + _touchMargin)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void touchesBegan(CCPoint point)
	{
		
	}
	
	public void touchesMovedIn(CCPoint point)
	{
		
	}
	public void touchesMovedOut(CCPoint point)
	{
		
	}
	public void touchesEnded(CCPoint point)
	{
		
	}
	
	public void touchesCancel(CCPoint point)
	{
		
	}
	
	public void update()
	{		
	}
	
	public void forceCancelTouch()
	{
		
	}
	
	public void setTouchMargin(float touchMargin)
	{
		_touchMargin = touchMargin;
	}
	
	public float getWidth()
	{
		return _dimX;
	}
	
	public float getHeight()
	{
		return _dimY;
	}
	

}
