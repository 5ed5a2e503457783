/*
 * Shows a countdown as digit images in seven ImageViews, with optional text on either side. The
 * constructor reads a background resource from the styled attributes, inflates the layout, binds
 * the views and applies that background. startTimer runs a CountDownTimer that ticks once a
 * second. On each tick it formats the remaining seconds with TimeUtils.secToTime and passes the
 * result to setTimeView. setTimeView splits the time on ":" and turns each character into a mipmap
 * whose red or blue prefix depends on the background. Only one timer runs at a time; stopTimer or
 * a finished countdown clears it so startTimer can run again.
 */
package com.garvitor.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.TimeUtils;

public class CountDownView extends RelativeLayout {

    private CountDownTimer mCountDownTimer;
    private Context mContext;

    private OnTimerChangedListener mOnTimerChangedListener;

    private RelativeLayout mPkTimerLayout;
    private TextView mPkTimerLeft;
    private ImageView mPkTimer0;
    private ImageView mPkTimer1;
    private ImageView mPkTimer2;
    private ImageView mPkTimer3;
    private ImageView mPkTimer4;
    private ImageView mPkTimer5;
    private ImageView mPkTimer6;
    private TextView mPkTimerRight;
    /**
     * Background drawable id; getTimerImage also uses it to pick the colour of the digit images.
     */
    private int mBg;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CountDownView, 0, 0);
        try {
            // Reads index 0 of the styleable array and falls back to bg_15489f_corner_4 when the
            // attribute is unset; recycle in finally releases the TypedArray even if the read
            // throws.
            mBg = a.getResourceId(0, R.drawable.bg_15489f_corner_4);
        } finally {
            a.recycle();
        }
        // inflate attaches the layout to this view, so initView must bind mPkTimerLayout before
        // initData calls setBgDrawable on it.
        View view = inflate(context, R.layout.count_down_view, this);
        initView(view);
        initData();
    }

    private void initData() {
        setBgDrawable(mBg);
    }

    /**
     * Stores the id so later digits use the matching colour set; digits already on screen keep
     * their old images until the next setTimeView.
     */
    public void setBgDrawable(int drawable) {
        mBg = drawable;
        mPkTimerLayout.setBackgroundResource(drawable);
        invalidate();
    }

    public void setLeftText(String text) {
        mPkTimerLeft.setText(text);
        mPkTimerLeft.setVisibility(VISIBLE);
        invalidate();
    }

    public void setRightText(String text) {
        mPkTimerRight.setText(text);
        mPkTimerRight.setVisibility(VISIBLE);
        invalidate();
    }


    /**
     * duration is in seconds. The call is ignored while a timer is running, so call stopTimer
     * first or wait for onFinish before restarting.
     */
    public void startTimer(long duration) {
        if (mCountDownTimer != null) {
            return;
        }
        mCountDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 4999 ms shows as 4 seconds.
                String time = TimeUtils.secToTime((int) (millisUntilFinished / 1000));
                setTimeView(time);
                if (mOnTimerChangedListener != null) {
                    mOnTimerChangedListener.onTick();
                }
            }

            @Override
            public void onFinish() {
                String time = TimeUtils.secToTime(0);
                setTimeView(time);
                if (mOnTimerChangedListener != null) {
                    mOnTimerChangedListener.onFinish();
                }
                // Clearing the field after the final update lets a later startTimer create a new
                // countdown.
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }

    public void setTimerChangedListener(OnTimerChangedListener onTimerChangedListener) {
        mOnTimerChangedListener = onTimerChangedListener;
    }

    /**
     * Expects up to three colon-separated groups, and only the first group may have three
     * characters. For "123:04:05", slots 0-2 get 1,2,3, slots 3-4 get 0,4 and slots 5-6 get 0,5.
     * For "01:02:03", slot 2 is hidden and any character beyond these slots is ignored.
     */
    public void setTimeView(String time) {
        LogUtils.d("time : " + time);
        String[] times = time.split(":");
        for (int i = 0; i < times.length; i++) {
            String s = times[i];
            char[] chars = s.toCharArray();
            if (i == 0) {
                if (s.length() > 2) {
                    mPkTimer2.setVisibility(VISIBLE);
                } else {
                    mPkTimer2.setVisibility(GONE);
                }
            }
            for (int k = 0; k < chars.length; k++) {
                char c = chars[k];
                // Each character becomes part of a mipmap name, so every digit needs a red_ and
                // blue_ resource.
                int id = getTimerImage("" + c);
                if (i == 0 && k == 0) {
                    mPkTimer0.setImageResource(id);
                } else if (i == 0 && k == 1) {
                    mPkTimer1.setImageResource(id);
                } else if (i == 0 && k == 2) {
                    mPkTimer2.setImageResource(id);
                } else if (i == 1 && k == 0) {
                    mPkTimer3.setImageResource(id);
                } else if (i == 1 && k == 1) {
                    mPkTimer4.setImageResource(id);
                } else if (i == 2 && k == 0) {
                    mPkTimer5.setImageResource(id);
                } else if (i == 2 && k == 1) {
                    mPkTimer6.setImageResource(id);
                }
            }
        }
    }

    /**
     * The red set is used only for the bg_e95050_corner_4 background; any other background falls
     * through to blue.
     */
    private int getTimerImage(String timerPrefix) {
        if (mBg == R.drawable.bg_e95050_corner_4) {
            return getId("red_" + timerPrefix);
        }
        return getId("blue_" + timerPrefix); // default:blue
    }

    /**
     * Looks the name up as a mipmap in this app's package; getIdentifier returns 0 when no such
     * resource exists.
     */
    public int getId(String name) {
        Resources res = getResources();
        return res.getIdentifier(name,
                "mipmap", mContext.getPackageName());
    }


    /**
     * CountDownTimer.cancel does not call onFinish, so the listener is not notified and the last
     * digits stay on screen.
     */
    public void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void initView(View view) {
        mPkTimerLayout = view.findViewById(R.id.pk_timer_layout);
        mPkTimerLeft = view.findViewById(R.id.pk_timer_left);
        mPkTimer0 = view.findViewById(R.id.pk_timer_0);
        mPkTimer1 = view.findViewById(R.id.pk_timer_1);
        mPkTimer2 = view.findViewById(R.id.pk_timer_2);
        mPkTimer3 = view.findViewById(R.id.pk_timer_3);
        mPkTimer4 = view.findViewById(R.id.pk_timer_4);
        mPkTimer5 = view.findViewById(R.id.pk_timer_5);
        mPkTimer6 = view.findViewById(R.id.pk_timer_6);
        mPkTimerRight = view.findViewById(R.id.pk_timer_right);
    }

    /**
     * onTick fires after each digit update and onFinish fires after zero is shown.
     */
    public interface OnTimerChangedListener {
        void onTick();

        void onFinish();
    }
}
