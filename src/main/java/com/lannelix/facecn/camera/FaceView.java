/*
 * Draws green, 4-pixel, anti-aliased outlines over an ImageView for the rectangles passed to
 * setFaces. setFaces and clearFaces both invalidate the view so that onDraw repaints with the new
 * array. The rectangles are drawn as given, with no scaling into view coordinates.
 */
package com.lannelix.facecn.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 
 * 用于人脸识别显示面框。
 */
public class FaceView extends ImageView{
	private static final String TAG = "FaceHRs";
	private Matrix mMatrix =new Matrix();
	private RectF mRect = new RectF();
    private Paint mLinePaint;
    private Rect[] mRects;
    private Context mContext;
    
    public FaceView(Context context,AttributeSet attr){
    	super(context,attr);
    	initPaint();
    	this.mContext = context;
    }
    
  
    public void setFaces(Rect[] faces){
    	this.mRects = faces;

    	this.invalidate();
    }
    
    public void clearFaces(){
    	this.mRects = null;
    	this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // face detection

        if (mRects == null || mRects.length < 1) {
            return;
        }

        try {
        	for(int i =0;i< mRects.length;i++){
        		// Null entries, such as the faces that CameraInterface rejects, are skipped.
        		if(mRects[i]!=null){
        			canvas.drawRect(mRects[i], mLinePaint);
        		}
        	}
            // The image is drawn after the outlines, so it paints over them.
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }  
    
    private void initPaint()
    {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4.0f);
    }
}
