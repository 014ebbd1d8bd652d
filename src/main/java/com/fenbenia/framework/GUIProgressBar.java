/*
 * Node that draws only a fraction of its texture as a single quad, showing progress. setPercentage
 * clamps the value to [0,1] and calls updateXYZUV, which computes four vertex positions and
 * texture coordinates into xyz and uv and copies them into direct native-order buffers. draw then
 * renders those buffers as a triangle strip. isVertical and isLeftToRight choose the axis and the
 * end the fill grows from, and changing them takes effect at the next updateXYZUV, which
 * setPercentage calls.
 */
package com.fenbenia.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CCColor3B;

public class GUIProgressBar extends  GUIBase {

    static GUIProgressBar progressBarWithFS(String frameName) {
        return new GUIProgressBar(frameName);
    }

    float _percent;  /// [0,1] the percentage used to show
    /**
     * Texture coordinates, s then t, for each of the four strip vertices.
     */
    float[] uv = new float[8];
    /**
     * Positions, x, y, z for each of the four vertices, with z always 0.
     */
    float[] xyz = new float[12];
    FloatBuffer _vertices;
    FloatBuffer _textCoords;
    public boolean isVertical; /// if YES progress bar will be vertical
    public boolean isLeftToRight; /// if YES left to right, else right to left

    public GUIProgressBar(String frameName) {
        super(frameName);
        int i;
        for (i=0; i<8; i++)
            uv[i] = 0;
        for (i=0; i<12; i++)
            xyz[i] = 0;
        _dimX = _frameStruct._width;
        _dimY = _frameStruct._height;

        // 4 vertices × 3 floats × 4 bytes = 48 bytes, in native order so OpenGL reads the floats
        // as written.
        ByteBuffer vfb = ByteBuffer.allocateDirect(4*4*3);
        vfb.order(ByteOrder.nativeOrder());
        _vertices = vfb.asFloatBuffer();

        ByteBuffer tfb = ByteBuffer.allocateDirect(4*4*2);         // 4 vertices, 2 floats each, 4 bytes per float
        tfb.order(ByteOrder.nativeOrder());
        _textCoords = tfb.asFloatBuffer();

        isVertical = false;
        isLeftToRight = true;
        // Starting full also fills both buffers, so draw has data before any other call.
        setPercentage(1);

    }


    /**
     * Vertices go bottom-left, bottom-right, top-left, top-right, the order GL_TRIANGLE_STRIP
     * needs for one rectangle. With a frame, the fill is cut from the frame's eight base texture
     * coordinates; without one, from the whole texture.
     */
    public void updateXYZUV() {
        if ( _frameStruct != null) {
            float w = _frameStruct._width, h = _frameStruct._height;
            float basePos[] = new float[8];
            // Reading advances the frame's buffer, so its position is reset to 0 for the next
            // reader.
            _frameStruct._textCoords.get(basePos);
            ((Buffer) _frameStruct._textCoords).position(0);
            if (isVertical) {
                // Example, vertical, isLeftToRight, percent 0.25, h 100: the quad spans y 0 to 25.
                // With basePos[1] 0 and basePos[5] 0.5, texHeight is 0.5 and t runs from 0.5 at
                // the bottom to 0.375 at the top, a quarter of the frame.
                float texHeight = basePos[5] - basePos[1];

                xyz[0] = 0;
                xyz[1] =  (isLeftToRight)? 0 :((1.0f-_percent) * h);
                xyz[3] = w;
                xyz[4] = (isLeftToRight)? 0 :((1.0f-_percent) * h);
                xyz[6] = 0;
                xyz[7] = (isLeftToRight)?  (_percent*h) : h;
                xyz[9] = w;
                xyz[10] = (isLeftToRight)? (_percent*h) : h;

                uv[0] = basePos[0];
                uv[1] = (isLeftToRight)? basePos[5] : basePos[5]-(1.0f-_percent)*texHeight;
                uv[2] = basePos[2];
                uv[3] = (isLeftToRight)? basePos[7] : basePos[7]-(1.0f-_percent)*texHeight;
                uv[4] = basePos[4];
                uv[5] = (isLeftToRight)? basePos[1]+(1.0f-_percent)*texHeight : basePos[1];
                uv[6] = basePos[6];
                uv[7] = (isLeftToRight)? basePos[3]+(1.0f-_percent)*texHeight : basePos[3];
                // Even indices are s and are scaled by maxS, odd indices are t and are scaled by
                // maxT.
                for (int i=0; i<8; i++)
                    if (i % 2 == 0)
                        uv[i] *= texture_.maxS();
                    else
                        uv[i] *= texture_.maxT();
            } else {
                // Example, horizontal, percent 0.5, w 200: left to right gives x 0 to 100 with s
                // from basePos[0] to basePos[0] + half of texWidth. Right to left gives x 100 to
                // 200 with s from that midpoint to basePos[2].
                float texWidth = (basePos[2] - basePos[0]);
                xyz[0] =  (isLeftToRight)? 0 : ((1f -_percent) * w);
                xyz[1] = 0;
                xyz[3] =  (isLeftToRight)? (_percent * w) : w;
                xyz[4] = 0;
                xyz[6] =  (isLeftToRight)? 0 : ((1f -_percent) * w);
                xyz[7] = h;
                xyz[9] =  (isLeftToRight)? (_percent * w) : w;
                xyz[10] = h;

                uv[0] = (isLeftToRight)? basePos[0] : basePos[0]+(1.0f-_percent)*texWidth;
                uv[1] = basePos[5];
                uv[2] = (isLeftToRight)? basePos[0]+(_percent*texWidth) : basePos[2];
                uv[3] = basePos[7];
                uv[4] = (isLeftToRight)? basePos[4] : basePos[4]+(1.0f-_percent)*texWidth;;
                uv[5] = basePos[1];
                uv[6] = (isLeftToRight)? basePos[4]+(_percent*texWidth) : basePos[6];
                uv[7] = basePos[3];
                for (int i = 0; i < 8; i++)
                    if (i % 2 == 0)
                        uv[i] *= texture_.maxS();
                    else
                        uv[i] *= texture_.maxT();
            }
            xyz[2] = xyz[5] = xyz[8] = xyz[11] = 0;//z
        } else {
            // Without a frame the size comes from the texture's pixel size scaled by maxS and
            // maxT.
            float w = texture_.pixelsWide() * texture_.maxS();
            float h = texture_.pixelsHigh() * texture_.maxT();
            if (isVertical) {
                xyz[0] = 0;
                xyz[1] =  (isLeftToRight)? 0 : ((1f -_percent) * h);
                xyz[3] = w;
                xyz[4] = (isLeftToRight)? 0 : ((1f -_percent) * h);
                xyz[6] = 0;
                xyz[7] = (isLeftToRight)?  (_percent*h) : h;
                xyz[9] = w;
                xyz[10] = (isLeftToRight)? (_percent*h) : h;

                uv[0] = (isLeftToRight)? 0 : 0;
                // Example, percent 0.3: left to right, t runs 1 at the bottom to 0.7 at the top;
                // otherwise t runs 0.3 at the bottom to 0 at the top. Either way 30% of the
                // texture is shown.
                uv[1] = (isLeftToRight)? 1 : _percent;
                uv[2] = 1;
                uv[3] = (isLeftToRight)? 1 : _percent;
                uv[4] = 0;
                uv[5] = (isLeftToRight)? 1-_percent : 0;
                uv[6] = 1;
                uv[7] = (isLeftToRight)? 1-_percent : 0;
                for (int i=0; i<8; i++)
                    if (i % 2 == 0)
                        uv[i] *= texture_.maxS();
                    else
                        uv[i] *= texture_.maxT();
            } else {
                xyz[0] =  (isLeftToRight)? 0 : ((1f -_percent) * w);
                xyz[1] = 0;
                xyz[3] =  (isLeftToRight)? (_percent * w) : w;
                xyz[4] = 0;
                xyz[6] =  (isLeftToRight)? 0 : ((1f -_percent) * w);
                xyz[7] = h;
                xyz[9] =  (isLeftToRight)? (_percent * w) : w;
                xyz[10] = h;
                uv[0] = (isLeftToRight)? 0 : 1-_percent;
                uv[1] = 1;
                uv[2] = (isLeftToRight)? _percent : 1;;
                uv[3] = 1;
                uv[4] = (isLeftToRight)? 0 : 1-_percent;;
                uv[5] = 0;
                uv[6] = (isLeftToRight)? _percent : 1;
                uv[7] = 0;
                for (int i = 0; i < 8; i++)
                    if (i % 2 == 0)
                        uv[i] *= texture_.maxS();
                    else
                        uv[i] *= texture_.maxT();
            }
            xyz[2] = xyz[5] = xyz[8] = xyz[11] = 0;//z
        }

        // put writes from position 0 and advances, so each buffer is rewound before
        // glVertexPointer and glTexCoordPointer read it.
        _textCoords.put(uv);
        ((Buffer) _textCoords).position(0);
        _vertices.put(xyz);
        ((Buffer) _vertices).position(0);

    }

    @Override
    public void draw(GL10 gl) {
        // Draws only when the bar has a frame.
        if ( _frameStruct != null) {

            texture_.loadTexture(gl);

            //==================绘图相关==================
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); //启用顶点坐标数组
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); //启用纹理坐标数组
            gl.glEnable(GL10.GL_TEXTURE_2D);
            CCColor3B color = this.getColor();
            int opacity = this.getOpacity();
            // Tint and opacity become the current GL color, with 0–255 mapped to 0–1, so they
            // modulate the texture.
            gl.glColor4f(color.r/255f,color.g/255f,color.b/255f, opacity/255f);
            // The blend function is changed only when it differs from
            // SRC_ALPHA/ONE_MINUS_SRC_ALPHA and is set back to that pair afterwards.
            boolean newBlend = false;
            if(blendFunc.src != GL10.GL_SRC_ALPHA || blendFunc.dst != GL10.GL_ONE_MINUS_SRC_ALPHA) {
                newBlend = true;
                gl.glBlendFunc(blendFunc.src, blendFunc.dst);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_.name()); //绑定纹理

            //纹理坐标超出1.0时重复贴图
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            //GL10.GL_TEXTURE_WRAP_S标识s轴， GL10.GL_TEXTURE_WRAP_T标识t轴。s和t组成了2维纹理空间。类似于3维图形中的x、y。
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textCoords);

            // Four vertices form two triangles covering the filled rectangle.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            if(newBlend)
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1, 1, 1, 1); // 恢复默认颜色
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);//禁用顶点坐标数组
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);//禁用顶点纹理数组
        }
    }

    /**
     * Example: 1.5 becomes 1, -0.2 becomes 0, and 0.4 is kept.
     */
    public void setPercentage(float percent) {
        if (percent < 0) percent = 0;
        _percent = (percent > 1)? 1: percent;
        updateXYZUV();
    }

}
