/*
 * Draws five heart-shaped petals around the centre into a background bitmap each time the view is
 * measured. onDraw overlays a pie wedge inside an offscreen layer so the colour shows only on the
 * petals. A touch inside 6/7 of the radius either snaps the wedge to one of five sectors,
 * recording a score and notifying a RankListener, or follows the touch angle freely. initFlower
 * sets the same state from a string. onMeasure must run before onDraw, because it creates the
 * bitmap and the centre.
 */
package com.lanmefen.pingkrproject.lanmefen.main.otherview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lanmefen.pingkrproject.R;

public class FiveHeartSurfaceView extends View{

    private Paint heartPaint;
    private Paint arcPaint;

    private Bitmap backGroudBitmap;
    private int radius;

    private float centerX;
    private float centerY;

    private Context context;

    private float sweepDegree;

    /**
     * When true, the sweep follows the touch angle; when false, it snaps to five 72° sectors.
     */
    private boolean whetherCountDecimal = false;
    /**
     * Petals are rotated by 360/heartCount degrees in integer math: 72° for five.
     */
    private int heartCount=5;

    /**
     * Start angle of the wedge, and the lower boundary of the first sector.
     */
    private int initAngle = 91;
    private float oldCent = 0;

    private Logger logger;

    /**
     * Stays 0 until a snapped touch picks a rank; initFlower does not change it.
     */
    private int scoreSelected = 0;

    /**
     * Holds the running animator, so that a new call can cancel it before two animators write to
     * sweepDegree.
     */
    private ValueAnimator progressAnimator;

    public FiveHeartSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        logger = Logger.getLogger();
        initPaint();
    }

    public interface RankListener{
        void onRank(int rank);
    }
    private RankListener mRankListener;

    public void setmRankListener(RankListener mRankListener) {
        this.mRankListener = mRankListener;
    }

    public int getSelectedScore(){
        return scoreSelected;
    }

    private void initPaint() {
        heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        heartPaint.setColor(context.getResources().getColor(R.color.colorLoginText11));
        heartPaint.setStyle(Paint.Style.FILL);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround8));
        arcPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The default size is 300 dp on each side, used for any AT_MOST or unspecified axis.
        int mHeight = dip2px(context,300);
        int mWidth = dip2px(context,300);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mWidth, mHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mWidth, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, mHeight);
        } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        } else {
            // Covers the remaining mode combinations: each EXACTLY axis keeps its spec size, and
            // any other axis gets the default.
            setMeasuredDimension(widthSpecMode == MeasureSpec.EXACTLY ? widthSpecSize : mWidth, heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize : mHeight);
        }

        // A new bitmap is made on every measure pass, sized to the measured dimensions.
        drawBackGroud();
    }

    private void drawBackGroud() {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        logger.d("width:"+width+"||height:"+height);

        centerX = width/2;
        centerY = height/2;

        // Half the shorter side: 600×800 gives centre (300, 400) and radius 300.
        radius = (int)Math.min(centerX , centerY);

        backGroudBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas backCanvas = new Canvas(backGroudBitmap);
        backCanvas.translate(centerX,centerY);

        // With radius 300: heartX = 120, heartY = 120/tan25° ≈ 257, topControlPositon ≈ 330,
        // controlPositionY ≈ 234 and controlPositionX ≈ 164. The petal's base is at the centre and
        // its tip is heartY above it.
        float heartX = (float)(radius * 2 / 5);
        float heartY = (float)(heartX / (Math.tan(Math.toRadians(25))));
        float topControlPositon = (float)(heartX / (Math.tan(Math.toRadians(20))));
        float controlPositionY = 10*heartY/11;
        float controlPositionX = (float)(controlPositionY*(Math.tan(Math.toRadians(35))));
        Path path = new Path();
        // The path is never reset, so each pass redraws the earlier, identical contours together
        // with the new one at the current rotation.
        for(int i=0;i<heartCount;i++){
            // The left curve rises to the tip and the right curve returns to the origin through
            // mirrored control points, so each petal is symmetric about the y axis.
            path.cubicTo(-controlPositionX, -controlPositionY, -heartX/2, -topControlPositon, 0, -heartY);
            path.cubicTo(heartX/2, -topControlPositon, controlPositionX, -controlPositionY, 0, 0);
            path.close();
            backCanvas.drawPath(path, heartPaint);
            // Rotations add up: five turns of 72° come back to the start.
            backCanvas.rotate(360/heartCount);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // An offscreen layer makes SRC_ATOP blend only with the petals drawn in it, not with
        // whatever lies behind the view; restore merges the layer back.
        canvas.saveLayer(0,0,width,height,null,Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(backGroudBitmap,0,0,heartPaint);

        canvas.translate(centerX,centerY);

        // Same value that drawBackGroud computes for this size; whetherInvalidate uses it for the
        // touch limit.
        radius = Math.min(width,height)/2;
        logger.d("radius:"+radius);
        // The oval covers the whole view, so the wedge reaches every petal; on a non-square view
        // the arc is elliptical.
        RectF rectF = new RectF(-width/2,-height/2,width/2,height/2);

        //设置绘制方式
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawArc(rectF,initAngle,sweepDegree,true, arcPaint);
        //清除绘制模式
        arcPaint.setXfermode(null);
        canvas.restore();
    }

    public void setProgress( final float sweepDegree) {
        // cancel also fires the old animator's end listener.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Starts from the current sweep, so an interrupted animation carries on from where it
        // stopped.
        ValueAnimator animtor = ValueAnimator.ofFloat(FiveHeartSurfaceView.this.sweepDegree, sweepDegree);
        progressAnimator = animtor;
        animtor.setInterpolator(new AccelerateDecelerateInterpolator());
        animtor.setDuration(100);

        animtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FiveHeartSurfaceView.this.sweepDegree = ((float) animation.getAnimatedValue());
                invalidate();
            }
        });

        animtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // sweepDegree here is the final parameter, so oldCent receives the target value.
                oldCent=sweepDegree;
            }
        });
        animtor.start();
    }

    private int dip2px(Context ctx, float dpValue) {
        // Reads the field context, not ctx. At density 2.0, 300 dp becomes 600 px; the +0.5 rounds
        // before truncation.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            //按下
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                positionToDegree(downX,downY);
                break;
            //按下移动
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                positionToDegree(moveX,moveY);
                break;
            //松开
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                positionToDegree(upX,upY);
                break;
        }
        return true;
    }

    private void positionToDegree(float x, float y) {
        // Angle in degrees clockwise from the positive x axis, normalised below to 0–360.
        double firstDegree = Math.atan2((y - centerY), (x - centerX));
        double secondDegree;
        secondDegree = (firstDegree * 180 / Math.PI);
        if (secondDegree < 0) {
            secondDegree = 360 + secondDegree;
        }

        double distance = (y - centerY) * (y - centerY) + (x - centerX) * (x - centerX);
        distance = Math.sqrt(distance);
        whetherInvalidate(secondDegree,distance);
    }

    /**
     * 是否重绘该组件
     */
    private void whetherInvalidate(double secondDegree, double distance) {
        // Integer math: a radius of 300 gives 1800/7 = 257 px; touches farther out are ignored.
        double dis = radius*6/7;
        if (distance < dis) {
            if (whetherCountDecimal){
                // Measures the angle from initAngle, wrapping below zero: a touch at 50° gives
                // −41, which becomes 319. This mode changes neither the colour nor the rank.
                double d = secondDegree - initAngle;
                if(d > 0)
                    setProgress((float)d);
                else
                    setProgress((float)(360+d));
            }
            else{
                // The bands cover the whole circle with no gaps, and each rank sweeps 72 × rank
                // from 91°. A touch at 200° gives rank 2 and a wedge ending at 235°.
                if (secondDegree > 91 && secondDegree <= 163) {
                    arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround9));
                    setProgress(72);
                    // The listener must be set before a touch lands inside the limit.
                    mRankListener.onRank(1);
                    scoreSelected =1;
                } else if (secondDegree > 163 && secondDegree <= 235) {
                    arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround8));
                    setProgress(144);
                    mRankListener.onRank(2);
                    scoreSelected =2;
                } else if (secondDegree > 235 && secondDegree <= 305) {
                    arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround7));
                    setProgress(216);
                    mRankListener.onRank(3);
                    scoreSelected =3;
                } else if ((secondDegree > 305 && secondDegree <= 360) || (secondDegree >= 0 && secondDegree <= 17) ) {
                    arcPaint.setColor(context.getResources().getColor(R.color.colorLoginText3));
                    setProgress(288);
                    mRankListener.onRank(4);
                    scoreSelected =4;
                } else if (secondDegree > 17 && secondDegree <= 91) {
                    arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround13));
                    setProgress(360);
                    mRankListener.onRank(5);
                    scoreSelected =5;
                }
            }
        }
    }

    /**
     * Accepts only "1" to "5"; other strings do nothing. score must be non-null and a listener
     * must be set. scoreSelected is left unchanged.
     */
    public void initFlower(String score){
        if(score.equals("1")){
            arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround9));
            setProgress(72);
            mRankListener.onRank(1);
        }else if(score.equals("2")){
            arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround8));
            setProgress(144);
            mRankListener.onRank(2);
        }else if(score.equals("3")){
            arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround7));
            setProgress(216);
            mRankListener.onRank(3);
        }else if(score.equals("4")){
            arcPaint.setColor(context.getResources().getColor(R.color.colorLoginText3));
            setProgress(288);
            mRankListener.onRank(4);
        }else if(score.equals("5")){
            arcPaint.setColor(context.getResources().getColor(R.color.colorLoginBackGround13));
            setProgress(360);
            mRankListener.onRank(5);
        }
    }

}
