/*
 * Acts on a key picked from an item menu of either a date list or a currency list, chosen by kind.
 * Kind 0 treats host as DateListFragment and handles EDIT, DELETE and REORDER. Any other kind
 * treats host as CurrencyScreen and handles DELETE and REORDER. DELETE asks for confirmation in a
 * dialog before handing off to a listener, and REORDER starts a TaskRunnable on a new thread.
 * Unrecognised keys do nothing, and every path returns Unit.
 */
package app.calculator.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.braleria.dlcalculator.DLCalculatorActivity;

import com.braleria.dlcalculator.R;
import java.util.ArrayList;

import app.core.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MenuActionHandler implements Function1<Object, Object> {
    public final Fragment host;
    public final int kind;
    /**
     * Index, within the host's list, of the item the menu was opened for.
     */
    public final int position;

    public MenuActionHandler(Fragment fragment, int position, int kind) {
        this.kind = kind;
        this.host = fragment;
        this.position = position;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit done = Unit.INSTANCE;
        int kind = this.kind;
        int position = this.position;
        Fragment fragment = this.host;
        String str = (String) obj;
        switch (kind) {
            case 0:
                // Dispatches on the key's hash first and confirms with equals, so a different
                // string sharing a hash falls through with no action.
                int hashCode = str.hashCode();
                DateListFragment dateListFragment = (DateListFragment) fragment;
                if (hashCode != 2123274) {
                    if (hashCode == 1811737819) {
                        if (str.equals("REORDER")) {
                            // getClass() throws NullPointerException for a null fragment before
                            // any thread is started.
                            dateListFragment.getClass();
                            // The reorder runs on a fresh thread with task code 3, so this
                            // callback returns at once.
                            new Thread(new TaskRunnable(dateListFragment, position, 3)).start();
                        }
                    } else if (hashCode == 2012838315 && str.equals("DELETE")) {
                        ArrayList arrayList = dateListFragment.getItems();
                        // Returns without a dialog when the list is missing or position is out of
                        // range; for example, position 5 in a list of 5 items.
                        if (arrayList == null || position >= arrayList.size()) {
                            return done;
                        }
                        AnniversaryRecord dateItem = (AnniversaryRecord) dateListFragment.getItems().get(position);
                        Context context = dateListFragment.getContext();
                        AlertDialogFragment colorDialog = CalcUtils.createColorDialog(context != null ? context : null);
                        colorDialog.setTitle(dateItem.title);
                        colorDialog.setMessageRes(R.string.delete_confirm_msg);
                        // The dispatcher is given the record itself rather than only its position.
                        CallbackDispatcher dispatcher = new CallbackDispatcher(6, dateListFragment, dateItem);
                        colorDialog.setPositiveButtonRes(android.R.string.ok, dispatcher);
                        colorDialog.setNeutralButtonRes(android.R.string.cancel, null);
                        Context context2 = dateListFragment.getContext();
                        colorDialog.showFromContext(context2 != null ? context2 : null);
                    }
                } else if (str.equals("EDIT")) {
                    dateListFragment.showEditDialog(position, false);
                }
                return done;
            default:
                boolean isDelete = str.equals("DELETE");
                CurrencyScreen currencyScreen = (CurrencyScreen) fragment;
                if (isDelete) {
                    currencyScreen.getClass();
                    Context context3 = currencyScreen.getContext();
                    AlertDialogFragment colorDialog2 = CalcUtils.createColorDialog(context3 != null ? context3 : null);
                    ArrayList arrayList2 = currencyScreen.items;
                    // size must exceed position before the title is read. If the check fails, the
                    // dialog created above is never shown.
                    if (arrayList2 != null && arrayList2.size() > position) {
                        colorDialog2.setTitle(((ResultItem) currencyScreen.items.get(position)).getLabel());
                        colorDialog2.setMessageRes(R.string.delete_confirm_msg);
                        // The listener receives the dialog as well as the position.
                        GpaDeleteListener deleteListener = new GpaDeleteListener(currencyScreen, position, colorDialog2);
                        colorDialog2.setPositiveButtonRes(android.R.string.ok, deleteListener);
                        colorDialog2.setNeutralButtonRes(android.R.string.cancel, null);
                        Context context4 = currencyScreen.getContext();
                        colorDialog2.showIn(((DLCalculatorActivity) (context4 != null ? context4 : null)).getSupportFragmentManager());
                    }
                } else if (str.equals("REORDER")) {
                    currencyScreen.getClass();
                    // Same background reorder as kind 0, but with task code 4.
                    new Thread(new TaskRunnable(currencyScreen, position, 4)).start();
                }
                return done;
        }
    }
}
