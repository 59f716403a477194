package app.calculator.ui;

// Maps ListType ordinals to the case labels used in switches
public abstract class ItemTypeMapping {
    /**
     * Indexed by ListType ordinal and holding case labels 1 to 6. An entry left at 0 marks a
     * constant missing at runtime.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[ListType.values().length];
        // Each NoSuchFieldError is caught on its own, so one missing constant does not stop the
        // other entries from being filled.
        try {
            iArr[ListType.GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[ListType.EXPANDER_GROUP.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[ListType.ITEM.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[ListType.EXPANDER.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[ListType.INFORMATION.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {}
        try {
            iArr[ListType.MESSAGE.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {}
        $EnumSwitchMapping$0 = iArr;
    }
}
