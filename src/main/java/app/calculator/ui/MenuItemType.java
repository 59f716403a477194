package app.calculator.ui;

/**
 * Row kinds of the app's item-list dialogs. RowAdapter and ItemActionHandler switch on the ordinal: GROUP and
 * EXPANDER_GROUP are headers, ITEM acts and closes, EXPANDER opens its group, INFORMATION and MESSAGE report
 * without closing.
 */
public enum MenuItemType {
    GROUP,
    ITEM,
    EXPANDER_GROUP,
    EXPANDER,
    INFORMATION,
    MESSAGE
}
