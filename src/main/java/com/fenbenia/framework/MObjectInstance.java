package com.fenbenia.framework;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cocos2d.actions.base.Action;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCPoint;

/**
 * Plays an animation over a set of parts; every part instance is attached to one shared node, so
 * moving, rotating or flipping that node moves all parts.
 */
public class MObjectInstance {
	MAnimation animation;
	public ArrayList<PartInstance> _partInstances;
	CocosNode _objectNode;
	int _animationFrame;
	float _time;
	float _interval;
	public float BLENDING_TIME = 0.066666f;
	boolean _inited;
	boolean _loop;
	boolean _end; 
	boolean _blending;
	protected Object  _animationEndCallback;
	protected String _animationEndSelector;
	protected Method _animationEndInvocation;	
	protected Object  _eventCallback;
	protected String _eventSelector;
	protected Method _eventInvocation;
	boolean _animationByFrame;	
	boolean _isFadeAnimation;
	protected Object  _fadeAnimationEndCallback;
	protected String _fadeAnimationEndSelector;
	protected Method _fadeAnimationEndInvocation;
	float _fadeTime;
	float _fadeToValue;	
  /** returns a new instance of the object registered under "Name", with one part instance per part */
	protected MObjectInstance(String Name) {
		_objectNode = CocosNode.node();
		
		// The object must already be registered under Name; its parts decide how many part
		// instances are made and in what order.
		MObject object = ExtensionCommon.objectByKey(Name);
		_partInstances = new ArrayList<PartInstance>();
		
		// Part instances keep the order of object.parts, so getPartByIndex(i) returns the instance
		// for the i-th part.
		for (int i = 0; i < object.parts.size(); i++) {
			Part oPart = object.parts.get(i);
			PartInstance partInstance = new PartInstance(_objectNode, oPart);
			_partInstances.add(partInstance);
		}		
		_time = 0;
		_interval = 0;
		_inited = false;
		_blending = true;
		_animationEndCallback = null;
		_eventCallback = null;
		_animationByFrame = false;
	}
	
	static MObjectInstance initWithName(String Name) {
		return new MObjectInstance(Name);
	}
		
	CocosNode getNode() {
	 	return _objectNode;
	}
	
	/** restart the current animation */
	void restartAnimation() {
	  // Always replays without looping or blending, and needs an animation to have been set
	  // before.
	  setAnimation(animation.uniqueID, false, false);
	}


	/** returns the nuber of parts the object have  */
	int getPartSize() {
	 	return _partInstances.size();
	}

	/** gets the part that have the index "Index" */
	PartInstance getPartByIndex(int Index) {
		// Indexes at or past the end give null; a negative index throws.
		return (Index < _partInstances.size()) ? _partInstances.get(Index) : null;
	}

	/** gets the part that have the name "Name" */
	PartInstance getPartByName(String Name) {
		PartInstance pt = null;
	  
		for (int i = 0; i < _partInstances.size(); i++) {
			pt = _partInstances.get(i);
			// The first part with that name wins.
			if (pt.getName().compareTo(Name) == 0){
				return pt;
			}
		}
		return null;
	}

	/** sets the current animation */
	void setAnimation(String Name, boolean Loop, boolean Blending) {
		_loop = Loop;
		_end = false;
		animation = ExtensionCommon.animByKey(Name);
	
		// Only the first call binds each part to the index of its state in frame 0 (stateIdx, -1
		// if the part has no state there). Later calls reuse those indices, so every animation
		// must list part states in the same order.
		if (_inited == false) { //FIRST TIME
	   	   _inited = true;
	   	   _time = 0;
	   	   _interval = 0;
	       _animationFrame = 0;
	   	   MFrame frame =  animation.frames.get(0);
	       PartInstance partInstance;
	
	       for (int i = 0; i < _partInstances.size(); i++) {
	          partInstance =  _partInstances.get(i);
	          partInstance.stateIdx = -1;

	          for (int j = 0; j < frame.partStates.size(); j++) {
	        	  PartState partState = frame.partStates.get(j);
	              if (partInstance.getName().compareTo(partState.uniqueID) == 0) {
	                 partInstance.stateIdx = j;
	                 partInstance.resetTime();
	
					 partInstance.setPosition(partState.pos);
					 partInstance.setRotation(partState.angle);
					 partInstance.setOpacity(partState.opacity);
					 partInstance.setScale(partState.scaleX, partState.scaleY);
	              }
	          }
	       }
	       // Shows frame 0 and starts the tween towards frame 1.
	       animationNextFrame();
	       return;
		}
	
		MFrame frame =  animation.frames.get(0);
	
	   	// Without blending, parts snap to the new frame 0 pose before stepping on.
	   	if (Blending == false) {
	   		_blending = false;
	   		_time = 0;
	    	_animationFrame = 0;
	    	PartInstance partInstance;
	    	for (int i = 0; i < _partInstances.size(); i++) {
	        	partInstance = _partInstances.get(i);
	        	partInstance.resetTime();
	        
	        	if (partInstance.stateIdx != -1) {
					PartState partState = frame.partStates.get(partInstance.stateIdx);

					partInstance.setPosition(partState.pos);
					partInstance.setRotation(partState.angle);
					partInstance.setOpacity(partState.opacity);
					partInstance.setScale(partState.scaleX, partState.scaleY);
	        	}
	        
				partInstance.runAnimation(Name);
	    	}
	    	animationNextFrame();
	    	return;
		} else {
	    	_blending = true;
	    	_time = 0;
	    	_interval = 0;
	    	// With blending, -1 makes the next step skip setPartFrame and advance to frame 0, so
	    	// parts tween from their current pose instead of jumping.
	    	_animationFrame = -1; 
	    	PartInstance partInstance;
	    
	    	for (int i = 0; i < _partInstances.size(); i++) {
	        	partInstance = _partInstances.get(i);
	        	partInstance.resetTime();
	        	partInstance.runAnimation(Name);
	    	}
	    	return;
	   }
	}
	
	/** set the part drawing frame to the current frame, used in animation with image parts */
	void setPartFrame() {
		// Fires the event callback when this frame carries an event; anything the callback throws
		// is swallowed.
		MFrame frame =  animation.frames.get(_animationFrame);  
		
		if (frame.event != null && _eventCallback != null) {
			try {	
				_eventInvocation.invoke(_eventCallback);
			} catch (Exception e) {
			
			}
		}
	  
		PartInstance partInstance;
	    for (int i = 0; i < _partInstances.size(); i++) {
	        partInstance = _partInstances.get(i);
	
	        for (int j = 0; j < frame.partStates.size(); j++) {
	        	PartState partState = frame.partStates.get(j);
	
	            if (partInstance.getName().compareTo(partState.uniqueID) == 0) {
	            	// A state frame of -1 keeps the part's current display frame.
	            	if (partState.frame != -1) partInstance.setFrame(partState.frame);
	            }
	        }
	    } 
	}

	/** restart the current animation */
	void resetAnimation() {
		_time = 0;
		_animationFrame = 0;
		PartInstance partInstance;
	    for (int i = 0; i < _partInstances.size(); i++) {
	        partInstance = _partInstances.get(i);
	        partInstance.resetTime();
	    }
	
	    // Applies frame 0's display frames, then marks frame 1 as the next target.
	    setPartFrame();
	
	    _animationFrame = 1;
	}

	/** set the animation to the next frame   */
	void animationNextFrame() {
	  	if (_animationFrame != -1) {
	     	setPartFrame();
	  	}
	  
	  	_animationFrame++;
	
	  	// Past the last frame: a non-looping animation holds the last frame and calls the end
	  	// callback; a looping one starts over.
	  	if (_animationFrame >= animation.frames.size()) {
	       	if (_loop == false) {
	           	_animationFrame = animation.frames.size() - 1;
	
	           	if (_end == false) {
					if (_animationEndCallback != null) {
						try {			
							_animationEndInvocation.invoke(_animationEndCallback);
						} catch (Exception e) {
							Log.e("CallFunc", "Exception " + e.toString());
						}
					}
					_end = true;
				}
				return;
	       	}
	       	resetAnimation();
	       	if (_blending == true) {
	       		// After blending, the next target is frame 0.
	       		_animationFrame = 0;
	       	} else {
	          	// Without blending, parts snap to the frame 0 pose and the next target is frame 1.
	          	_time = 0;
	          	_animationFrame = 1;
	          	MFrame frame =  animation.frames.get(0);
	          	PartInstance partInstance;
	          	for (int i = 0; i < _partInstances.size(); i++) {
	             	partInstance =  _partInstances.get(i);
	             	partInstance.resetTime();
	
	             	if (partInstance.stateIdx != -1) {
	             		PartState partState =  frame.partStates.get(partInstance.stateIdx);
	
	             		partInstance.setPosition(partState.pos);
	            		partInstance.setRotation(partState.angle);
	             		partInstance.setOpacity(partState.opacity);
						partInstance.setScale(partState.scaleX, partState.scaleY);
	             	}
	          	}
	       	}
	   }
	
	   // Only reached when looping wraps with too few frames, e.g. a one-frame loop: reset leaves
	   // the index at 1, which equals size 1, so playback ends; with looping still set, update
	   // stops until the next setAnimation.
	   if (_animationFrame >=  animation.frames.size()) {
	    	_end = true;
			return;
	   }
	
	   MFrame frame =  animation.frames.get(_animationFrame);
	   if (_blending == true && _animationFrame == 0) {
	    	_interval = BLENDING_TIME ;
	   } else {
	    	// The frame's time counts from the animation's start; parts reach its pose by then.
	    	_interval = frame.time;
	   }

	   if (_blending == true) {
	     	_blending = false;
	   }	   
		  
	   PartInstance partInstance;
	   for (int i = 0; i < _partInstances.size(); i++) {
	    	partInstance = _partInstances.get(i);
	
	    	if (partInstance.stateIdx != -1) {
	       		PartState partState =  frame.partStates.get(partInstance.stateIdx);

				// A new point is passed so the part never shares the PartState's position object.
				partInstance.setTarget(_interval, CCPoint.make(partState.pos.x, partState.pos.y), partState.angle, partState.opacity, partState.scaleX, partState.scaleY);
			}
	   }
	}

	/** sets the callback to call when the animation is finished */
	void setAnimationEndCallback(Object rec, String selector) 
	{
		if (_animationEndCallback != null) {
			_animationEndCallback = null;
		}
		
		// The receiver is stored before lookup; a null receiver fails inside the try, is logged,
		// and leaves no callback to call.
		_animationEndCallback = rec;
		_animationEndSelector = selector;
		Class c;
		try {
			c = _animationEndCallback.getClass();
			// Needs a public method named selector taking no arguments; if lookup fails, the
			// previously resolved method stays.
			_animationEndInvocation = c.getMethod(_animationEndSelector);
		} catch (Exception e) { 
			Log.e("CallFunc", "Exception " + e.toString());			
		}
	}
	
	/** sets the callback to call when the image part have an event */
	void setEventCallback(Object rec, String selector) 
	{
	 	if (_eventCallback != null) {
			_eventCallback =null;
		}
		
		_eventCallback = rec;
		_eventSelector = selector;
		
	   	Class c;
		try {
			c = _eventCallback.getClass();
			_eventInvocation = c.getMethod(_eventSelector);
		} catch (Exception e) { 
			Log.e("CallFunc", "Exception " + e.toString());			
		}
	  
	}

	/** updates the model */
	void update(float t) {
		  if (_end == true && _loop == true) return;
		  _time+=t;
		  
		  PartInstance partInstance;
	  	for (int i = 0; i < _partInstances.size(); i++)  {
	        partInstance = _partInstances.get(i);
	
	        partInstance.update(t);
	    }	
		
	    // At most one frame step is taken per update, however large t is.
	    if (_time > _interval) {
			animationNextFrame();
	    }
		  
	   if (_isFadeAnimation == true) {
			_fadeTime -= t;		
	  	    for (int i = 0; i < _partInstances.size(); i++) {
	        	partInstance = _partInstances.get(i);
	        	partInstance.updateFade(t);
	    	}
			
			// The fade end callback fires once and is then cleared.
			if (_fadeTime <= 0) {
				_isFadeAnimation = false;	
				if (_fadeAnimationEndCallback != null) { 				
					try {
		   			_fadeAnimationEndInvocation.invoke(_fadeAnimationEndCallback);
					} catch (Exception e) { 
						
					}
					_fadeAnimationEndCallback = null;
				}
			}
	   }
	}

	/** flips the whole object on X axis  */
	void flip() {
			// Only the sign is kept: a scale of 2 becomes -1, and -0.5 becomes 1.
			if (_objectNode.getScaleX() > 0) {
				_objectNode.setScaleX(-1);
			} else {
				_objectNode.setScaleX(1);
			}
	}

	/** checks if a point is inside a part
	  @param partName The name of the part to do the test
	  @param point    The point to test, in world space
	  @return true if the point inside the part area
	*/
	boolean pointInsidePart(String partName, CCPoint point) {
	   PartInstance pt = null;

	 
	   for (int i = 0; i < _partInstances.size(); i++) {
	      pt = _partInstances.get(i);
	      if (pt.getName().compareTo(partName) == 0) {
	        Sprite sp = pt.getSprite();
	        CCPoint absPos = sp.convertToWorldSpace(0, 0);
			
	        // Dummy parts are tested with the offset from the point to the part, image parts with
	        // the offset from the part to the point.
	        if (pt.getType() == Part.PartType.PART_TYPE_DUMMY) {
	        	return pt.insideDummyArea(CCPoint.ccpSub(absPos, point));
	        }
	        return pt.insideImageArea(CCPoint.ccpSub(point, absPos));
	      }
	   }
	
	   // Also false when no part has that name.
	   return false;
	}

	/** get the position of the part on the world space  */
	CCPoint getWorldPos(String partName) {
	   for (int i = 0; i < _partInstances.size(); i++) {
	      PartInstance partInstance = _partInstances.get(i);

	      if (partInstance.getName().compareTo(partName) == 0) {
	         Sprite sprite = partInstance.getSprite();
	         // The part's offset is mirrored and turned (clockwise degrees) by the node, then the node
	         // position is added.
	         CCPoint p = CCPoint.ccpRotate(CCPoint.ccp(sprite.getPositionX() * _objectNode.getScaleX(), sprite.getPositionY()), CCPoint.ccpForAngle((float) Math.toRadians(-_objectNode.getRotation())));
	    	 return CCPoint.ccpAdd(p, CCPoint.ccp(_objectNode.getPositionX(), _objectNode.getPositionY()));
	      }
	 }
	
	 // Zero when no part has that name.
	 return CCPoint.zero();
	}

	/** get the rotation of the part on the world space  */
	float getWorldRot(String partName) {
	   for (int i = 0; i < _partInstances.size(); i++) {
	      PartInstance partInstance = _partInstances.get(i);

	      if (partInstance.getName().compareTo(partName) == 0) {
	          Sprite sp = partInstance.getSprite();
	          // A flipped object negates the angle: node 10, sprite 20, scaleX -1 gives -30.
	          return (_objectNode.getRotation() + sp.getRotation()) * _objectNode.getScaleX();
	      }
	   } 
	   return 0;
	}

	/** set the visibility of a part, or of all parts when Name is null
	  @param Name    The name of the part
	  @param Visible true to show, flase to hide
	*/
	void setPartVisible(String Name, boolean Visible) {
	  PartInstance partInstance;
	
	  // A null name applies to every part; otherwise every part with that name changes.
	  if (Name == null) {
	     for (int i = 0; i < _partInstances.size(); i++) {
	         partInstance = _partInstances.get(i);
	         Sprite sp = partInstance.getSprite();
	         sp.setVisible(Visible);
	     }
	     return;	  	  
	  }
	
	  for (int i = 0; i < _partInstances.size(); i++) {
	     partInstance = _partInstances.get(i);

	     if (partInstance.getName().compareTo(Name) == 0) {
	         Sprite sp = partInstance.getSprite();
	         sp.setVisible(Visible);
	     }
	  }
	}

	/** set the display frame of the part
	  @param Name  The name of the part
	  @param frame The index of the display frame
	*/
	void setPartFrame(String Name, int frame) {
	  PartInstance partInstance;
	  for (int i = 0; i < _partInstances.size(); i++) {
	     partInstance = _partInstances.get(i);
	
	     if (partInstance.getName().compareTo(Name) == 0) {
	         Sprite sp = partInstance.getSprite();
	         sp.setDisplayFrame("a", frame);
	     }
	  }
	}

	/** run an action on each part of the object  */
	void setAction(Action action) {
		PartInstance partInstance;

	  	for (int i = 0; i < _partInstances.size(); i++) {
	      	partInstance = _partInstances.get(i);
		  	Sprite sprite = partInstance.getSprite();
			// Each sprite gets its own copy, because an action drives only one target at a time.
			sprite.runAction(action.copy());
	  	}
	}

	/**  run an action on the named part  
	  @param Name   The name of the part
	  @param action The action to run
	*/
	void setPartAction(String Name, Action action) {
		PartInstance partInstance;

	  	for (int i = 0; i < _partInstances.size(); i++) {
	      	partInstance = _partInstances.get(i);
	
	      	if (partInstance.getName().compareTo(Name) == 0) {
	       	 	Sprite sprite = partInstance.getSprite();
	       	 	// The same action instance is used for every part with that name, so the name
	       	 	// should be unique.
	       	 	sprite.runAction(action);
	      	}
	   }
	}

	/**  set the scale of the named part  
	  @param Name   The name of the part
	  @param scale  The scale to set
	*/
	void setPartScale(String Name, float scale) {
		PartInstance partInstance;

	  	for (int i = 0; i < _partInstances.size(); i++) {
	      	partInstance = _partInstances.get(i);
	
	      	if (partInstance.getName().compareTo(Name) == 0) {
	       	 	Sprite sprite = partInstance.getSprite();
				sprite.setScale(scale);
	      	}
	   }
	}

	/**  set the opacity of the named part  
	  @param Name		The name of the part
	  @param opacity	The opacity to set
	*/
	void setPartOpacity(String Name, float opacity) {
		PartInstance partInstance;

	  	for (int i = 0; i < _partInstances.size(); i++) {
	      	partInstance = _partInstances.get(i);
	
	      	if (partInstance.getName().compareTo(Name) == 0) {
	       	 	Sprite sprite = partInstance.getSprite();
	       	 	// The value is truncated: 127.9 becomes 127.
	       	 	sprite.setOpacity((int)opacity);
	      	}
	   }
	}

	/**  set the blend mode of the named part; the mode is not applied  
	  @param Name		The name of the part
	  @param mode		The blend mode
	*/
	void setPartAlphaBlendMode(String Name,int mode) {
		PartInstance partInstance;

	  	for (int i = 0; i < _partInstances.size(); i++) {
	      	partInstance = _partInstances.get(i);
	
	      	if (partInstance.getName().compareTo(Name) == 0) {
	       	 	partInstance.getSprite();
	      	}
	   }
	}


	/** loads all the partInstance states for the given animation  */
	void addAnimation(String Name) {
		PartState partState;
		PartInstance partInstance;
	    // This also replaces the current animation.
	    animation = ExtensionCommon.animByKey(Name);
	
	    for (int k = 0; k < animation.frames.size(); k++) {
	      	MFrame frame  = animation.frames.get(k);
	
	  		for (int i = 0; i < _partInstances.size(); i++) {
	      		partInstance = _partInstances.get(i);
	
	      		for (int j = 0; j < frame.partStates.size(); j++) {
	          		partState =  frame.partStates.get(j);
	
	          		if (partInstance.getName().compareTo(partState.uniqueID) == 0) {
	             		// States are added in frame order; parts with no state in a frame get
	             		// nothing for that frame.
	             		partInstance.addAnimation(Name, partState);
	          		}
	       		}
			}
	   	}
	}

	void resetOpacity(float value) {
		PartInstance partInstance;
		for (int i = 0; i < _partInstances.size(); i++) {
			partInstance = _partInstances.get(i);
			partInstance.setOpacity(value);
		}
	}

	void runFadeAnimation(float duration, boolean IsFadeIn) {
		_isFadeAnimation = true;		
		if (IsFadeIn == true) {
			// 255 is fully opaque, 0 fully transparent; update counts duration down to zero.
			_fadeToValue = 255;
		} else {
			_fadeToValue = 0;
		}
		_fadeTime = duration;
		
		PartInstance partInstance;
		for (int i = 0; i < _partInstances.size(); i++) {
			partInstance = _partInstances.get(i);
			partInstance.setFadeTarget(duration, (int)_fadeToValue);
		}		
	}

	void setFadeAnimationEndCallback(Object rec, String selector) 
	{
		if (_fadeAnimationEndCallback != null) {
			_fadeAnimationEndCallback = null;
		}
		
		_fadeAnimationEndCallback = rec;
		_fadeAnimationEndSelector = selector;
		try {
			_fadeAnimationEndInvocation = rec.getClass().getMethod(selector);
		} catch (Exception e) { 
			Log.e("CallFunc", "Exception " + e.toString());
		}
	}

	void removeAnimationEndCallback() {
		if (_animationEndCallback != null) {
			// Only the receiver is cleared, and the end-of-animation paths check it before
			// calling.
			_animationEndCallback = null;
		}
	}

	void setAnimationByFrame(boolean isByFrame) {
	  _animationByFrame = isByFrame;
	  PartInstance partInstance;
	  for (int i = 0; i < _partInstances.size(); i++) {
	     partInstance = _partInstances.get(i);
	     partInstance.setAnimationByFrame(_animationByFrame);
	  }
	}

	/** make the callback function inmediatly */
	void execFunc() {
		// Jumps to the last frame index and calls the end callback once; it is cleared after, so
		// later ends do not call it.
		_animationFrame =  animation.frames.size() - 1;
	    
		if (_animationEndCallback != null) {
			try {
				_animationEndInvocation.invoke(_animationEndCallback);
			} catch (Exception e) { 
				Log.e("CallFunc", "Exception " + e.toString());
			}
			_animationEndCallback = null;
		}
	}

	/** set the obeject to the speciffied frame, this is for animations with images */
	void setFrame(int frameIdx) {

		// An index outside the animation throws.
		MFrame frame = animation.frames.get(frameIdx);

		// Equal time and interval mean update steps on only after more time than zero has passed.
		_time = frame.time;
		_interval = frame.time;
		_animationFrame = frameIdx;
		PartInstance partInstance;

		for (int i = 0; i < _partInstances.size(); i++) {
			partInstance = _partInstances.get(i);
			// Rebinds stateIdx to this frame's state order, like the first setAnimation call.
			partInstance.stateIdx = -1;
		
			for (int j = 0; j < frame.partStates.size(); j++) {
				PartState partState = frame.partStates.get(j);
		
				if (partInstance.getName().compareTo(partState.uniqueID) == 0) {
					partInstance.stateIdx = j;
					partInstance.resetTime();
					partInstance.setPosition(CCPoint.ccp(partState.pos.x, partState.pos.y));
					partInstance.setRotation(partState.angle);
					partInstance.setOpacity(partState.opacity);
			   		partInstance.setScale(partState.scaleX, partState.scaleY);
				}
		    }
		}
	}
	
	/** get the node of the named part  */
	CocosNode getPartNode(String partName) {
		PartInstance partInstance;
		for (int i = 0; i < _partInstances.size(); i++) {
    		partInstance = _partInstances.get(i);
			if (partInstance.getName().compareTo(partName) == 0) {
			    return partInstance.getNode();
			}
		}
				
		// Null when no part has that name.
		return null;
	}
}
