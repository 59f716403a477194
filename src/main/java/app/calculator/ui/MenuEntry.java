package app.calculator.ui;

/**
 * One drawer row. Type 0 is a spacer (variant = background colour, icon = height in px), 1 a top card
 * (variant 1 welcome, 2 event, 3 FAQ), 2 a group header, 3 a calculator (code).
 */
public final class MenuEntry {
    private final int type;
    private final int variant;
    private final int iconRes;
    private final String code;
    private final String title;
    private final String tag;

    public MenuEntry(int type, int variant, int iconRes, String code, String title, String tag) {
        this.type = type;
        this.variant = variant;
        this.iconRes = iconRes;
        this.code = code;
        this.title = title;
        this.tag = tag;
    }

    public int getType() { return type; }

    public int getKind() { return type; }

    public int getVariant() { return variant; }

    public int getBgColor() { return variant; }

    public int getIconRes() { return iconRes; }

    public String getCode() { return code; }

    public String getTitle() { return title; }

    public String getTag() { return tag; }
}
