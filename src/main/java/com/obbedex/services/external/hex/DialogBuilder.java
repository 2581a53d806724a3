/*
 * Wraps the platform AlertDialog.Builder in a chainable builder whose setters forward to it and
 * return the wrapper. The int overloads first resolve a string resource through the stored
 * context, and show builds and displays the dialog in one step.
 */
package com.obbedex.services.external.hex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs of the SDK: a message with a confirm and an optional cancel button.
 */
public class DialogBuilder {

    public static class Builder {
        private final Context context;
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * textId must be a string resource id; getString throws for an id it cannot resolve.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /**
         * Returns the displayed dialog so the caller can dismiss it later.
         */
        public AlertDialog show() {
            return builder.show();
        }
    }
}
