// Stand-in for lovely-dialog's LovelyStandardDialog: the dialog's positive, negative and neutral buttons, each
// calling its listener (if any) and closing the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {
    /** The AlertDialog places the buttons itself. */
    public enum ButtonLayout { HORIZONTAL }

    private int buttonsColor;

    /**
     * The layout is ignored and only HORIZONTAL exists, while lovely-dialog also offers VERTICAL.
     */
    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context);
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    public LovelyStandardDialog setNeutralButton(String text, View.OnClickListener listener) {
        builder.setNeutralButton(text, click(listener));
        return this;
    }

    @Override
    public LovelyStandardDialog show() {
        super.show();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            dialog.getButton(which).setTextColor(buttonsColor);
        }
        return this;
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
