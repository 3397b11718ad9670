/*
 * A TextView that scrolls its text horizontally on its own. run moves the content by speed pixels
 * and reposts itself every 40 ms. When the scroll passes the measured text width, it jumps back to
 * minus the width set by setFullWidth, so the text re-enters from the far side. Scrolling happens
 * only when that width is positive and the text is wider than it. A positive repeat limit counts
 * finished passes and stops with a callback at zero.
 */
package com.ixronia.Challenger.control;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView implements Runnable {
    private boolean isStop = false;
    private int currentScrollX;
    private String mText = "";
    private float mTextWidth = 0;
    private int speed = 2;
    /**
     * The default -1, like 0, means no limit; only positive values count down in run.
     */
    private int marqueeLimit = -1;
    private OnMarqueeFinishListener onMarqueeFinishListener = null;
    private int mFullWidth = 0;

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context) {
        super(context);
    }

    public void setMarqueeRepeatLimit(int limit) {
        super.setMarqueeRepeatLimit(limit);
        marqueeLimit = limit;
    }

    private float getTextWidth() {
        String cText = getText().toString();
        // The measured width is cached until the text changes, so run does not measure the text on
        // every frame.
        if (mText == null || !mText.equals(cText)) {
            mText = new String(cText);
            Paint p = getPaint();
            mTextWidth = p.measureText(mText);
        }
        return mTextWidth;
    }

    public void run() {
        try {
            if (needScroll()) {
                currentScrollX += speed;
                scrollTo(currentScrollX, 0);
                // The move above happens even when stopped, so after stopScroll one last step
                // still shows; the loop then ends because nothing is reposted.
                if (!isStop) {
                    if (currentScrollX >= getTextWidth()) {
                        currentScrollX = -mFullWidth;
                        // For example, with a limit of 2, the second wrap brings it to 0, which
                        // stops scrolling and fires the listener.
                        if(marqueeLimit>0) {
                            marqueeLimit--;
                            if(marqueeLimit==0) {
                                isStop = true;
                                try {
                                    if(onMarqueeFinishListener!=null) {
                                        onMarqueeFinishListener.onMarqueeFinish();
                                    }
                                } catch (Exception e) {
                                }
                                return;
                            }
                        }
                    }
                    postDelayed(this, 40); // 每40豪秒刷新一次
                }
            }
        } catch (Exception e) {
        }
    }

    public void setFullWidth(int width) {
        mFullWidth = width;
    }

    public void startScroll() {
        if (needScroll()) {
            isStop = false;
            // Removing any pending post first keeps two loops from running together at double
            // speed.
            removeCallbacks(this);
            post(this);
        }
    }

    public void stopScroll() {
        isStop = true;
    }

    public void startFor0() {
        currentScrollX = 0;
        startScroll();
    }

    /**
     * startScroll clears isStop again when scrolling is needed, so this restarts at position 0 on
     * the first frame (−speed + speed). When scrolling is not needed, the view simply stays
     * stopped.
     */
    public void stopAndReset() {
        isStop = true;
        currentScrollX = -speed;
        startScroll();
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setOnMarqueeFinishListener(OnMarqueeFinishListener listener) {
        onMarqueeFinishListener = listener;
    }

    public boolean needScroll() {
        return mFullWidth>0 && getTextWidth()>mFullWidth;
    }

    public interface OnMarqueeFinishListener {
        public void onMarqueeFinish();
    }
}
