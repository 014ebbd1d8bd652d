/*
 * Draws a text label with an optional drop shadow by rendering the label's texture twice: first
 * shifted by the shadow offset and tinted with the shadow color and opacity, then in place with
 * the label's own color and opacity. showShadow stores all shadow settings and turns the extra
 * pass on. hideShadow only clears the flag, so the settings stay for a later draw if the flag is
 * set again. draw enables texturing, switches the blend mode only when needed, and resets color,
 * texturing and client arrays before returning.
 */
package com.fenbenia.framework;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.Label;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;

public class ShadowLabel extends Label {
	
	/**
	 * draw reads shadowOffset, sColor_ and sOpacity_ only while this is true, and showShadow sets
	 * all three before setting it.
	 */
	boolean haveShadow;
	CCPoint shadowOffset;
	int sOpacity_;
	CCColor3B sColor_;
	
	public static ShadowLabel shadowLabel(String string, String fontName, float fontSize){
		return new ShadowLabel(string, fontName, fontSize);
	}
	
	protected ShadowLabel(String string, String fontName, float fontSize) {
		this(string, 0f, 0f, TextAlignment.CENTER, fontName, fontSize);
	}
	
	protected ShadowLabel(String string, float w, float h, TextAlignment alignment, String fontName, float fontSize){
		super(string, w, h, alignment,fontName, fontSize);
	}
	
	public void setShadowOpacity(int opacity) {
		// Masking keeps only the low byte, so 256 becomes 0 and -1 becomes 255; draw divides the
		// result by 255 to get the alpha value.
		sOpacity_ = opacity & 0xff;
	}
	
	public void setShadowColor(CCColor3B color) {
		// Stores a new color with each channel masked to 0..255, while showShadow stores the color
		// object it is given without masking.
		sColor_ = new CCColor3B(color.r & 0xff, color.g & 0xff, color.b & 0xff);
	}
	
	 public void showShadow(CCColor3B shadowColor, int shadowOpacity, CCPoint shadowOffset){
		 this.haveShadow = true;
		 // the label is drawn with y flipped, so the shadow offset is mirrored
		 this.shadowOffset = CCPoint.ccp(shadowOffset.x, -shadowOffset.y);
		 this.sColor_ = shadowColor;
		 this.sOpacity_ = shadowOpacity;
	 }
	 
	 public void hideShadow(){
		 this.haveShadow = false;
	 }
	 
	 @Override
	public void draw(GL10 gl) {

         // Needed states:  GL_TEXTURE_2D, GL_VERTEX_ARRAY,  GL_TEXTURE_COORD_ARRAY
         gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glEnable(GL10.GL_TEXTURE_2D);
		
         boolean newBlend = false;
         // glBlendFunc is called only for a non-default pair; newBlend then makes the end of draw
         // restore SRC_ALPHA / ONE_MINUS_SRC_ALPHA.
         if( blendFunc_.src != GL10.GL_SRC_ALPHA || blendFunc_.dst != GL10.GL_ONE_MINUS_SRC_ALPHA ) {
                 newBlend = true;
                 gl.glBlendFunc( blendFunc_.src, blendFunc_.dst );
         }
         
         if(this.haveShadow){
        	 // The push/pop pair limits the offset translation to the shadow pass, so the main
        	 // pass below draws at the label's own origin.
        	 gl.glPushMatrix();
        	 gl.glTranslatef(shadowOffset.x, shadowOffset.y, 0);
        	 // For example, black (0,0,0) with opacity 128 gives glColor4f(0, 0, 0, about 0.5),
        	 // which draws a half-transparent dark copy of the text.
        	 gl.glColor4f( sColor_.r / 255.0f, sColor_.g / 255.0f, sColor_.b / 255.0f, sOpacity_ / 255.0f);
        	 if( texture_ != null ){
        		 texture_.drawAtPoint(gl, CCPoint.zero());
        	 }
        	 gl.glPopMatrix();
         }

         // The main pass draws after the shadow pass, so the text lies on top of its shadow.
         gl.glColor4f( color_.r / 255.0f, color_.g / 255.0f, color_.b / 255.0f, opacity_ / 255.0f);
         if( texture_ != null ){
                 texture_.drawAtPoint(gl, CCPoint.zero());
         }

         if(newBlend)
                 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

         // restore default GL state
         gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
         gl.glDisable(GL10.GL_TEXTURE_2D);
         gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

}
