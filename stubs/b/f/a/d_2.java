// Stand-in for lovely-dialog's LovelyStandardDialog: the dialog's positive, negative and neutral buttons, each
// calling its listener (if any) and closing the dialog.
package b.f.a;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class d_2 extends b.f.a.a_2<d_2> {
    /** ButtonLayout: the AlertDialog places the buttons itself. */
    public enum a_2 { HORIZONTAL }

    private int buttonsColor;

    public d_2(Context context, a_2 buttonLayout) {
        super(context);
    }

    /** setButtonsColorRes(colorRes) */
    public d_2 k(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    /** setPositiveButton(text, listener) */
    public d_2 c(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    /** setNegativeButton(text, listener) */
    public d_2 a(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    /** setNeutralButton(text, listener) */
    public d_2 b(String text, View.OnClickListener listener) {
        builder.setNeutralButton(text, click(listener));
        return this;
    }

    @Override
    public d_2 d() {
        super.d();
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
