/*
 * Builds and shows the long-press menu for one history entry. invoke reads the entry at the given
 * position and titles the dialog with its stored title, or with its formatted expression when the
 * title is empty. It adds a date line when a timestamp is recorded, then copy, share, edit and
 * delete items, plus one extra item that depends on the entry type. The picked item is handled by
 * an EntryActionHandler built from the same context, calculator core, dialog, list, callback and
 * position.
 */
package app.calculator.ui;

import android.content.Context;
import android.text.Html;

import com.braleria.dlcalculator.R;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContextMenuBuilder implements Function0 {
    public final Context context;
    public final CalcCore dialog;
    public final AlertDialogFragment formatter;
    public final ItemCallback index;
    /**
     * Index of the entry in listener; it must be in range when invoke runs or get throws.
     */
    public final int items;
    /**
     * List of HistoryData read by invoke and handed unchanged to EntryActionHandler together with
     * the index.
     */
    public final ArrayList listener;

    public ContextMenuBuilder(int position, Context context, ArrayList arrayList, AlertDialogFragment alertDialogFragment, CalcCore calculatorPanel, ItemCallback itemCallback) {
        this.context = context;
        this.listener = arrayList;
        this.items = position;
        this.dialog = calculatorPanel;
        this.formatter = alertDialogFragment;
        this.index = itemCallback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        CharSequence fromHtml;
        Context context = this.context;
        ExpandableListBuilder pickerConfig = CalcUtils.createPickerConfig(context);
        HistoryData historyData = (HistoryData) this.listener.get(this.items);
        String title = historyData.title;
        long timeStamp = historyData.timeStamp;
        // An entry without a title shows its expression instead. CalcCore formats the expression
        // and the result is parsed as HTML, so markup in it renders in the dialog title.
        if (title.length() != 0) {
            fromHtml = title;
        } else {
            CalcCore calculatorPanel = this.dialog;
            String expression = historyData.expression;
            fromHtml = Html.fromHtml(calculatorPanel.formatExpression(expression, false, false), 0);
        }
        // A timestamp of 0 means none is recorded. In that case neither the date line nor the
        // group header is added, and the menu starts with COPYFML.
        if (timeStamp != 0) {
            // Falls back to the device default locale when the helper returns none.
            Locale locale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
            if (locale == null) {
                locale = Locale.getDefault();
            }
            // DateFormat style 1 is LONG for the date and 3 is SHORT for the time, both formatted
            // in the chosen locale.
            pickerConfig.addItem("TIMESTAMP", MenuItemType.INFORMATION, DateFormat.getDateTimeInstance(1, 3, locale).format(new Date(timeStamp)));
            pickerConfig.addItemWithResource("MENU", MenuItemType.GROUP, 0, R.string.menu_group);
        }
        MenuItemType menuItemType = MenuItemType.ITEM;
        pickerConfig.addItemWithResource("COPYFML", menuItemType, R.drawable.ic_copy, R.string.copy);
        pickerConfig.addItemWithResource("SHAREFML", menuItemType, R.drawable.ic_share, R.string.share);
        pickerConfig.addItemWithResource("EDIT", menuItemType, R.drawable.edit, R.string.edit_txt);
        pickerConfig.addItemWithResource("DELETE", menuItemType, R.drawable.ic_delete, R.string.delete_txt);
        // NORMAL entries get PROTECT and PROTECTED entries get REORDER; any other type gets
        // neither item.
        if (historyData.type == EntryType.NORMAL) {
            pickerConfig.addItemWithResource("PROTECT", menuItemType, R.drawable.ic_lock, R.string.protect);
        } else if (historyData.type == EntryType.PROTECTED) {
            pickerConfig.addItemWithResource("REORDER", menuItemType, R.drawable.ic_reorder, R.string.reorder_txt);
        }
        AlertDialogFragment basicDialog = CalcUtils.createBasicDialog(context);
        basicDialog.setTitle(fromHtml);
        basicDialog.setNeutralButtonRes(android.R.string.cancel, null);
        ItemCallback itemCallback = this.index;
        EntryActionHandler entryActionHandler = new EntryActionHandler(context, this.dialog, historyData, this.formatter, this.listener, itemCallback, this.items);
        pickerConfig.show(basicDialog, entryActionHandler);
        return Unit.INSTANCE;
    }
}
