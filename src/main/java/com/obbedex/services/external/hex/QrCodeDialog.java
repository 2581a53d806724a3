/*
 * Shows a bitmap in its own Dialog, centered on a transparent layout, with the dialog sized to the
 * bitmap's pixel dimensions. It fills the overridden BaseDialog hooks for size, content view and
 * dialog creation. A cancel is forwarded to the supplied CancelListener, and a dismiss clears the
 * inherited dialog reference.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QrCodeDialog extends BaseDialog {
   private Bitmap bitmap;
   private CancelListener cancelListener;

   public QrCodeDialog(Activity activity, Bitmap bitmap,CancelListener cancelListener) {
      super(activity);
      this.bitmap = bitmap;
      this.cancelListener = cancelListener;
   }

   @Override
   protected int getDialogHeight() {
      // Width and height come straight from the bitmap, so the bitmap must be non-null before the
      // dialog is sized.
      return bitmap.getHeight();
   }

   @Override
   protected int getDialogWidth() {
      return bitmap.getWidth();
   }

   @Override
   protected View createContentView() {
      LinearLayout.LayoutParams lp;
      // 最外层layout，内容居中、背景透明
      LinearLayout layout = new LinearLayout(activity);
      layout.setGravity(Gravity.CENTER);
      layout.setBackgroundColor(Color.TRANSPARENT);

      ImageView image = new ImageView(activity);
      // The white background shows through any transparent pixels of the bitmap, while the outer
      // layout stays transparent.
      image.setBackgroundColor(Color.WHITE);
      image.setImageBitmap(bitmap);
      lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layout.addView(image, lp);
      return layout;
   }

   @Override
   protected Dialog createDialog() {
      // The style is looked up by name at runtime.
      Dialog dialog = new Dialog(activity, getResourceId("UniSDKMatrixSDK_QrDialog", "style"));

      final QrCodeDialog that = this;
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialogInterface) {
            // cancelListener is called without a null check, so the constructor needs a non-null
            // listener. A cancel also ends in a dismiss, so the dismiss listener below runs after
            // this one.
            cancelListener.onCancel(dialogInterface);
         }
      });

      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            UniMatrixLogger.debug("dialog dismiss");
            // Clears the inherited dialog field once the dialog closes for any reason.
            that.dialog = null;
         }
      });
      return dialog;
   }

   public interface CancelListener{
      void onCancel(DialogInterface dialogInterface);
   }
}
