package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the account and gift-card pages; a MuMuVerticalScrollBar draws its position.
 */
public class MuMuListView extends ListView {

    public MuMuListView(Context context) {
        super(context);
    }

    public MuMuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
