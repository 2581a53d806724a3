/*
 * Shows a fragment-based message dialog with a title string resource and either a single confirm
 * button or confirm plus cancel. The static show methods build an instance, set its type, title
 * and optional listener, then show it under the tag "e5". Title and type survive recreation
 * through onSaveInstanceState and onCreate, but the listener does not, so a recreated two-button
 * dialog closes itself. onViewCreated wires the buttons, and each click dismisses the dialog
 * before it notifies the listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmDialog extends DialogFragment {
  /**
   * -1 means "no title"; onViewCreated then leaves the layout's own text in place.
   */
  private int titleResId = -1;
  private String type = "";
  private ConfirmListener listener;

  public interface ConfirmListener {
    void onConfirm();

    void onCancel();
  }

  // 提示框接口，提供提示框的创建方法
  public static void show(Activity activity, int titleResId) {
    ConfirmDialog dialog = new ConfirmDialog();
    // 提示框类型
    dialog.setType("type_only_confirm");
    // 设置提示框标题
    dialog.setTitleResId(titleResId);
    //显示提示框
    dialog.show(activity.getFragmentManager(), "e5");
    // Set after show(), which commits its transaction asynchronously, so the flag is already
    // stored when the dialog is built.
    dialog.setCancelable(true);
  }

  public static void showWithListener(Activity activity, int titleResId,
      ConfirmListener listener) {
    ConfirmDialog dialog = new ConfirmDialog();
    // 提示框类型
    dialog.setType("type_confirm_and_cancel");
    // 设置提示框标题
    dialog.setTitleResId(titleResId);
    // 设置提示框的点击回调
    dialog.setListener(listener);
    //显示提示框
    dialog.show(activity.getFragmentManager(), "e5");
    dialog.setCancelable(true);
  }

  private void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  private void setType(String type) {
    this.type = type;
  }

  private void setTitleResId(int resId) {
    titleResId = resId;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //设置对话框样式
    setStyle(STYLE_NORMAL, ResourceUtil.getResourceId("style", "MuMuSdkConfirmDialog"));
    // 系统重建时恢复标题和类型；点击回调无法恢复，需回调的提示框直接关闭
    if (savedInstanceState != null) {
      // The defaults match the field initial values, so a bundle without these keys behaves like a
      // fresh instance.
      titleResId = savedInstanceState.getInt("title_res_id", -1);
      type = savedInstanceState.getString("type", "");
      if (listener == null && type.equals("type_confirm_and_cancel")) {
        dismiss();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only title and type are saved, under the same keys onCreate reads back; the listener is kept
    // in memory only.
    outState.putInt("title_res_id", titleResId);
    outState.putString("type", type);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_confirm_quit"), container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 提示信息文本框
    TextView mainMessageText = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_subtitle"));
    // 左侧按钮（取消）
    View cancelBtn = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button_1"));
    // 右侧按钮（确认）
    View confirmBtn = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button_2"));

    // 设置主要提示文本
    if (mainMessageText != null && titleResId != -1) {
      // For example, a title id passed to show() is set here; with -1 the text view is not
      // touched.
      mainMessageText.setText(titleResId);
    }

    // 设置左侧按钮
    if (cancelBtn != null) {
      // Only "type_only_confirm" hides the cancel button; any other type, including "", gets a
      // cancel handler.
      if (type.equals("type_only_confirm")) {
        cancelBtn.setVisibility(View.GONE);
      } else {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Dismissing first closes the dialog even when listener is null, as with show(), or
            // when the callback throws.
            ConfirmDialog.this.dismiss();
            if (listener != null) {
              listener.onCancel();
            }
          }
        });
      }
    }

    // 设置右侧按钮
    if (confirmBtn != null) {
      confirmBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ConfirmDialog.this.dismiss();
          if (listener != null) {
            listener.onConfirm();
          }
        }
      });
    }
  }
}
