/*
 * Draws a background image with a coloured pie wedge that shows only on the image's opaque pixels.
 * A touch is turned into an angle and a distance from the centre, and five angle bands pick a rank
 * from 1 to 5. Each rank sets the wedge colour, notifies a RankListener and sets the sweep.
 * onSizeChanged must run before touches are handled, because it sets the centre that the angle is
 * measured from.
 */
package com.lanmefen.pingkrproject.lanmefen.main.otherview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lanmefen.pingkrproject.R;

import mabeijianxi.camera.util.Log;

public class FiveHeartPictureView extends View{

    private TextPaint mTextPaint;

    //初始化画画的画笔
    private Paint mPaint;

    //需要绘制的背景图的bitmap
    private Bitmap mBackgroundBitmap;

    //控件的高和宽
    private int mWidth = 9 * 35;
    /**
     * Default of 315 px, used only for the axis that is not AT_MOST when just one axis is AT_MOST;
     * onSizeChanged replaces both values.
     */
    private int mHeight = 9 * 35;

    /**
     * Set to 5/4 of the shorter side. It sizes the wedge's bounding box (side mRadius) and limits
     * how far from the centre a touch can land.
     */
    private int mRadius;

    //    扇形扫过的角度
    private float sweepDegree = 0;

    //    扇形旋转的角度
    private float initDegree = 96;

    private float centerX;
    private float centerY;

    /**
     * Start value of the next sweep animation; it changes only when an animation ends.
     */
    private float oldCent;

    private Context pictContext;
    private Logger logger;


    public FiveHeartPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e("*****FiveHeartPictureView","构造方法");
        pictContext = context;
        initPaint();

    }

    public interface RankListener{
        void onRank(int rank);
    }
    private RankListener mRankListener;

    public void setmRankListener(RankListener mRankListener) {
        this.mRankListener = mRankListener;
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置抗锯齿
        mPaint.setAntiAlias(true);
        //设置颜色
        mPaint.setColor(Color.GRAY);
        //设置画笔风格
        mPaint.setStyle(Paint.Style.FILL);
        //获取需要绘制的背景图的bitmap
        mBackgroundBitmap = getBitmapFromDrawable(getResources().getDrawable(R.drawable.zero));

        logger=Logger.getLogger();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.e("*****FiveHeartPictureView","onMeasure");
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(widthSpecSize, heightSpecSize);
        Log.e("*****FiveHeartPictureView","widthSpecSize:"+widthSpecSize);
        Log.e("*****FiveHeartPictureView","heightSpecSize:"+heightSpecSize);
        Log.e("*****FiveHeartPictureView","min:"+min);

        // Example: a 400 px shorter side gives mRadius 500. onDraw recomputes it from the real
        // size.
        mRadius = min * 5 / 4;
        // If none of the branches match (for example, a mode is UNSPECIFIED), the size set by
        // super.onMeasure stays.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(min, min);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mWidth, min);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(min, mHeight);
        } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(min, min);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.e("*****FiveHeartPictureView","onSizeChanged");
        mWidth = w;
        mHeight = h;

        // Integer division before the float store, so an odd width of 301 gives a centre of 150.
        centerX = mWidth/2;
        centerY = mHeight/2;

        Log.e("*****FiveHeartPictureView","centerX:"+centerX);
        Log.e("*****FiveHeartPictureView","centerY:"+centerY);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.e("*****FiveHeartPictureView","onDraw");
        mRadius = Math.min(mWidth,mHeight) * 5/4;
        super.onDraw(canvas);
        if (null != mBackgroundBitmap) {
            // A new bitmap is built on every draw, at the full view size.
            Bitmap bitmap = createBitmap();
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private Bitmap createBitmap() {
        //新建一个bitmap
        Bitmap finalBmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        //设置R的最小值
        int min = Math.min(mWidth,mHeight);
        Log.e("*****FiveHeartPictureView","min"+min);
        //以bitmap创建画布
        Canvas canvas = new Canvas(finalBmp);
        //平移画布的位置到中间
        canvas.translate(mWidth/2,mHeight/2);
        RectF rect = new RectF(-mRadius/2,-mRadius/2,mRadius/2,mRadius/2);
        //设置背景图片
        canvas.drawBitmap(mBackgroundBitmap, -min/2, -min/2,mPaint);
        //绘制扇形
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawArc(rect, initDegree, sweepDegree, true, mPaint);
        //清除混合模式
        mPaint.setXfermode(null);

        return finalBmp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("*****FiveHeartPictureView","onTouchEvent");
        int action = event.getAction();
        // Down, move and up are all handled the same way; other actions are ignored. Returning
        // true keeps the gesture's later events coming to this view.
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
        // atan2 returns −π to π; with y pointing down, angles grow clockwise, matching drawArc.
        double firstDegree = Math.atan2((y - centerY), (x - centerX));

        double secondDegree;
        secondDegree = (firstDegree * 180 / Math.PI);
        // Maps angles into 0–360: a touch straight above the centre gives −90, which becomes 270.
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
        // The limit is mRadius itself (1.25 × the shorter side), not half of it. The gaps between
        // bands (157–164, 230–238, 300–310, 15–25, 85–96) change nothing.
        if (distance < mRadius) {

            if (secondDegree > 96 && secondDegree <= 157) {
                mPaint.setColor(pictContext.getResources().getColor(R.color.colorLoginBackGround9));
                // mRankListener must be set before the first touch that falls in a band.
                mRankListener.onRank(1);
                // The sweep is counted from initDegree: a touch at 200° gives rank 2 and a wedge
                // from 96° to 230°.
                setProgress(74);
            } else if (secondDegree > 164 && secondDegree <= 230) {
                mPaint.setColor(pictContext.getResources().getColor(R.color.colorLoginBackGround8));
                mRankListener.onRank(2);
                setProgress(134);
            } else if (secondDegree > 238 && secondDegree <= 300) {
                mPaint.setColor(pictContext.getResources().getColor(R.color.colorLoginBackGround7));
                mRankListener.onRank(3);
                setProgress(204);
            } else if ((secondDegree > 310 && secondDegree <= 360) || (secondDegree >= 0 && secondDegree <= 15)) {
                mPaint.setColor(pictContext.getResources().getColor(R.color.colorLoginText3));
                mRankListener.onRank(4);
                setProgress(276);
            } else if (secondDegree > 25 && secondDegree <= 85) {
                mPaint.setColor(pictContext.getResources().getColor(R.color.colorLoginBackGround13));
                mRankListener.onRank(5);
                setProgress(360);
            }
        }
    }

    /*
   * 扇形动画处理
   * */
    private void setProgress(float sweep) {
        ValueAnimator animtor = ValueAnimator.ofFloat(oldCent, sweep);
        animtor.setInterpolator(new AccelerateDecelerateInterpolator());
        // With zero duration, the interpolator has no visible effect and the sweep moves straight
        // to its target.
        animtor.setDuration(0);

        animtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // createBitmap reads this field on the redraw that invalidate requests.
                FiveHeartPictureView.this.sweepDegree = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // An animation started before this one ends begins from the earlier oldCent value.
                oldCent = sweep;
            }
        });
        animtor.start();
    }


    /**
     * drawable 转bitmap
     * @param drawable
     * @return
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Returns null for a null drawable or when memory runs out. onDraw then skips drawing.
        // Bitmap drawables are returned directly; other drawables are rendered at their intrinsic
        // size.
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
