/*
 * Shows a screen for setting the account password. The title bar's close and back actions call
 * close() and back(). Submit sends the typed password with the current SDK token through
 * MumuApi.setPassword, and the loading view replaces the button while the request runs. On success
 * a toast is shown and the screen closes; on error the button returns and the server's message is
 * shown.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

public class SetPasswordFragment extends BaseFragment {

   private EditText mPasswordEdit;//密码输入栏
   private Button mSubmitButton;//提交按钮
   private LoadingView mLoadingView;//加载动画

   public static SetPasswordFragment newInstance() {
      return new SetPasswordFragment();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view itself.
      final View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_password_setting"), container, false);
      TitleBarView titleBarView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
      titleBarView.setOnCloseListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            close();
         }
      });
      titleBarView.setTitle(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            back();
         }
      }, this.getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_modify_pw_title")));
      mSubmitButton = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_password_setting_button"));
      mLoadingView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_password_setting_bar_view"));
      // 提交
      mSubmitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // mPasswordEdit is assigned later in this method, but this runs only on a click after
            // onCreateView returns, so the field is set by then.
            final String password = mPasswordEdit.getText().toString();
            // Only empty input is rejected here; any other password rule is left to the server and
            // arrives through onError.
            if (TextUtils.isEmpty(password)) {
               ToastUtil.showToast(getActivity(), getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_error_password_null")));
               return;
            }
            // Hiding the button stops repeat submits while the request is pending. Only onError
            // restores it, since success closes the screen.
            mLoadingView.setVisibility(View.VISIBLE);
            mSubmitButton.setVisibility(View.GONE);
            MumuApi.getInstance().setPassword(SdkManager.getInstance().getToken(), password, new ResponseCallback<BaseResponse>(getActivity()) {
               @Override
               public void onSuccess(BaseResponse data) {
                  ToastUtil.showToast(getActivity(), getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_set_pw_success")));
                  close();
               }

               @Override
               public void onError(int code, String error) {
                  mLoadingView.setVisibility(View.GONE);
                  mSubmitButton.setVisibility(View.VISIBLE);
                  ToastUtil.showToast(getActivity(), error);
               }
            });
         }
      });
      mPasswordEdit = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_password_setting"));
      ImageView cleanImg = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_password_setting_clean"));
      ImageView showPasswordImg = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_password_setting_show_pwd"));
      // Hands the field and its clear and show-password icons to BaseFragment's initEditText.
      initEditText(mPasswordEdit, cleanImg, showPasswordImg);
      return view;
   }

}
