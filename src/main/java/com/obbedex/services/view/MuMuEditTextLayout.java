/*
 * Gives the row an EditText under the id that ResourceUtil resolves, creating a single-line,
 * full-width one when the row has none. Callers can switch that field to a text password or a
 * six-digit numeric password. Each style method gets the field through ensureEditText, so it also
 * works when called before the row has added one.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.ResourceUtil;

/**
 * An input row of the account pages around the EditText "mumu_sdk_input_edittext"; the row adds
 * that EditText when its layout has none.
 */
public class MuMuEditTextLayout extends RelativeLayout {
    public static final int PAY_PASSWORD_LENGTH = 6;

    public MuMuEditTextLayout(Context context) {
        this(context, null);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null attrs means the row was built in code rather than inflated, and onFinishInflate
        // will not run for it, so the EditText is added here. Inflated rows wait until their
        // children exist.
        if (attrs == null) {
            ensureEditText();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureEditText();
    }

    private EditText ensureEditText() {
        int id = ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext");
        EditText editText = findViewById(id);
        if (editText == null) {
            editText = new EditText(getContext());
            editText.setId(id);
            editText.setSingleLine(true);
            addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return editText;
    }

    public void setPasswordStyle() {
        ensureEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * The pay password is six digits.
     */
    public void setPayPasswordStyle() {
        EditText editText = ensureEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces every filter the field had, so afterwards only the six-character
        // length limit applies.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PAY_PASSWORD_LENGTH)});
    }

    public void setPasswordInput() {
        setPayPasswordStyle();
    }
}
