/*
 * A RelativeLayout for one payment option that inflates its layout into itself and keeps two child
 * images: a background whose drawable shows whether the option is selected, and a label that shows
 * the option's icon. setSelected and setUnselected swap the background drawable. loadIcon fetches
 * the icon from a URL through an image loader that is created on first use. The caller stores a
 * key here to identify which option the view stands for.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.ResourceUtil;

public class PayMethodView extends RelativeLayout {
    private ImageView selectedBgView;
    private ImageView labelView;
    /**
     * Created with its options on the first non-empty loadIcon call and reused for later icons.
     */
    ImageLoader imageLoader;
    ImageLoader.LoadOptions imageOptions;
    Context context;
    private String payMethodKey;

    public PayMethodView(Context context) {
        super(context);
        initView(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PayMethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view makes the returned view this layout itself, so the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId("layout",
                "mumu_sdk_fragment_goods_info_pay_method_view"), this, true);
        this.selectedBgView = view.findViewById(ResourceUtil.getResourceId("id",
                "mumu_sdk_pay_methods_selected_bg"));
        this.labelView = view.findViewById(ResourceUtil.getResourceId("id",
                "mumu_sdk_pay_methods_label"));
        this.context = context;
    }

    public void setUnselected() {
        // If the layout has no view with this id, the lookup leaves the field null and the
        // selection calls do nothing.
        if (this.selectedBgView != null) {
            this.selectedBgView.setImageResource(ResourceUtil.getResourceId("drawable",
                    "mumu_sdk_icon_pay_no_selected"));
        }
    }

    public void loadIcon(String iconUrl) {
        // A null or empty URL leaves the current icon as it is.
        if (!TextUtils.isEmpty(iconUrl)) {
            // Both objects are rebuilt if either one is missing; the options turn on caching and
            // local loading.
            if (imageLoader == null || imageOptions == null) {
                imageLoader = new ImageLoader(context);
                imageOptions = new ImageLoader.LoadOptions().setCache(true).setLocal(true);
            }
            imageLoader.display(iconUrl, labelView, imageOptions);
        }
    }

    public void setSelected() {
        if (this.selectedBgView != null) {
            this.selectedBgView.setImageResource(ResourceUtil.getResourceId("drawable",
                    "mumu_sdk_icon_pay_selected"));
        }
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    /**
     * Only stored; the view's appearance does not change.
     */
    public void setPayMethodKey(String key) {
        this.payMethodKey = key;
    }
}
