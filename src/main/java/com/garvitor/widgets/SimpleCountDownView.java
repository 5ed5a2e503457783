/*
 * Shows a countdown as hour, minute and second text views, with optional labels on either side.
 * startTimer drives a CountDownTimer that fires each second. Each tick turns the secToTime output
 * into a 时/分/秒 string, and setTimeView parses that string back into its three parts. colorRes is
 * set through setRightText. It recolours the labels and separators and becomes the background of
 * the three number boxes. Only one timer runs at a time; stopTimer or a finished countdown clears
 * it.
 */
package com.garvitor.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.utils.TimeUtils;

public class SimpleCountDownView extends RelativeLayout {

    private CountDownTimer mCountDownTimer;
    private Context mContext;
    private OnTimerFinishListener mOnTimerFinishListener;
    private TextView mPkTimerLeft;
    private TextView pk_timer_right;
    private TextView mHour;
    private TextView hour_minute_split;
    private TextView mMinute;
    private TextView minute_second_split;
    private TextView mSecond;
    /**
     * 0 means no colour chosen; setGroundColor does nothing until a positive id is set.
     */
    private int colorRes = 0;

    public SimpleCountDownView(Context context) {
        this(context, null);
    }

    public SimpleCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View view = inflate(context, R.layout.simple_count_down_view, this);
        initView(view);
    }

    /**
     * color is a resource id that is used both as a text colour and as a background resource. It
     * recolours every part of the view, not only the right text.
     */
    public void setRightText(String text, int color) {
        this.colorRes = color;
        setGroundColor();
        pk_timer_right.setText(text);
        pk_timer_right.setVisibility(VISIBLE);
        invalidate();
    }

    private void setGroundColor() {
        // Skips the default 0 so no lookup is made for a missing resource.
        if (colorRes > 0) {
            mPkTimerLeft.setTextColor(mContext.getResources().getColor(colorRes));
            mHour.setBackgroundResource(colorRes);
            hour_minute_split.setTextColor(mContext.getResources().getColor(colorRes));
            mMinute.setBackgroundResource(colorRes);
            minute_second_split.setTextColor(mContext.getResources().getColor(colorRes));
            mSecond.setBackgroundResource(colorRes);
            pk_timer_right.setTextColor(mContext.getResources().getColor(colorRes));
        }
    }

    public void setLeftText(String text) {
        mPkTimerLeft.setText(text);
        mPkTimerLeft.setVisibility(VISIBLE);
        invalidate();
    }


    /**
     * duration is in seconds, and duration * 1000 is computed as an int. Values above 2147483
     * seconds therefore overflow before reaching CountDownTimer. Calls are ignored while a timer
     * is running.
     */
    public void startTimer(int duration) {
        if (mCountDownTimer != null) {
            return;
        }
        mCountDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 4999 ms shows as 4 seconds.
                // secToTime gives "01:02:03"; setTimeView needs "01时02分03秒".
                String time = TimeUtils.secToTime((int) (millisUntilFinished / 1000)).replaceFirst(":", "时").replaceFirst(":", "分") + "秒";
                setTimeView(time);
            }

            @Override
            public void onFinish() {
                // Shows zero before notifying, then clears the timer so startTimer can create a
                // new one.
                String time = TimeUtils.secToTime(0).replaceFirst(":", "时").replaceFirst(":", "分") + "秒";
                setTimeView(time);
                if (mOnTimerFinishListener != null) {
                    mOnTimerFinishListener.onFinish();
                }
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }

    public void setTimerFinishListener(OnTimerFinishListener listener) {
        mOnTimerFinishListener = listener;
    }

    /**
     * The input must contain 时, 分 and 秒 in that order, or substring throws. For "01时02分03秒", h is
     * "01", substring(2,5) gives "时02" and yields "02", and s becomes "03".
     */
    public void setTimeView(String time) {
        String h = time.substring(0, time.indexOf("时"));
        String m = time.substring(time.indexOf("时"), time.indexOf("分")).substring(1);
        String s = time.substring(time.indexOf("分"), time.indexOf("秒")).substring(1);
        mHour.setText(h);
        mMinute.setText(m);
        mSecond.setText(s);
        invalidate();
    }


    /**
     * cancel does not trigger onFinish, so the listener is not called and the last time stays
     * displayed.
     */
    public void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void initView(View view) {
        mPkTimerLeft = (TextView) view.findViewById(R.id.pk_timer_left);
        mHour = (TextView) view.findViewById(R.id.hour);
        hour_minute_split = (TextView) view.findViewById(R.id.hour_minute_split);
        mMinute = (TextView) view.findViewById(R.id.minute);
        minute_second_split = (TextView) view.findViewById(R.id.minute_second_split);
        mSecond = (TextView) view.findViewById(R.id.second);
        pk_timer_right = (TextView) view.findViewById(R.id.pk_timer_right);
        // colorRes is still 0 during construction, so colours first appear once setRightText
        // supplies one.
        setGroundColor();
    }

    /**
     * Called once when a countdown reaches zero, never after stopTimer.
     */
    public interface OnTimerFinishListener {
        void onFinish();
    }
}
