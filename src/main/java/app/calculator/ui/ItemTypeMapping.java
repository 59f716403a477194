package app.calculator.ui;

// Maps MenuItemType ordinals to the case labels used in switches
public abstract class ItemTypeMapping {
    /**
     * Indexed by MenuItemType ordinal and holding case labels 1 to 6. An entry left at 0 marks a
     * constant missing at runtime.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[MenuItemType.values().length];
        // Each NoSuchFieldError is caught on its own, so one missing constant does not stop the
        // other entries from being filled.
        try {
            iArr[MenuItemType.GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[MenuItemType.EXPANDER_GROUP.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[MenuItemType.ITEM.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[MenuItemType.EXPANDER.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[MenuItemType.INFORMATION.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[MenuItemType.MESSAGE.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {}
        $EnumSwitchMapping$0 = iArr;
    }
}
