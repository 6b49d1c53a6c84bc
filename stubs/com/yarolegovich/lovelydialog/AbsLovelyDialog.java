// Stand-in for lovely-dialog's AbsLovelyDialog: an AlertDialog whose view has a coloured top with an icon, a
// title and a message.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {
    final Context context;
    final AlertDialog.Builder builder;
    final LinearLayout content;
    AlertDialog dialog;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    AbsLovelyDialog(Context context) {
        this.context = context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        top = new LinearLayout(context);
        top.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        top.addView(icon);
        title = new TextView(context);
        title.setTextAppearance(context, android.R.style.TextAppearance_Large);
        title.setVisibility(View.GONE);
        message = new TextView(context);
        message.setVisibility(View.GONE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(top);
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setPadding(pad, pad, pad, 0);
        text.addView(title);
        text.addView(message);
        content.addView(text);
        builder = new AlertDialog.Builder(context).setView(content);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return self();
    }

    public T setTitleGravity(int gravity) {
        title.setGravity(gravity);
        return self();
    }

    public T setMessageGravity(int gravity) {
        message.setGravity(gravity);
        top.setGravity(gravity);
        return self();
    }

    public T setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        icon.setVisibility(View.VISIBLE);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return self();
    }

    public T setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return self();
    }

    public T setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return self();
    }

    public T setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public T show() {
        dialog = builder.create();
        dialog.show();
        return self();
    }
}
