/*
 * Builds the contents of a collapsible list dialog. Entries added to items are filtered into
 * visibleItems according to which keys are in expandedGroups. show then attaches a RowAdapter over
 * that filtered list and an ItemActionHandler to the dialog. applyBackground gives a row frame a
 * state-dependent background made from the two colours passed to the constructor.
 */
package app.calculator.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ExpandableListBuilder {
    public final int expanderWidth;
    public final Context context;
    /**
     * Holds entry keys; membership is tested with contains, so a key added twice still counts as
     * one expanded group.
     */
    public final ArrayList expandedGroups;
    public final ArrayList items;
    public final ArrayList visibleItems;
    public final int groupIndent;
    public final int iconSize;
    public final int itemIndent;
    public final int pressedColor;
    public final int selectedColor;
    public Function0 onSelected;

    public ExpandableListBuilder(Context context, int groupIndent, int itemIndent, int width, int size, int pressedColor, int selectedColor) {
        ArrayList visibleItems = new ArrayList();
        this.context = context;
        this.expandedGroups = new ArrayList();
        this.items = new ArrayList();
        this.visibleItems = visibleItems;
        this.groupIndent = groupIndent;
        this.itemIndent = itemIndent;
        this.expanderWidth = width;
        this.iconSize = size;
        this.pressedColor = pressedColor;
        this.selectedColor = selectedColor;
    }

    /**
     * The last parameter is a string resource id, and it is resolved to text when the entry is
     * added. addItem takes literal text and always uses level 0.
     */
    public final void addItemWithResource(String payload, MenuItemType type, int level, int position) {
        this.items.add(new ListEntry(payload, type, "", level, this.context.getString(position)));
    }

    public final void addItem(String payload, MenuItemType type, String title) {
        this.items.add(new ListEntry(payload, type, "", 0, title));
    }

    /**
     * Clears visibleItems and refills the same list object from items. Expander and expander-group
     * rows appear only while their own key is not expanded. Every other row appears when its
     * parentKey is empty or its parent is expanded. For example, with an expander keyed g and a
     * child whose parentKey is g, the visible list is [expander] while g is absent and [child]
     * once g is added.
     */
    public final void filterVisibleItems() {
        this.visibleItems.clear();
        int count = this.items.size();
        for (int index = 0; index < count; ++index) {
            if (((ListEntry) this.items.get(index)).type == MenuItemType.EXPANDER_GROUP) {
                if (!this.expandedGroups.contains(((ListEntry) this.items.get(index)).key))
                    this.visibleItems.add(new ListEntry((ListEntry) this.items.get(index)));
            } else if (((ListEntry) this.items.get(index)).type == MenuItemType.EXPANDER) {
                if (!this.expandedGroups.contains(((ListEntry) this.items.get(index)).key))
                    this.visibleItems.add(new ListEntry((ListEntry) this.items.get(index)));
            } else if (((ListEntry) this.items.get(index)).parentKey.length() == 0 || this.expandedGroups.contains(((ListEntry) this.items.get(index)).parentKey))
                this.visibleItems.add(new ListEntry((ListEntry) this.items.get(index)));
        }
    }

    public final void show(AlertDialogFragment dialog, Function1<Object, Object> listener) {
        // The adapter gets the visibleItems object before filtering, which is fine because
        // filterVisibleItems refills that list in place rather than replacing it.
        final RowAdapter adapter = new RowAdapter(this, this.context, this.visibleItems);
        this.filterVisibleItems();
        // A cancel callback is installed only when onSelected has been set.
        if (this.onSelected != null) {
            dialog.cancelCallback = new com.ironsource.sdk.controller.DialogActionDispatcher(this, 5);
        }
        dialog.setAdapter(adapter, new ItemActionHandler(this, listener, adapter));
        // The context must be a FragmentActivity; the cast throws for any other context.
        dialog.showIn(((FragmentActivity) this.context).getSupportFragmentManager());
    }

    /**
     * The state entries are added before the empty state set. StateListDrawable uses the first
     * matching entry, and the empty set matches every state. When key is false, only the
     * selectedColor drawable is added, so the row never changes colour when pressed. Padding is
     * reset to zero on every call.
     */
    public static final void applyBackground(ExpandableListBuilder builder, FrameLayout layout, boolean key) {
        ColorDrawable pressedDrawable = new ColorDrawable(builder.pressedColor);
        ColorDrawable defaultDrawable = new ColorDrawable(builder.selectedColor);
        StateListDrawable stateList = new StateListDrawable();
        if (key) {
            stateList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateList.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            stateList.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        }
        stateList.addState(new int[]{}, defaultDrawable);
        layout.setBackground(stateList);
        layout.setPaddingRelative(0, 0, 0, 0);
    }
}
