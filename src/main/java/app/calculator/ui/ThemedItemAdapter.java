/*
 * Shows a reorderable list of DateEntry rows, each with up to three lines of text and a handle
 * icon colored by the saved theme. The constructor reads the dlc_theme preference once and parses
 * it to a theme number. getView turns that number into text and icon colors. moveItem shifts an
 * entry using the adapter's remove and insert.
 */
package app.calculator.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleria.dlcalculator.R;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import prefs.PrefsHelper;

public final class ThemedItemAdapter extends ArrayAdapter {
    public final ArrayList items;
    public final LayoutInflater inflater;
    public final int itemLayout;
    public final int textColor;

    public ThemedItemAdapter(Context context, ArrayList items) {
        super(context, R.layout.row_reorder_item, items);
        this.itemLayout = R.layout.row_reorder_item;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Any failure reading the preference, or a value that does not parse as an integer, leaves
        // the theme at 0.
        String str = "";
        try {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                str = CalculatorUtils.getStringPreference(PrefsHelper.getPreferences(applicationContext), "dlc_theme", "");
            }
        } catch (Exception unused) {
        }
        int theme = 0;
        try {
            int parseInt = Integer.parseInt(str);
            theme = parseInt;
        } catch (Exception unused) {
        }
        // textColor holds the parsed theme number itself; getView passes it to CalculatorUtils2 to
        // get the actual colors.
        this.textColor = theme;
    }

    /**
     * The target index is applied after the removal, so moveItem(0, 2) on [A, B, C] gives [B, C,
     * A].
     */
    public final void moveItem(int from, int to) {
        DateEntry item = (DateEntry) getItem(from);
        remove(item);
        insert(item, to);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(this.itemLayout, parent, false);
        } else {
            view = convertView;
        }
        // getOrNull makes a position past the end of items return the view without filling it.
        DateEntry item = (DateEntry) CollectionsKt.getOrNull(this.items, position);
        if (item == null) {
            return view;
        }
        TextView textView = (TextView) view.findViewById(R.id.reorder_item_text);
        int theme = this.textColor;
        textView.setTextColor(CalculatorUtils2.getTextColor(theme, true));
        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
        textView.setMaxLines(3);
        textView.setEllipsize(truncateAt);
        textView.setHorizontallyScrolling(false);
        CharSequence charSequence = item.text;
        if (charSequence == null) {
            charSequence = "";
        }
        textView.setText(charSequence);
        ImageView imageView = (ImageView) view.findViewById(R.id.reorder_item_handle);
        imageView.setColorFilter(CalculatorUtils2.getIconColor(theme), PorterDuff.Mode.MULTIPLY);
        imageView.setImageResource(R.drawable.ic_reorder);
        imageView.setBackgroundColor(0);
        return view;
    }
}
