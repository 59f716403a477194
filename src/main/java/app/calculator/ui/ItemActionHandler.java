/*
 * Handles a tap on a row of an expandable list dialog. It looks up the visible entry at the tapped
 * position and acts on the ordinal of the entry's type. Depending on that type it dismisses the
 * dialog, reports the entry label to the optional onAction callback, or expands a group and
 * refreshes the adapter. Ordinals 0 and 2 do nothing.
 */
package app.calculator.ui;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ItemActionHandler implements Function2<Object, Object, Object> {
    public final ExpandableListBuilder store;
    public final Function1<Object, Object> onAction;
    public final RowAdapter adapter;

    public ItemActionHandler(ExpandableListBuilder store, Function1<Object, Object> onAction, RowAdapter adapter) {
        this.store = store;
        this.onAction = onAction;
        this.adapter = adapter;
    }

    @Override
    public final Object invoke(Object dialog, Object position) {
        AlertDialogFragment dialog2 = (AlertDialogFragment) dialog;
        // position must index visibleItems as currently filtered. It is unboxed from an Integer,
        // so a null or out-of-range position throws.
        ListEntry item = (ListEntry) this.store.visibleItems.get((int) position);
        // Cases follow the ordinal of the entry's type
        switch (item.type.ordinal()) {
            case 1:
                dialog2.dismissSafely();
                if (this.onAction != null) {
                    this.onAction.invoke(item.label);
                }
                break;
            case 3:
                // The contains check keeps each label in expandedGroups only once. The list is
                // refiltered only after onAction runs, and notifyDataSetChanged then redraws from
                // the new visible list.
                if (!this.store.expandedGroups.contains(item.label)) {
                    this.store.expandedGroups.add(item.label);
                }
                if (this.onAction != null) {
                    this.onAction.invoke(item.label);
                }
                this.store.filterVisibleItems();
                this.adapter.notifyDataSetChanged();
                break;
            case 4:
            case 5:
                if (this.onAction != null) {
                    this.onAction.invoke(item.label);
                }
                break;
            case 0:
            case 2:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }
}
