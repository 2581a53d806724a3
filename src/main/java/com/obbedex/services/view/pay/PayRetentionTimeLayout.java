/*
 * Shows a live day/hour/minute/second countdown to an activity's end time, given in epoch seconds.
 * update() validates the retention data and then starts a chain: updateCountdown renders the
 * remaining time and posts itself again one second later through the main-thread handler, until
 * the end time passes. The handler is the one piece of shared state. cancelTick clears it before
 * each new countdown and when the view is detached, so only one chain is ever pending.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.RetentionInfo;
import com.obbedex.services.external.hex.ResourceUtil;

public class PayRetentionTimeLayout extends RelativeLayout
{
    /**
     * Bound to the main looper so that ticks run on the UI thread, where the text views may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    public PayRetentionTimeLayout(Context context)
    {
        super(context);
        init();
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The handler field is already set here, because field initializers run before the rest of the
     * constructor body calls init.
     */
    private void init()
    {
        try
        {
            cancelTick();
            bindViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Once now reaches or passes endTime, it shows all zeros and posts no further tick, which ends
     * the chain.
     */
    private void updateCountdown(long endTime)
    {
        long now = System.currentTimeMillis() / 1000;
        if (now >= endTime)
        {
            setTimeParts(0, 0, 0, 0);
            return;
        }

        long remain = endTime - now;
        // Splits the remaining seconds into units. For example, 90061 s is 1 day (86400), 1 hour
        // (3600), 1 minute and 1 second.
        long day = remain / (24 * 60 * 60);
        long hour = (remain % (24 * 60 * 60)) / (60 * 60);
        long minute = (remain % (60 * 60)) / 60;
        long second = remain % 60;
        setTimeParts(day, hour, minute, second);

        // The next tick recomputes from the clock rather than subtracting one, so a delayed tick
        // still shows the correct remaining time.
        scheduleTick(endTime);
    }

    private void setTimeParts(long day, long hour, long minute, long second)
    {
        if (dayView != null)
        {
            dayView.setText(String.valueOf(day));
        }
        if (hourView != null)
        {
            hourView.setText(String.valueOf(hour));
        }
        if (minuteView != null)
        {
            minuteView.setText(String.valueOf(minute));
        }
        if (secondView != null)
        {
            secondView.setText(String.valueOf(second));
        }
    }

    private void bindViews()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutResId = ResourceUtil.getResourceId("layout", "mumu_sdk_layout_pay_retention_time");
        View view = inflater.inflate(layoutResId, this, true);
        if (view == null)
        {
            return;
        }

        int id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_time_day");
        dayView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_time_hour");
        hourView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_time_minute");
        minuteView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_time_second");
        secondView = view.findViewById(id);
    }

    /**
     * The Runnable captures endTime, so each tick counts toward the same target.
     */
    private void scheduleTick(final long endTime)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateCountdown(endTime);
            }
        }, 1000L);
    }

    /**
     * A null token removes every pending callback and message on this handler, which stops any
     * running countdown.
     */
    private void cancelTick()
    {
        try
        {
            handler.removeCallbacksAndMessages(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the countdown only when retention is non-null, its type is RETENTION_TYPE_TIME and
     * activityInfo is present. Otherwise the card is hidden.
     */
    public void update(RetentionInfo retention)
    {
        try
        {
            // Cancelling first keeps an older chain from running alongside the new one, and also
            // stops ticking when the card is being hidden.
            cancelTick();

            boolean hide = retention == null;
            RetentionInfo.ActivityInfo activity = null;
            if (!hide)
            {
                int type = retention.retentionType;
                activity = retention.activityInfo;
                hide = type != RetentionInfo.RETENTION_TYPE_TIME;
            }
            if (!hide)
            {
                hide = activity == null;
            }
            if (hide)
            {
                setVisibility(GONE);
            }
            else
            {
                setVisibility(VISIBLE);
                updateCountdown(activity.endTime);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the self-posting ticks once the view leaves the window, so the handler no longer
        // refers to this layout.
        cancelTick();
    }
}
