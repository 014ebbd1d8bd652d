/*
 * A sprite whose image comes from a FrameStruct, which supplies the texture, the transform anchor,
 * and the vertex and texture-coordinate arrays for one frame. Setting a frame, either directly or
 * by animation name and index, swaps in that frame's texture and anchor. draw then binds the
 * texture and renders the frame's four vertices as a triangle strip, tinted by the sprite's color
 * and opacity. While no frame is set, draw renders nothing.
 */
package com.fenbenia.framework;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCBlendFunc;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;

public class SpriteFS extends Sprite{
	public int _alphaBlendMode;
	public FrameStruct _frameStruct;
	protected CCBlendFunc   blendFunc;

	/**
	 * The no-argument form starts with no frame, so draw does nothing until setDisplayFrame
	 * supplies one.
	 */
	public SpriteFS() {
		_frameStruct = null;
		_alphaBlendMode = 0;
		blendFunc = new CCBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static SpriteFS spriteFS(String name){
		return new SpriteFS(name);
	}

	protected SpriteFS(String frameStructName) {
		_frameStruct = new FrameStruct(frameStructName);
		_alphaBlendMode = 0;
		// The texture and anchor are taken from the named frame, matching what setDisplayFrame
		// does for later frame changes.
		this.setTexture(_frameStruct._texture);

		this.transformAnchor_ = CCPoint.ccp(_frameStruct._transformAnchor.x, _frameStruct._transformAnchor.y);

		blendFunc = new CCBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public boolean isFrameDisplayed(Object frame)
	{
		// Compares references, so a distinct FrameStruct with the same data counts as not
		// displayed; a non-FrameStruct argument fails the cast.
		if(_frameStruct == (FrameStruct) frame)
			 return true;
		return false;
	}

	@Override
	public void setDisplayFrame(Object frame)
	{
		_frameStruct = (FrameStruct) frame;
		// A null frame clears _frameStruct but leaves the old texture and anchor in place; draw
		// then skips drawing.
		if (_frameStruct!=null){
			setTexture(_frameStruct._texture);
			this.transformAnchor_ = CCPoint.ccp(_frameStruct._transformAnchor.x, _frameStruct._transformAnchor.y);
		}
		
	}

	@Override
	public void setDisplayFrame(String animationName, int frameIndex)
	{
		// The animation dictionary is created on first use, before the lookup.
		if( animations == null )
			this.initAnimationDictionary();
		
		CocosNode.CocosAnimation anim = animations.get(animationName);	
		
		// frameIndex must lie within the animation's frame list, and that list must hold
		// FrameStruct entries, or the cast fails.
		FrameStruct frame = (FrameStruct)anim.frames().get(frameIndex);
		
		this.setDisplayFrame(frame);
	}

	@Override
	public Object displayFrame()
	{
		return _frameStruct;
	}

	@Override
	public void draw(GL10 gl) {

		if (_frameStruct!=null){

			// The texture is loaded here, before its name() is used to bind it below.
			texture_.loadTexture(gl);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
			gl.glEnable(GL10.GL_TEXTURE_2D);

			CCColor3B color = this.getColor();
			int opacity= this.getOpacity();
			gl.glColor4f((float) color.r / 255.0f,
					(float)color.g / 255.0f,
					(float)color.b / 255.0f,
					(float) opacity / 255.0f
			);

			boolean newBlend = false;
			if( blendFunc.src != GL10.GL_SRC_ALPHA || blendFunc.dst != GL10.GL_ONE_MINUS_SRC_ALPHA ) {
				newBlend = true;
				gl.glBlendFunc( blendFunc.src, blendFunc.dst );
			}

			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_.name());
			// With REPEAT wrapping, texture coordinates outside 0..1 tile the image instead of
			// being clamped.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);

			// Each vertex takes three floats and each texture coordinate two; the strip of four
			// needs four of each in the frame's buffers.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _frameStruct._vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT,0,_frameStruct._textCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,0,4);

			// restore default GL state
			if(newBlend)
				gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA  );

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		}

	}

}
