// Stand-in for lovely-dialog's LovelyChoiceDialog: lists an adapter's items and reports the one chosen, then closes.
package b.f.a;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class b_2 extends a_2<b_2> {
    /** OnItemSelectedListener */
    public interface c_2<T> {
        /** onItemSelected(position, item) */
        void a(int position, T item);
    }

    private final ListView list;

    public b_2(Context context) {
        super(context);
        list = new ListView(context);
        content.addView(list);
    }

    /** setItems(adapter, listener) */
    public <T> b_2 a(final ArrayAdapter<T> adapter, final c_2<T> listener) {
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.a(position, adapter.getItem(position));
            dialog.dismiss();
        });
        return this;
    }
}
