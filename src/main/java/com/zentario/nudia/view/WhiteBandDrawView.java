/*
 * A SurfaceView that draws a bitmap scaled and centered to fit the view, fills the quadrangles in
 * mQuadrangles over it in white, and marks the corners of the focused quadrangle with red circles.
 * Quadrangles are kept in bitmap coordinates: doDraw maps them forward with a fit matrix, and
 * onTouchEvent maps touches back with that matrix's inverse, then hit-tests, creates or forwards
 * the touch to the focused quadrangle. Drawing needs the holder from surfaceCreated and a bitmap
 * from setBitmap.
 */
package com.zentario.nudia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zentario.nudia.framework.Quadrangle;

import java.util.ArrayList;
import java.util.Iterator;

public class WhiteBandDrawView extends SurfaceView implements SurfaceHolder.Callback{
	@SuppressWarnings("unused")
	private final String TAG = "WhiteLineDrawView";
	private SurfaceHolder mHolder = null;
	/**
	 * Points in bitmap coordinates; getQuadrangles returns this same list, and setQuadrangles
	 * replaces it without redrawing.
	 */
	private ArrayList<Quadrangle> mQuadrangles;
	/**
	 * While set, this quadrangle gets every touch event and its corners are drawn as red circles.
	 */
	private Quadrangle mFocusedQuadrangle = null;
	private Bitmap mBitmap;
	/**
	 * One path object reused by every draw and emptied after each one.
	 */
	private Path mPath;
	private Paint paintLine;

	public WhiteBandDrawView(Context context) {
		this(context, null);
	}

	public WhiteBandDrawView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WhiteBandDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
		mQuadrangles = new ArrayList<Quadrangle>();
		paintLine = new Paint();
		paintLine.setColor(Color.WHITE);
		paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintLine.setAntiAlias(true);
		mPath = new Path();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		holder.addCallback(this);
		mHolder = holder;
		doDraw();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	//绘图方法
	public void doDraw() {
		//没有图片时不锁定画布，避免画布被锁定后无法提交
		if (mBitmap == null) {
			return;
		}
		// mHolder is only assigned in surfaceCreated.
		Canvas canvas = mHolder.lockCanvas();  
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.WHITE);
		
		Matrix matrix = new Matrix();      //使用矩阵来映射平面坐标（图片贴到SurfaceView时，矩阵主要用于做图片旋转、缩放、镜像翻转等操作）
		RectF srcRectF = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());   //图片的原始区域矩形，也就是图片的四个顶点(x,y)坐标
		RectF desRectF = new RectF(0, 0, getWidth(), getHeight());   //SurfaceView的区域矩形，也就是SurfaceView的四个顶点(x,y)坐标 
		//将 src 矩形按照 scaleToFit 指定的规则映射到 SurfaceView 中
		//ScaleToFit.CENTER：图片的中心会和SurfaceView的中心对齐，然后图片在x,y方向的缩放会保持统一致， 就是宽和高的缩放比例保持一直，缩放后的图片会适配SurfaceView宽高中较短的一边
		matrix.setRectToRect(srcRectF, desRectF, Matrix.ScaleToFit.CENTER);   
		
		// One two-float buffer reused for each mapped corner.
		float [] srcPoint = new float[2];
		//画图片
		canvas.drawBitmap(mBitmap, matrix, null);   //按上面根据视图大小确定的matrix变换后绘制图片
		
		//生成所有四边形的路径
		synchronized(this) {  //临界资源，多线程控制，只能有一个线程进入之后参数才可修改成功。
			Iterator<Quadrangle> iter = mQuadrangles.iterator();
			while(iter.hasNext()) {
				Quadrangle quadrangle = iter.next();
				// Corners run leftTop, leftBottom, rightBottom, rightTop and back to leftTop, so
				// each shape closes; all quadrangles go into one path and are filled in a single
				// drawPath call.
				matrix.mapPoints(srcPoint, quadrangle.getLeftTop());  //矩阵根据四个顶点的具体x和y，再用mapPoints算出得到的矩阵的四个顶点x和y
				mPath.moveTo(srcPoint[0],
						srcPoint[1]);
				matrix.mapPoints(srcPoint, quadrangle.getLeftBottom());
				mPath.lineTo(srcPoint[0],
						srcPoint[1]);
				matrix.mapPoints(srcPoint, quadrangle.getRightBottom());
				mPath.lineTo(srcPoint[0], 
						srcPoint[1]);
				matrix.mapPoints(srcPoint, quadrangle.getRightTop());
				mPath.lineTo(srcPoint[0], 
						srcPoint[1]);
				matrix.mapPoints(srcPoint, quadrangle.getLeftTop());
				mPath.lineTo(srcPoint[0], 
						srcPoint[1]);
			}
		}
		//画四边形（mPath指定的四边形）
		canvas.drawPath(mPath, paintLine);
		// Without this reset, the next draw would repaint every earlier outline as well.
		mPath.reset();
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);  //设置抗锯齿 
		paint.setColor(Color.RED);  //设置画笔红色
		synchronized(this) {
			if (mFocusedQuadrangle != null) {
				matrix.mapPoints(srcPoint, mFocusedQuadrangle.getLeftTop());  //为了绘制四边形焦点的感应区
				// Radius 30 is in view pixels, so it does not change with the image scale.
				canvas.drawCircle(srcPoint[0],
						srcPoint[1], 30.0f, paint); // 绘制圆
				matrix.mapPoints(srcPoint, mFocusedQuadrangle.getLeftBottom());
				canvas.drawCircle(srcPoint[0], 
						srcPoint[1], 30.0f, paint);
				matrix.mapPoints(srcPoint, mFocusedQuadrangle.getRightBottom());
				canvas.drawCircle(srcPoint[0], 
						srcPoint[1], 30.0f, paint);
				matrix.mapPoints(srcPoint, mFocusedQuadrangle.getRightTop());
				canvas.drawCircle(srcPoint[0], 
						srcPoint[1], 30.0f, paint);
			}
		}
		mHolder.unlockCanvasAndPost(canvas);//结束锁定画图，并提交改变  
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Matrix viewMatrix = new Matrix();
		Matrix inverseViewMatrix = new Matrix();
		RectF srcRectF = new RectF(0, 0, mBitmap.getWidth(),
				mBitmap.getHeight());
		RectF desRectF = new RectF(0, 0, getWidth(), getHeight());
		// Same fit as doDraw, so the inverse matches what is on screen. Example: a 1000x500 bitmap
		// in a 500x500 view scales by 0.5 and is offset 125 down, so a touch at (100,225) maps to
		// (200,200).
		viewMatrix.setRectToRect(srcRectF, desRectF, Matrix.ScaleToFit.CENTER);
		
		viewMatrix.invert(inverseViewMatrix);  //求逆矩阵，把触摸坐标映射回图片坐标
		
		float[] pts = new float[2];
		inverseViewMatrix.mapPoints(pts, new float[] { e.getX(), e.getY() });
		
		// Once a quadrangle is focused the hit test is skipped, so it keeps receiving moves even
		// when the finger leaves it.
		if(mFocusedQuadrangle == null) {
			Iterator<Quadrangle> iterator = mQuadrangles.iterator();
			while(iterator.hasNext()) {
				Quadrangle quad = iterator.next();
				if(quad.isHit(pts[0], 
						pts[1])) {
					mFocusedQuadrangle = quad;
					break;
				}
			}
		}
		
		// A new quadrangle appears only on a release over empty area, and that same ACTION_UP is
		// then passed to it below.
		if(mFocusedQuadrangle == null && e.getAction() == MotionEvent.ACTION_UP) {
			mFocusedQuadrangle = new Quadrangle(pts[0],
					pts[1]);
			mQuadrangles.add(mFocusedQuadrangle);
		}
		
		if(mFocusedQuadrangle != null) {
			mFocusedQuadrangle.touch(e.getAction(), 
					pts[0],
					pts[1]);
		}
		doDraw();
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	/**
	 * No redraw here; the bitmap shows on the next doDraw.
	 */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	/**
	 * First call drops the focus; later calls remove the most recently added quadrangle, and it
	 * returns false once nothing is left.
	 */
	public boolean removeOrUnforcusQuadrangle() {
		if(mFocusedQuadrangle != null) {
			mFocusedQuadrangle = null;
			doDraw();
			return true;
		}
		int size = mQuadrangles.size();
		if(size > 0) {
			mQuadrangles.remove(size - 1);
			doDraw();
			return true;
		}
		return false;
	}
	
	public void clearQuadrangles() {
		if(mFocusedQuadrangle != null) {
			mFocusedQuadrangle = null;
		}
		mQuadrangles.clear();
		doDraw();
	}

	public void setQuadrangles(ArrayList<Quadrangle> quadrangles) {
		mQuadrangles = quadrangles;
	}
	
	public ArrayList<Quadrangle> getQuadrangles() {
		return mQuadrangles;
	}
}
