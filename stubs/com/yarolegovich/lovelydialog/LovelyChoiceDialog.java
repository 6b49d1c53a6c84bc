// Stand-in for lovely-dialog's LovelyChoiceDialog: lists an adapter's items and reports the one chosen, then closes.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LovelyChoiceDialog extends AbsLovelyDialog<LovelyChoiceDialog> {
    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    private final ListView list;

    public LovelyChoiceDialog(Context context) {
        super(context);
        list = new ListView(context);
        content.addView(list);
    }

    public <T> LovelyChoiceDialog setItems(final ArrayAdapter<T> adapter, final OnItemSelectedListener<T> listener) {
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onItemSelected(position, adapter.getItem(position));
            dialog.dismiss();
        });
        return this;
    }
}
