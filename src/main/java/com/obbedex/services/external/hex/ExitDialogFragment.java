/*
 * Shows the quit panel inside the SDK's launch activity, with a title bar, an ad image and confirm
 * and cancel buttons. Confirm reports onQuit(true) to the SDK handler, while the close icon and
 * cancel both report onQuit(false). Each of these paths then closes the host through finishHost.
 * loadAd fills the image: it asks for ads only when a login with a token is active, and otherwise,
 * or when the request fails, it shows a bundled default picture.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.TitleBarView;

public class ExitDialogFragment extends Fragment {
    /**
     * Set in onCreateView before loadAd runs; showDefaultAd and the ad callbacks all draw into it.
     */
    private ImageView adImage;

    private void exitGame() {
        MuMuApiImpl.getInstance().getHandler().onQuit(false);
        finishHost();
    }

    /**
     * Uses the session record that ActivityRecordManager keeps for the host activity, so that
     * controller closes the session; only an activity without a record is finished directly.
     */
    private void finishHost() {
        Activity activity = this.getActivity();
        ActivityApi controller = ActivityRecordManager.getInstance().findRecord(activity);
        if (controller != null) {
            controller.closeSession(activity);
        } else {
            activity.finish();
        }
    }

    private void loadAd() {
        if (this.getActivity() == null) {
            return;
        }

        LoginInfo info = SdkManager.getInstance().getActiveLogin();
        // A null login or an empty token skips the network request and shows the default image at
        // once.
        boolean isValid = info != null && !TextUtils.isEmpty(info.getToken());
        if (isValid) {
            MumuApi.getInstance().requestAds(new ResponseCallback<AdsResponse>(this.getActivity()) {
                @Override
                public void onSuccess(AdsResponse adsResponse) {
                    // The reply arrives after the request, when the fragment may be detached or
                    // its activity closing; in either case the response is dropped and no view is
                    // touched.
                    if (ExitDialogFragment.this.getActivity() == null) {
                        return;
                    }
                    if (ExitDialogFragment.this.getActivity().isFinishing()) {
                        return;
                    }

                    if (adsResponse != null && adsResponse.getAds() != null && !adsResponse.getAds().isEmpty()) {
                        // Only the first ad in the list is used; any others are ignored.
                        final AdsResponse.AdItem item = adsResponse.getAds().get(0);
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening the ad URL can throw, for example when no app handles
                                // it; the error is logged and the panel stays open.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(item.getUrl()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ExitDialogFragment.this.startActivity(intent);
                                } catch (Exception e) {
                                    SdkLog.logException(e);
                                }
                            }
                        });
                        ImageLoader.LoadOptions loadOptions = new ImageLoader.LoadOptions();
                        loadOptions.setLocal(true);
                        // The size is read when the reply arrives, not when the view is built, so
                        // it reflects whatever layout has happened by then.
                        loadOptions.setSize(adImage.getMeasuredWidth(), adImage.getMeasuredHeight());
                        new ImageLoader(ExitDialogFragment.this.getActivity()).load(item.getImage(), new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onFail() {
                                // A failed image download falls back to the bundled picture.
                                ExitDialogFragment.this.showDefaultAd();
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                adImage.setImageBitmap(bitmap);
                            }
                        }, loadOptions);
                    } else {
                        showDefaultAd();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // A request error shows the default image only while the activity is still
                    // attached and not finishing.
                    if (ExitDialogFragment.this.getActivity() != null && !ExitDialogFragment.this.getActivity().isFinishing()) {
                        showDefaultAd();
                    }
                }
            });
        } else {
            showDefaultAd();
        }
    }

    public static ExitDialogFragment newInstance() {
        return new ExitDialogFragment();
    }

    private void confirmExit() {
        MuMuApiImpl.getInstance().getHandler().onQuit(true);
        finishHost();
    }

    private void showDefaultAd() {
        // The drawable id is looked up by name at run time through ResourceUtil.
        this.adImage.setImageResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_default_quit_ad_img"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every layout, view id, drawable and string here is found by name through ResourceUtil
        // rather than by generated R constants.
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_quit"), container, false);
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setTitle(ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_quit"), getString(ResourceUtil.getResourceId("string", "mumu_sdk_exit_game")));
        titleBarView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame();
            }
        });
        // adImage must be assigned before loadAd below, because loadAd calls showDefaultAd
        // straight away when no login is active.
        this.adImage = (ImageView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_exit_img"));
        view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_exit_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // Cancel takes the same path as the title bar's close icon and reports onQuit(false).
        view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame();
            }
        });
        loadAd();
        return view;
    }
}
