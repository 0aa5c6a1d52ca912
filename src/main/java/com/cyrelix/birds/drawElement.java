/*
 * One fillable shape. Its Path is drawn first as a fill, either solid or as a radial gradient when
 * type is 1, and then as an outline. Either pass is skipped when its color is transparent.
 */
package com.cyrelix.birds;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class drawElement 
{
    Shader sh; 
    Paint paint = new Paint();
    int color = 0, stroke_color = 0;
    int[] cls = new int[2];
    int type = 0, Xpos = 0, Ypos = 0, shine_fg = 0;
    Path path;
    drawElement(Path in_pth)
    {
	path = in_pth;
	paint.setAntiAlias(true);
	cls[0] = Color.WHITE;
    }
    // radial gradient from white at (Xpos, Ypos) to the fill color
    void SetShader()
       {
    	RectF rc = new RectF();
    	path.computeBounds(rc, false);
    	cls[1] = color;
		// The gradient radius is the longer side of the path's bounds; for example, a 100 by 40
		// box gives a radius of 100.
		float rad = Math.max(Math.abs(rc.right - rc.left), Math.abs(rc.bottom - rc.top));
    	sh = new RadialGradient(Xpos, Ypos, rad, cls, null, Shader.TileMode.CLAMP);
       }
    
    public void draw(Canvas canvas)
    {    	    
    	if(color != Color.TRANSPARENT){
    		if(type == 1)
    		{
    			// The shader is built once and cached, so later changes to color or position only
    			// show after sh is set back to null.
    			if(sh == null)
    				SetShader();
    			paint.setShader(sh);
    		}
    		else
		 paint.setShader(null);
    		paint.setColor(color);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawPath(path, paint);
    	}
    	if(stroke_color != Color.TRANSPARENT)
    	{    	
    		paint.setShader(null);
    		paint.setColor(stroke_color);
    		paint.setStyle(Paint.Style.STROKE);
    		canvas.drawPath(path, paint);
    	}
    }
}
