/*
 * Builds a table once, when the class loads, that maps each MenuItemType ordinal to a case number
 * from 1 to 6 for switch statements; ordinals that are not listed keep 0.
 */
package app.calculator.ui;

// Maps MenuItemType ordinals to switch indices.
public abstract class ItemTypeMapping2 {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[MenuItemType.values().length];
        // Each store is guarded separately, so a constant missing at run time, which throws
        // NoSuchFieldError, leaves only its own slot at 0.
        try {
            mapping[MenuItemType.ITEM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MenuItemType.EXPANDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MenuItemType.INFORMATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MenuItemType.MESSAGE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MenuItemType.GROUP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MenuItemType.EXPANDER_GROUP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
