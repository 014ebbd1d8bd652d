/*
 * Builds the cocos2d node for one Part and adds it to the given parent. The node class depends on
 * the part type: a sprite, button, progress bar, label atlas, shadow label or plain sprite. It
 * then moves the node between keyframes. setTarget turns the gap between the node's current state
 * and a target into per-second rates, and update applies those rates each tick, then snaps to the
 * target once the interval ends. _time, _preFrameTime and _timeInterval are shared by setTarget,
 * update and resetTime. Fading is tracked by its own fields through setFadeTarget and updateFade.
 */
package com.fenbenia.framework;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;

public class PartInstance
{
	/**
	 * The definition this node was built from. getName and getType read it.
	 */
	Part _part;
	/**
	 * Its concrete class depends on the part type, and callers cast it accordingly.
	 */
	CocosNode _sprite;

	int stateIdx;
	/**
	 * Last frame index passed to setDisplayFrame; starts at 0.
	 */
	int _frame;
	/**
	 * Seconds accumulated by update since the current interval began; setTarget takes the finished
	 * interval off it.
	 */
	float _time;
	/**
	 * Absolute time of the previous keyframe. The next interval is the new keyframe time minus
	 * this value.
	 */
	float _preFrameTime;
	float _timeInterval;

	/**
	 * Each ...Diff is a rate per second toward the matching _target... value.
	 */
	CCPoint _posDiff;
	CCPoint _targetPos;
	float _angleDiff;
	float _targetAngle;
	float _opacityDiff;
	float _targetOpacity;
	float _scaleXDiff;
	float _targetScaleX;
	float _scaleYDiff;
	float _targetScaleY;

	/**
	 * Maps an animation name to its list of keyframe states; runAnimation picks one by name.
	 */
	HashMap<String, ArrayList<PartState>> _animationList;
	boolean _animationByFrame;
	ArrayList<PartState> _curAnimationArray;

	/**
	 * Start opacity, total change, elapsed time and duration of the current fade.
	 */
	float _fadeOriValue;
	float _fadeValue;
	float _fadeTime;
	float _fadeInterval;

	/**
	 * Image, button, progress bar and label atlas parts read images entry 0, so they need at least
	 * one ImageID. Label and dummy parts read no images. A checkbox matches no branch, so _sprite
	 * stays null and nothing is added to the parent.
	 */
	public PartInstance(CocosNode aParent, Part aPart)
	{
		_part = aPart;

		// initial current frame
		stateIdx = -1;
		_frame = 0;
		_time = 0;
		_preFrameTime = 0;
		_timeInterval = 0;

		if (_part.type == Part.PartType.PART_TYPE_IMAGE)
		{
			String partImage = aPart.images.get(0);
			_sprite = ExtensionCommon.spriteByKey(partImage);
			aParent.addChild(_sprite, aPart.zAxis);

			// Extra images form an animation named "a" with a 0.5 s delay. Entry 0 is both the
			// starting sprite and the first frame, and setFrame selects frames of "a" by index.
			if (aPart.images.size() > 1)
			{
				AnimationFS anm = new AnimationFS("a", 0.5f);

				for (int i = 0; i < aPart.images.size(); ++i)
				{
					String partImage1 = aPart.images.get(i);
					FrameStruct frame = ExtensionCommon.frameStructByKey(partImage1);
					anm.addFrame(frame);
				}
				_sprite.addAnimation(anm);
			}
		}
		else if (_part.type == Part.PartType.PART_TYPE_BUTTON)
		{
			String partImage = aPart.images.get(0);
			FrameStruct frame = ExtensionCommon.frameStructByKey(partImage);

			if (aPart.images.size() > 1)
			{
				String partImage1 = aPart.images.get(1);
				_sprite = GUIButton.initWithTwoFS(partImage, partImage1);
			}
			else
			{
				_sprite = GUIButton.initWithOneFS(partImage);
			}

			// A button under 30 in either dimension gets a 10-unit touch margin, so a 20x40 button
			// has one.
			if (((GUIButton) _sprite).getWidth() < 30 || ((GUIButton) _sprite).getHeight() < 30)
			{
				((GUIButton) _sprite).setTouchMargin(10.0f);
			}
			aParent.addChild(_sprite, aPart.zAxis);
		}
		else if (_part.type == Part.PartType.PART_TYPE_PROGRESS_BAR)
		{
			String partImage = aPart.images.get(0);
			_sprite = GUIProgressBar.progressBarWithFS(partImage);

			// Alignment 1 fills left to right; every other value, including the default 0, fills
			// right to left.
			if (((Part.PartProgressBarInfo) _part.partInfo).alignment == 1)
				((GUIProgressBar) _sprite).isLeftToRight = true;
			else
				((GUIProgressBar) _sprite).isLeftToRight = false;
			aParent.addChild(_sprite, aPart.zAxis);
		}
		else if (_part.type == Part.PartType.PART_TYPE_LABELATLAS)
		{
			String partImage = aPart.images.get(0);
			FrameStruct frame = ExtensionCommon.frameStructByKey(partImage);

			Label.TextAlignment alignment;
			Part.PartLabelAtlasInfo info = (Part.PartLabelAtlasInfo) _part.partInfo;
			// Alignment 1 is left and 2 is centre. Anything else, including the default 0, is
			// right aligned.
			if (info.alignment == 1)
				alignment = Label.TextAlignment.LEFT;
			else if (info.alignment == 2)
				alignment = Label.TextAlignment.CENTER;
			else
				alignment = Label.TextAlignment.RIGHT;

			// Cell size is the atlas frame divided into TotalChar columns and Row rows. For
			// example, a 120x40 frame with TotalChar 10 and Row 2 gives 12x20 cells, and CharSpace
			// 2 gives overlapSize = 12 - 2 = 10. TotalChar and Row must not be zero.
			int itemWidth = (int) (frame._width / info.totalChar);
			int itemHeight = (int) (frame._height / info.totalRow);
			int overlapSize = -(info.charSpace - itemWidth);

			_sprite = LabelAtlasFS.label("000", frame, itemWidth, itemHeight, overlapSize, info.startChar);
			if (info.content != null)
			{
				((LabelAtlasFS) _sprite).setString(info.content);
			}
			else
			{
				((LabelAtlasFS) _sprite).setString("000");
			}

			((LabelAtlasFS) _sprite).setAlignmentType(alignment);
			aParent.addChild(_sprite, aPart.zAxis);
		}
		else if (_part.type == Part.PartType.PART_TYPE_LABEL)
		{
			Part.PartLabelInfo info = (Part.PartLabelInfo) _part.partInfo;
			// Values other than 1 to 3 keep the centre default.
			Label.TextAlignment alignment = Label.TextAlignment.CENTER;
			if (info.alignment == 1)
				alignment = Label.TextAlignment.LEFT;
			else if (info.alignment == 2)
				alignment = Label.TextAlignment.CENTER;
			else if (info.alignment == 3)
				alignment = Label.TextAlignment.RIGHT;

			String fontType = "Arial";

			_sprite = new ShadowLabel(info.content, info.width, info.height, alignment, fontType, info.fontSize);
			aParent.addChild(_sprite, aPart.zAxis);

			// The & 0xff turns the signed bytes back into 0 to 255; for example a shadowR of -56
			// becomes 200.
			if (info.haveShadow)
				((ShadowLabel) _sprite).showShadow(new CCColor3B(info.shadowR & 0xff, info.shadowG & 0xff, info.shadowB & 0xff), info.shadowOpacity & 0xff, CCPoint.ccp(info.shadowOffsetX, info.shadowOffsetY));
		}
		else if (_part.type == Part.PartType.PART_TYPE_DUMMY)
		{
			_sprite = new Sprite();
			aParent.addChild(_sprite, aPart.zAxis);
		}

		_animationList = new HashMap<String, ArrayList<PartState>>();
	}

	/**
	 * The rates are applied only when _animationByFrame is true, so setTarget must have run first
	 * to fill them. For example, moving x from 0 to 100 over 0.5 s gives a rate of 200 per second,
	 * and a tick of 0.1 s adds 20.
	 */
	void update(float aTime)
	{
		_time += aTime;

		// frame
		if (_animationByFrame == true)
		{
			_sprite.setPosition(_sprite.getPositionX() + _posDiff.x * aTime, _sprite.getPositionY() + _posDiff.y * aTime);
			_sprite.setRotation(_sprite.getRotation() + _angleDiff * aTime);
			// Clamps opacity to 0 to 255 before it is set as an int.
			if (_sprite.getOpacity() + _opacityDiff * aTime > 255.0f)
				_sprite.setOpacity(255);
			else if (_sprite.getOpacity() + _opacityDiff * aTime < 0.0f)
				_sprite.setOpacity(0);
			else
				_sprite.setOpacity((int) (_sprite.getOpacity() + _opacityDiff * aTime));
			_sprite.setScaleX(_sprite.getScaleX() + _scaleXDiff * aTime);
			_sprite.setScaleY(_sprite.getScaleY() + _scaleYDiff * aTime);

			// Once the interval has passed, every property is snapped to its target, so rounding
			// and overshoot do not leave the node short of or past the keyframe.
			if (_time >= _timeInterval)
			{
				_sprite.setPosition(_targetPos.x, _targetPos.y);
				_sprite.setRotation(_targetAngle);
				_sprite.setOpacity((int) (_targetOpacity));
				_sprite.setScaleX(_targetScaleX);
				_sprite.setScaleY(_targetScaleY);
			}
		}
	}

	String getName()
	{
		return _part.uniqueID;
	}

	void setPosition(CCPoint aPoint)
	{
		_sprite.setPosition(aPoint.x, aPoint.y);
	}

	void setRotation(float aAngle)
	{
		_sprite.setRotation(aAngle);
	}

	void setOpacity(float aOpacity)
	{
		_sprite.setOpacity((int) aOpacity);
	}

	void setScale(float scaleX, float scaleY)
	{
		_sprite.setScaleX(scaleX);
		_sprite.setScaleY(scaleY);
	}

	/**
	 * After this, the next setTarget measures its interval from time 0.
	 */
	void resetTime()
	{
		_preFrameTime = 0;
		_time = 0;
		_timeInterval = 0;
	}

	/**
	 * aTime is an absolute keyframe time, not a duration. For example, keyframes at 0.5 and 1.25
	 * give an interval of 0.75, and moving x from 10 to 40 then runs at 40 per second. If update
	 * already reached the old interval, the overshoot stays in _time. An interval of 0 makes the
	 * float divisions give Infinity or NaN rather than throw.
	 */
	void setTarget(float aTime, CCPoint aPos, float aAngle, float aOpacity, float scaleX, float scaleY)
	{
		if (_time >= _timeInterval)
			_time -= _timeInterval;

		_timeInterval = aTime - _preFrameTime;
		_preFrameTime = aTime;

		_posDiff = CCPoint.ccpMult(CCPoint.ccpSub(aPos, CCPoint.ccp(_sprite.getPositionX(), _sprite.getPositionY())), 1.0f / _timeInterval);
		_targetPos = aPos;

		// take the shortest way around the circle
		_angleDiff = (aAngle - _sprite.getRotation()) / _timeInterval;
		_targetAngle = aAngle;
		if (Math.abs((aAngle + 360.0f - _sprite.getRotation()) / _timeInterval) < (Math.abs(_angleDiff)))
			_angleDiff = (aAngle + 360.0f - _sprite.getRotation()) / _timeInterval;
		if (Math.abs((aAngle - 360.0f - _sprite.getRotation()) / _timeInterval) < Math.abs(_angleDiff))
			_angleDiff = (aAngle - 360.0f - _sprite.getRotation()) / _timeInterval;

		_opacityDiff = (aOpacity - _sprite.getOpacity()) / _timeInterval;
		_targetOpacity = aOpacity;

		_scaleXDiff = (scaleX - _sprite.getScaleX()) / _timeInterval;
		_targetScaleX = scaleX;

		_scaleYDiff = (scaleY - _sprite.getScaleY()) / _timeInterval;
		_targetScaleY = scaleY;
	}

	/**
	 * Switches frames only when the index changes. The index refers to the animation "a", which
	 * exists only for image parts with more than one image.
	 */
	void setFrame(int frame)
	{
		if (_frame != frame)
		{
			_frame = frame;
			_sprite.setDisplayFrame("a", _frame);
		}
	}

	Sprite getSprite()
	{
		return (Sprite) _sprite;
	}

	void addAnimation(String aAnimationName, PartState aState)
	{
		ArrayList<PartState> animation = _animationList.get(aAnimationName);
		if (animation != null)
		{
			new ArrayList<PartState>();
		}
	}

	/**
	 * An unknown name leaves the list null, and then setTarget(float, int) only updates the time
	 * fields.
	 */
	void runAnimation(String aAnimationName)
	{
		_curAnimationArray = _animationList.get(aAnimationName);
	}

	/**
	 * Unlike the other overload, this one takes off the old interval even if update has not
	 * reached it. It picks the state at aIdx: in by-frame mode the node jumps straight to that
	 * state, and otherwise the rates are computed as in the other overload. An index outside the
	 * list changes only the time fields.
	 */
	void setTarget(float aTime, int aIdx)
	{
		_time -= _timeInterval;
		_timeInterval = aTime - _preFrameTime;
		_preFrameTime = aTime;

		if (_curAnimationArray != null && aIdx < _curAnimationArray.size())
		{
			PartState state = _curAnimationArray.get(aIdx);

			if (_animationByFrame == true)
			{
				_sprite.setPosition(state.pos.x, state.pos.y);
				_sprite.setRotation(state.angle);
				_sprite.setOpacity((int) (state.opacity));
				_sprite.setScaleX(state.scaleX);
				_sprite.setScaleY(state.scaleY);
			}
			else
			{
				float aAngle = state.angle;
				_posDiff = CCPoint.ccpMult(CCPoint.ccpSub(state.pos, CCPoint.ccp(_sprite.getPositionX(), _sprite.getPositionY())), 1.0f / _timeInterval);
				_targetPos = state.pos;

				// take the shortest way around the circle
				_angleDiff = (aAngle - _sprite.getRotation()) / _timeInterval;
				_targetAngle = aAngle;
				if (Math.abs((aAngle + 360.0f - _sprite.getRotation()) / _timeInterval) < (Math.abs(_angleDiff)))
					_angleDiff = (aAngle + 360.0f - _sprite.getRotation()) / _timeInterval;
				if (Math.abs((aAngle - 360.0f - _sprite.getRotation()) / _timeInterval) < Math.abs(_angleDiff))
					_angleDiff = (aAngle - 360.0f - _sprite.getRotation()) / _timeInterval;

				_opacityDiff = (state.opacity - _sprite.getOpacity()) / _timeInterval;
				_targetOpacity = state.opacity;

				_scaleXDiff = (state.scaleX - _sprite.getScaleX()) / _timeInterval;
				_targetScaleX = state.scaleX;

				_scaleYDiff = (state.scaleY - _sprite.getScaleY()) / _timeInterval;
				_targetScaleY = state.scaleY;
			}
		}
	}

	/**
	 * aTime is the fade duration, and the change is measured from the node's current opacity.
	 */
	public void setFadeTarget(float aTime, int aValue)
	{
		_fadeOriValue = _sprite.getOpacity();
		_fadeValue = aValue - _sprite.getOpacity();
		_fadeTime = 0;
		_fadeInterval = aTime;
	}

	/**
	 * Interpolates in a straight line, then holds the end value. For example, fading from 255 to 0
	 * over 2 s gives 255 - 255 * 0.25 = 191.25 after 0.5 s, which is set as 191.
	 */
	void updateFade(float aTime)
	{
		_fadeTime += aTime;
		if (_fadeTime >= _fadeInterval)
		{
			_sprite.setOpacity((int) (_fadeOriValue + _fadeValue));
		}
		else
		{
			_sprite.setOpacity((int) (_fadeOriValue + _fadeValue * _fadeTime / _fadeInterval));
		}
	}

	void setAnimationByFrame(boolean isByFrame)
	{
		_animationByFrame = isByFrame;
	}

	/**
	 * The point is relative to the node origin, and the box is centred there. width / 2 is integer
	 * division, so a width of 21 gives a half width of 10. Points exactly on the edge are outside.
	 */
	boolean insideDummyArea(CCPoint aPoint)
	{
		Part.PartDummyInfo info = ((Part.PartDummyInfo) _part.partInfo);
		return Math.abs(aPoint.x) < Math.abs((info.width / 2)) && Math.abs(aPoint.y) < Math.abs((info.height / 2));
	}

	Part.PartType getType()
	{
		return _part.type;
	}

	/**
	 * The node must be a SpriteFS, or the cast throws. The point is in local coordinates from the
	 * frame's corner, and the bounds are strict, so points on the edges are outside.
	 */
	boolean insideImageArea(CCPoint aPoint)
	{
		float width = ((SpriteFS) _sprite)._frameStruct._width;
		float height = ((SpriteFS) _sprite)._frameStruct._height;
		return (aPoint.x > 0 && aPoint.x < width && aPoint.y > 0 && aPoint.y < height);
	}
	
	CocosNode getNode()
	{
		return _sprite;
	}
};
