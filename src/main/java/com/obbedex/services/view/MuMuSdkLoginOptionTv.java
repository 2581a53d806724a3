package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The "other account" link under a login list: shown or hidden, and one listener for its click.
 */
public class MuMuSdkLoginOptionTv extends TextView {
    public interface OtherLoginListener {
        void onClick();
    }

    public MuMuSdkLoginOptionTv(Context context) {
        super(context);
    }

    public MuMuSdkLoginOptionTv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(boolean visible, final OtherLoginListener listener) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
