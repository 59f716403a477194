/*
 * Restricts the text-selection action menu to copy, cut, share, paste and select-all. As an
 * ActionMode.Callback it lets the mode start and returns false for item clicks, reporting them as
 * not handled here. Each time the mode is prepared, it prunes the menu down to the allowed ids.
 */
package app.calculator.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public class ActionMenuFilter implements ActionMode.Callback {
    /**
     * Menu item ids that survive pruning. The list is built once in the static block.
     */
    public static final List<Integer> allowedIds;

    static {
        allowedIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(android.R.id.copy), Integer.valueOf(android.R.id.cut), Integer.valueOf(android.R.id.shareText), Integer.valueOf(android.R.id.paste), Integer.valueOf(android.R.id.selectAll)});
    }

    @Override // android.view.ActionMode.Callback
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override // android.view.ActionMode.Callback
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true lets the action mode start; returning false would cancel it.
        return true;
    }

    @Override // android.view.ActionMode.Callback
    public void onDestroyActionMode(ActionMode actionMode) {
    }

    // Removes every menu item whose id is not in allowedIds.
    @Override // android.view.ActionMode.Callback
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        if (menu == null) {
            return true;
        }
        // Walks indices from size-1 down to 0, so removing an item never shifts the indices still
        // to be visited. For a menu of 5 items the progression is 4, 3, 2, 1, 0. For an empty menu
        // first is -1, last is 0 and step is -1, so the guard below skips the loop.
        IntProgression progression = RangesKt.reversed(RangesKt.until(0, menu.size()));
        int index = progression.getFirst();
        int last = progression.getLast();
        int step = progression.getStep();
        if (step > 0 && index <= last || step < 0 && last <= index) {
            while (true) {
                Integer valueOf = Integer.valueOf(menu.getItem(index).getItemId());
                if (!allowedIds.contains(valueOf)) {
                    Unit done = null;
                    MenuItem item = menu.getItem(index);
                    if (item != null) {
                        menu.removeItem(item.getItemId());
                        done = Unit.INSTANCE;
                    }
                    // A null item at an index inside the menu ends the walk with
                    // IndexOutOfBoundsException.
                    if (done == null) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                // index is compared with last before stepping, so the loop stops right after index
                // 0 is checked and never reads past it.
                if (index == last) {
                    return true;
                }
                index += step;
            }
        }
        return true;
    }
}
