package app.calculator.ui;

/** One row of an item-list dialog (ExpandableListBuilder): its action key, kind, group, icon and title. */
public final class ListEntry {
    public final String key;
    /** The action string handed to the dialog's callback; the same value as key. */
    public final String label;
    public final MenuItemType type;
    public final String parentKey;
    private final int iconRes;
    private final String text;

    public ListEntry(String key, MenuItemType type, String parentKey, int iconRes, String text) {
        this.key = key;
        this.label = key;
        this.type = type;
        this.parentKey = parentKey;
        this.iconRes = iconRes;
        this.text = text;
    }

    public ListEntry(ListEntry other) {
        this(other.key, other.type, other.parentKey, other.iconRes, other.text);
    }

    public MenuItemType getKind() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
