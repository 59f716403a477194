package app.calculator.ui;

public final class EditorState {
    public long timestamp;
    public int value;
    public int kind;
    public int count;
    public boolean dirty;
    /**
     * Both limits start as NaN, which compares unequal to every value, including itself.
     */
    public double minValue = Double.NaN;
    public double maxValue = Double.NaN;
    public String label = "";
    /** The date being edited (month 1-12). */
    public int year;
    public int month;
    public int day;
    /** A course's credit and grade (GPA). */
    public double credit;
    public double grade;
}
