package app.calculator.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.bytedance.sdk.component.IL.bg.IL.a_2;

/**
 * Keeps the unit converter's search in sync. Each edit stores the query on the owner, shows or
 * hides the clear button, and refreshes the dialog list for this position.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final ImageButton button;
    public final UnitConverterFragment owner;
    public final int position;

    public SearchTextWatcher(UnitConverterFragment owner, ImageButton button, int position) {
        this.owner = owner;
        this.button = button;
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = s.toString();
        this.owner.filterQuery = query;
        // INVISIBLE keeps the button's space in the layout, so the row does not reflow when the
        // query becomes non-empty.
        this.button.setVisibility((query == null || a_2.e(query) == 0) ? View.INVISIBLE : View.VISIBLE);
        // Must run after filterQuery is stored so the refresh filters with the new text.
        this.owner.ensureDialogReady(this.position, false);
    }
}
