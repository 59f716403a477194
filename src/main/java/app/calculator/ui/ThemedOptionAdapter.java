/*
 * Renders a themed option list in which MODE_NAME entries appear as section headers, while
 * OPTION_DATA and MODE_DATA entries appear as clickable rows with a radio icon. The constructor
 * reads the dlc_theme preference once, parses it to a theme number with 0 as the fallback, and
 * precomputes six colors from it. getView picks which part of the row layout is visible from the
 * entry type. It marks a data row as chosen when the row's value equals the matching field of the
 * ChoicePair settings. Row clicks go to a listener built with the entry and this adapter.
 */
package app.calculator.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleria.dlcalculator.R;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import prefs.PrefsHelper;

public final class ThemedOptionAdapter extends ArrayAdapter {
    public final int backgroundColor;
    public final int iconTint;
    public final ArrayList items;
    public final LayoutInflater inflater;
    public final int itemLayout;
    public final int normalColor;
    public final int pressedColor;
    public final ChoicePair settings;
    public final int subTextColor;
    public final int textColor;

    public ThemedOptionAdapter(Context context, ArrayList items, ChoicePair settings) {
        super(context, R.layout.row_themed_option, items);
        this.itemLayout = R.layout.row_themed_option;
        this.items = items;
        this.settings = settings;
        this.inflater = LayoutInflater.from(context);
        // A failure in reading or parsing falls back to theme 0, so all six colors are still
        // computed.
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
        // The colors are final fields, so a theme change only shows in a newly created adapter.
        this.backgroundColor = CalculatorUtils2.getBackgroundColor(theme);
        this.iconTint = CalculatorUtils2.getIconColor(theme);
        this.textColor = CalculatorUtils2.getTitleTextColor(theme);
        this.subTextColor = CalculatorUtils2.getTextColor(theme, true);
        this.pressedColor = CalculatorUtils2.getPressedColor(theme);
        this.normalColor = CalculatorUtils2.getNormalColor(theme);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(this.itemLayout, parent, false);
        } else {
            view = convertView;
        }
        // A position past the end of items returns the inflated or recycled view untouched.
        OptionItem item = (OptionItem) CollectionsKt.getOrNull(this.items, position);
        if (item == null) {
            return view;
        }
        LinearLayout nameContainer = (LinearLayout) view.findViewById(R.id.option_container);
        TextView nameTextView = (TextView) view.findViewById(R.id.option_header);
        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
        if (nameTextView != null) {
            nameTextView.setSingleLine(true);
        }
        if (nameTextView != null) {
            nameTextView.setEllipsize(truncateAt);
        }
        if (nameTextView != null) {
            nameTextView.setHorizontallyScrolling(false);
        }
        nameTextView.setBackgroundColor(this.backgroundColor);
        nameTextView.setTextColor(this.textColor);
        OptionItemType modeName = OptionItemType.MODE_NAME;
        OptionItemType type = item.type;
        // The header text and the data row are mutually exclusive: a MODE_NAME entry shows only
        // the header, and every other type shows only the data row.
        nameTextView.setVisibility(type == modeName ? 0 : 8);
        ((LinearLayout) view.findViewById(R.id.option_data_row)).setVisibility(type != modeName ? 0 : 8);
        TextView textView = (TextView) view.findViewById(R.id.option_text);
        if (textView != null) {
            textView.setSingleLine(true);
        }
        if (textView != null) {
            textView.setEllipsize(truncateAt);
        }
        if (textView != null) {
            textView.setHorizontallyScrolling(false);
        }
        textView.setTextColor(this.subTextColor);
        ImageView imageView = (ImageView) view.findViewById(R.id.option_icon);
        imageView.setBackgroundColor(0);
        String str = item.label;
        if (type == modeName) {
            nameTextView.setText(str);
            nameContainer.setBackgroundColor(this.backgroundColor);
            // Header rows get a flat background and a null click listener, which also clears any
            // listener left on a recycled view.
            nameContainer.setOnClickListener((View.OnClickListener) null);
        } else if (type == OptionItemType.OPTION_DATA || type == OptionItemType.MODE_DATA) {
            textView.setVisibility(0);
            imageView.setVisibility(0);
            ColorDrawable colorDrawable = new ColorDrawable(this.pressedColor);
            ColorDrawable colorDrawable2 = new ColorDrawable(this.normalColor);
            // The first matching state set wins. The three single-state sets therefore use the
            // pressed color, and the empty set, which matches any state, must come last to supply
            // the normal color.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{16842919}, colorDrawable);
            stateListDrawable.addState(new int[]{16842913}, colorDrawable);
            stateListDrawable.addState(new int[]{16842908}, colorDrawable);
            stateListDrawable.addState(new int[0], colorDrawable2);
            nameContainer.setBackground(stateListDrawable);
            nameContainer.setPaddingRelative(0, 0, 0, 0);
            nameContainer.setOnClickListener(new com.google.android.material.snackbar.SearchAndOptionClickListener(4, item, this));
            textView.setText(str);
            ChoicePair choicePair = this.settings;
            choicePair.getClass();
            // The entry matching the current choice gets the other icon
            int iconRes = R.drawable.ic_radio_off;
            // Ordinal 1 compares the entry value with settings.first, and ordinal 2 compares it
            // with settings.second. For example, when first is 3, an ordinal 1 entry with value 3
            // gets ic_radio_on, while one with value 4 keeps ic_radio_off.
            switch (type.ordinal()) {
                case 1:
                    if (choicePair.first == item.value) {
                        iconRes = R.drawable.ic_radio_on;
                    }
                    break;
                case 2:
                    if (choicePair.second == item.value) {
                        iconRes = R.drawable.ic_radio_on;
                    }
                    break;
                default:
                    break;
            }
            imageView.setImageResource(iconRes);
            // MULTIPLY blends the theme tint with the icon's own colors rather than replacing
            // them.
            imageView.setColorFilter(this.iconTint, PorterDuff.Mode.MULTIPLY);
        }
        return view;
    }
}
