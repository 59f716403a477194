package app.calculator.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers;

/**
 * Keeps the unit converter's search in sync. Each edit stores the query on the owner, shows or
 * hides the clear button, and refreshes the dialog list for this position. The second variant does
 * the same for the currency picker (state), whose list is searched by DispatchRunnable2 kind 2.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final ImageButton button;
    public final UnitConverterFragment owner;
    public final int position;
    public final AlertBuilder state;
    public final Context context;

    public SearchTextWatcher(UnitConverterFragment owner, ImageButton button, int position) {
        this.owner = owner;
        this.button = button;
        this.position = position;
        this.state = null;
        this.context = null;
    }

    public SearchTextWatcher(AlertBuilder state, ImageButton button, Context context) {
        this.owner = null;
        this.button = button;
        this.position = 0;
        this.state = state;
        this.context = context;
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
        if (this.state != null) {
            this.state.searchText = query;
            this.button.setVisibility((query == null || SharedHelpers.trimmedLength(query) == 0) ? View.INVISIBLE : View.VISIBLE);
            new Thread(new DispatchRunnable2(2, this.state, this.context, null, false)).start();
            return;
        }
        this.owner.filterQuery = query;
        // INVISIBLE keeps the button's space in the layout, so the row does not reflow when the
        // query becomes non-empty.
        this.button.setVisibility((query == null || SharedHelpers.trimmedLength(query) == 0) ? View.INVISIBLE : View.VISIBLE);
        // Must run after filterQuery is stored so the refresh filters with the new text.
        this.owner.ensureDialogReady(this.position, false);
    }
}
