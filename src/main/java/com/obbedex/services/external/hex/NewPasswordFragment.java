/*
 * Collects a new password twice and submits it by one of five routes chosen by the "type"
 * argument: old password, SMS code, WeChat ticket plus login token, pay password with a ticket, or
 * a mobile reset for a forgotten password. Arguments are read in onCreateView before initViews,
 * because the view setup branches on type. Both text watchers call updateConfirmButton, which
 * enables the confirm button only while both fields have text. submit checks that the two texts
 * match, starts the button's loading state and dispatches the request. Failures stop loading and
 * show a toast, while successes update the cached flags and then leave through finishFlow or
 * goBack, whose destination depends on type and fromTag.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;

public class NewPasswordFragment extends AccountBaseFragment implements FragmentBackHandler {
  /**
   * Drives the field styling in initViews, the request in submit and the destination in goBack; it
   * stays empty when no arguments were given.
   */
  private String type = "";
  private EditText passwordEdit, confirmEdit;
  private MuMuLoadingButton loadingButton;
  /**
   * smsCode, oldPassword, mobile and ticket come from earlier steps, and each route uses only some
   * of them: oldPassword for by_psw, smsCode for by_sms and forget, mobile for forget, and ticket
   * for the pay and WeChat routes.
   */
  private String smsCode = "";
  private String oldPassword = "";
  private String mobile = "";
  private String ticket = "";
  /**
   * "fragment_tag_goods_info" marks a page opened from the goods page, which changes how
   * finishFlow and goBack leave.
   */
  private String fromTag = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null)
      return null;
    // Each getString defaults to "", so a missing key leaves the field non-null and the equals
    // checks in initViews cannot throw.
    Bundle bundle = getArguments();
    if (bundle != null) {
      type = bundle.getString("type", "");
      smsCode = bundle.getString("sms_code", "");
      oldPassword = bundle.getString("old_psw", "");
      mobile = bundle.getString("mobile", "");
      ticket = bundle.getString("ticket", "");
      fromTag = bundle.getString(BaseFragment.FROM_TAG, "");
    }
    // Must run after the fields above are read, since the styling, hints and close button depend
    // on type.
    initViews(rootView);
    return rootView;
  }

  private void initViews(View rootView) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // -1 means the caller gave no title, so the change-password string is used; without
      // arguments no title is set at all.
      int titleResId = bundle.getInt("center_title_id", -1);
      View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          goBack();
        }
      };
      initTitle(rootView, (titleResId == -1 ? ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_pw")
          : titleResId), backClickListener);
    }

    // The layout is shared with other account pages, so the SMS login and retrieve options are
    // hidden here.
    setInputIndex(0);
    hideSmsLogin();
    hideRetrieveOptions();
    setTip(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_bind_account_tip"));

    // 初始化密码输入框
    MuMuEditTextLayout editTextLayout1 = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_edittext_layout_1"));
    // Both edit-text layouts contain a child with the same id, so each field is looked up inside
    // its own layout rather than from rootView.
    passwordEdit = editTextLayout1.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext"));
    if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
      editTextLayout1.setPayPasswordStyle();
      passwordEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_login_input_pay_pw"));
      TrackHelper.trackEvent("支付密码", "支付密码-通过身份验证");
    } else {
      editTextLayout1.setPasswordStyle();
      passwordEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_login_input_pw"));
    }
    passwordEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateConfirmButton();
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });

    // 初始化确认密码输入框
    MuMuEditTextLayout editTextLayout2 = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_edittext_layout_2"));
    confirmEdit = editTextLayout2.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext"));
    if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
      editTextLayout2.setPayPasswordStyle();
      confirmEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_login_input_pay_pw_again"));
    } else {
      editTextLayout2.setPasswordStyle();
      confirmEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_login_input_pw_again"));
    }
    confirmEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateConfirmButton();
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });

    // 初始化确定(提交)按钮
    loadingButton = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
    loadingButton.setText(ResourceUtil.getResourceId("string", "mumu_sdk_alert_confirm"));
    loadingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

    //初始化头部关闭按钮
    if (type.equals("type_forget_psw")) {
      // In the forget flow the close button reports a login cancel and finishes the activity,
      // instead of using the default close.
      TextView signOption = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_sign_option"));
      signOption.setText(ResourceUtil.getResourceId("string", "mumu_sdk_back_to_sign_in_page"));
      signOption.setVisibility(View.VISIBLE);
      initCloseButton(rootView, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          retLoginCancel(getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_cancel")));
          mAc.finish();
        }
      });
    } else {
      initDefaultCloseButton(rootView);
    }

    // Run once so the button starts disabled while both fields are still empty.
    updateConfirmButton();
  }


  private void changePasswordByOldPassword(String newPassword) {
    // Success goes through onSetPasswordSuccess; on error only the loading stops, leaving the
    // inputs so the user can retry.
    MumuApi.getInstance().changePasswordByOldPassword(oldPassword, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
      @Override
      public void onSuccess(BaseResponse response) {
        onSetPasswordSuccess();
      }

      @Override
      public void onError(int code, String error) {
        loadingButton.stopLoading();
        ToastUtil.showToast(getActivity(), error);
      }
    });
  }

  private void changePasswordBySms(String newPassword) {
    MumuApi.getInstance().changePasswordBySms(smsCode, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
      @Override
      public void onSuccess(BaseResponse response) {
        onSetPasswordSuccess();
      }

      @Override
      public void onError(int code, String error) {
        loadingButton.stopLoading();
        ToastUtil.showToast(getActivity(), error);
      }
    });
  }

  private void setPayPassword(String newPassword) {
    MumuApi.getInstance().setPayPassword(ticket, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
      @Override
      public void onSuccess(BaseResponse response) {
        // isSetPayPsw is read before it is set to true, so the toast tells a change apart from a
        // first set. If no cached user is found, there is no toast and no flag update, but the
        // flow still finishes.
        CachedUserInfo uc = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
        if (uc != null) {
          String toastText;
          if (uc.isSetPayPsw()) {
            TrackHelper.trackEvent("支付密码", "支付密码-修改支付密码成功");
            toastText = getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_pw_modify_success"));
          } else {
            toastText = getString(ResourceUtil.getResourceId("string", "mumu_sdk_set_empty_pay_password_success"));
          }
          ToastUtil.showToast(getActivity(), toastText);
        }
        if (uc != null) {
          uc.setSetPayPsw(true);
          SdkManager.getInstance().setCachedUser(uc);
        }
        finishFlow();
      }

      @Override
      public void onError(int code, String error) {
        loadingButton.stopLoading();
        ToastUtil.showToast(getActivity(), error);
      }
    });
  }

  private void changePasswordByMobile(String newPassword) {
    // The forget route goes back directly with a default toast and updates no cached login flags.
    MumuApi.getInstance().resetPasswordByMobile(mobile, smsCode, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
      @Override
      public void onSuccess(BaseResponse response) {
        goBack();
        ToastUtil.showToastDefault(getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
      }

      @Override
      public void onError(int code, String error) {
        loadingButton.stopLoading();
        ToastUtil.showToast(getActivity(), error);
      }
    });
  }

  private void changePasswordByWechat(String newPassword) {
    // The active login's token is sent, or an empty string when nobody is logged in.
    LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
    String token = "";
    if (loginInfo != null) {
      token = loginInfo.getToken();
    }
    MumuApi.getInstance().changePasswordByWechat(token, ticket, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
      @Override
      public void onSuccess(BaseResponse response) {
        onSetPasswordSuccess();
      }

      @Override
      public void onError(int code, String error) {
        loadingButton.stopLoading();
        ToastUtil.showToast(getActivity(), error);
      }
    });
  }

  private void finishFlow() {
    // From the goods page, closeWithCheckPayStatus may handle the close itself by returning true;
    // otherwise close() runs. Other origins leave through goBack.
    if (fromTag.equals("fragment_tag_goods_info")) {
      if (closeWithCheckPayStatus())
        return;
      close();
    } else
      goBack();
  }

  private void goBack() {
    // Also reached from the title back button and the system back. Account types return to
    // IdentifyUserFragment or WechatQrcodeFragment when opened from the goods page, and otherwise
    // pop to AccountManageFragment. The forget type and unknown types use back().
    switch (type) {
    case "type_update_psw_by_psw":
    case "type_update_psw_by_sms":
    case "type_update_pay_psw":
      if (fromTag.equals("fragment_tag_goods_info"))
        clear("IdentifyUserFragment");
      else
        pop("AccountManageFragment");
      break;

    case "type_update_psw_by_wechat":
    case "type_update_pay_psw_wechat":
      if (fromTag.equals("fragment_tag_goods_info"))
        clear("WechatQrcodeFragment");
      else
        pop("AccountManageFragment");
      break;

    case "type_forget_psw":
      back();
      break;
    default:
      back();
      break;
    }
  }

  /**
   * 设置密码成功后更新本地状态并结束流程
   */
  private void onSetPasswordSuccess() {
    // isSetPsw is read before the flag is set, choosing the "modified" text over the "set" text.
    // The flag is then saved both on the cached user and on the active login.
    CachedUserInfo uc = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
    if (uc != null) {
      String msg = uc.isSetPsw() ? getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_pw_modify_success"))
          : getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_set_pw_success"));
      ToastUtil.showSuccess(getActivity(), msg);
      uc.setSetPsw(true);
      SdkManager.getInstance().setCachedUser(uc);
    }
    LoginInfo lastLogin = SdkManager.getInstance().getActiveLogin();
    if (lastLogin != null) {
      lastLogin.setSetPsw(true);
      SdkManager.getInstance().saveLogin(lastLogin);
    }
    finishFlow();
  }

  private void submit() {
    String newPassword = passwordEdit.getText().toString();
    String confirmPassword = confirmEdit.getText().toString();
    // A mismatch returns before loading starts, so the button stays usable for another try.
    if (!newPassword.equals(confirmPassword)) {
      ToastUtil.showToastRes(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_inconsistent_password_input"));
      return;
    }
    // Loading starts before dispatch, and each route's onError stops it again.
    loadingButton.startLoading();

    switch (type) {
    case "type_update_psw_by_psw":
      // 原密码方式
      changePasswordByOldPassword(newPassword);
      break;
    case "type_update_psw_by_sms":
      // 短信方式
      changePasswordBySms(newPassword);
      break;
    case "type_update_psw_by_wechat":
      changePasswordByWechat(newPassword);
      break;
    case "type_update_pay_psw_wechat":
    case "type_update_pay_psw":
      //修改支付密码
      setPayPassword(newPassword);
      break;
    case "type_forget_psw":
      //忘记密码
      changePasswordByMobile(newPassword);
      break;
    default:
      break;
    }
  }

  // 根据输入框的内容更新确定按钮的可用情况
  private void updateConfirmButton() {

    // 判断密码是否有输入
    boolean isPasswordEntered = true;
    // A field not yet assigned counts as filled; for example "abc" with an empty confirm field
    // gives false and disables the button.
    if (passwordEdit != null && TextUtils.isEmpty(passwordEdit.getText())) {
      isPasswordEntered = false;
    }

    // 判断确认密码是否有输入
    boolean isConfirmEntered = true;
    if (confirmEdit != null && TextUtils.isEmpty(confirmEdit.getText())) {
      isConfirmEntered = false;
    }

    // 如果两个输入框都有输入，确定按钮可用
    loadingButton.setEnabled(isPasswordEntered && isConfirmEntered);
  }

  /**
   * Consumes the back press by returning true after routing through goBack, just as the title back
   * button does.
   */
  @Override
  public boolean onBackPressed() {
    goBack();
    return true;
  }
}
