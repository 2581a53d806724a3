package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box with its text beside it: the protocol consent on the login page, "don't remind me"
 * on the quit dialog. A click on the text follows its link when one is given, else ticks the box.
 */
public class ProtocolCheckBoxView2 extends LinearLayout {
    private final CheckBox checkBox;
    private final TextView textView;
    private String text = "";
    private View.OnClickListener linkListener;
    private int colorRes = -1;

    public ProtocolCheckBoxView2(Context context) {
        this(context, null);
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        checkBox = new CheckBox(context);
        textView = new TextView(context);
        addView(checkBox);
        addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onClick(v);
                } else {
                    checkBox.toggle();
                }
            }
        });
    }

    /**
     * colorRes is a colour resource for the text; -1 leaves a value as it is.
     */
    public void setProtocolStyle(int colorRes, int textSizeSp) {
        this.colorRes = colorRes;
        if (textSizeSp > 0) {
            textView.setTextSize(textSizeSp);
        }
    }

    public void setProtocolText(String text, View.OnClickListener linkListener) {
        this.text = text == null ? "" : text;
        this.linkListener = linkListener;
    }

    public void refresh() {
        textView.setText(text);
        if (colorRes > 0) {
            textView.setTextColor(getResources().getColor(colorRes));
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
