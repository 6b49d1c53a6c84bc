// Stand-in for lovely-dialog's AbsLovelyDialog: an AlertDialog whose view has a coloured top with an icon, a
// title and a message.
package b.f.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public abstract class a_2<T extends a_2<T>> {
    final Context context;
    final AlertDialog.Builder builder;
    final LinearLayout content;
    AlertDialog dialog;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    a_2(Context context) {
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

    /** setTopColorRes(colorRes) */
    public T h(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return self();
    }

    /** setTitleGravity(gravity) */
    public T f(int gravity) {
        title.setGravity(gravity);
        return self();
    }

    /** setMessageGravity(gravity) */
    public T e(int gravity) {
        message.setGravity(gravity);
        top.setGravity(gravity);
        return self();
    }

    /** setIcon(drawableRes) */
    public T c(int iconRes) {
        icon.setImageResource(iconRes);
        icon.setVisibility(View.VISIBLE);
        return self();
    }

    /** setCancelable(cancelable) */
    public T a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return self();
    }

    /** setTitle(title) */
    public T b(CharSequence text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return self();
    }

    /** setMessage(message) */
    public T a(CharSequence text) {
        message.setText(text);
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return self();
    }

    /** setMessage(stringRes) */
    public T d(int messageRes) {
        return a(context.getString(messageRes));
    }

    /** show() */
    public T d() {
        dialog = builder.create();
        dialog.show();
        return self();
    }
}
