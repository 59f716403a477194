/*
 * Writes a batch to CalcDatabase in one call, with the kind of write chosen by mode. Modes 0 to 3
 * pair values[i] (a long) with labels[i] (an int) and call that mode's update method once per
 * pair. The HashMap constructor sets mode 4. That mode looks up each DateEntry id in the map,
 * joins the found strings with spaces and stores the result under the NK_Favorite preference.
 * invoke returns Unit, so the task fits wherever a no-argument Kotlin function is expected.
 */
package app.calculator.ui;

import com.braleria.dlcalculator.ActivityCalculatorList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import app.calc.store.CalcDatabase;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import text.StringFormatter;

public final class BulkUpdateTask implements Function0 {
    /**
     * Selects the branch in invoke. Any value other than 0 to 3 takes the favorite-string branch,
     * which casts values to DateEntry and labels to HashMap.
     */
    public final int mode;
    public final CalcDatabase sink;
    public final ArrayList values;
    /**
     * Either an ArrayList of numbers parallel to values (modes 0 to 3) or a HashMap from decimal
     * id strings to strings (mode 4). invoke casts it to match the mode.
     */
    public final Object labels;

    public BulkUpdateTask(ArrayList arrayList, CalcDatabase calcDatabase, ArrayList arrayList2, int mode) {
        this.mode = mode;
        this.values = arrayList;
        this.sink = calcDatabase;
        this.labels = arrayList2;
    }

    public BulkUpdateTask(ArrayList arrayList, HashMap hashMap, CalcDatabase calcDatabase) {
        this.mode = 4;
        this.values = arrayList;
        this.labels = hashMap;
        this.sink = calcDatabase;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int size;
        Unit done = Unit.INSTANCE;
        String str = "";
        int index = 0;
        CalcDatabase sink = this.sink;
        Object obj = this.labels;
        ArrayList values = this.values;
        switch (this.mode) {
            case 0:
                // The loop runs over values.size(), so labels must hold at least as many entries
                // or get(index) throws. labels[i] is passed first and values[i] second. For
                // example, values [7, 9] with labels [2, 5] gives the calls (2, 7) and (5, 9).
                size = values.size();
                while (index < size) {
                    long longValue = ((Number) values.get(index)).longValue();
                    sink.updateNormalHistorySort(((Number) ((ArrayList) obj).get(index)).intValue(), longValue);
                    index++;
                }
                return done;
            case 1:
                size = values.size();
                while (index < size) {
                    long longValue2 = ((Number) values.get(index)).longValue();
                    sink.updateAnniversarySort(((Number) ((ArrayList) obj).get(index)).intValue(), longValue2);
                    index++;
                }
                return done;
            case 2:
                size = values.size();
                while (index < size) {
                    long longValue3 = ((Number) values.get(index)).longValue();
                    sink.updateGpaSort(((Number) ((ArrayList) obj).get(index)).intValue(), longValue3);
                    index++;
                }
                return done;
            case 3:
                size = values.size();
                while (index < size) {
                    long longValue4 = ((Number) values.get(index)).longValue();
                    sink.updateTimezoneSort(((Number) ((ArrayList) obj).get(index)).intValue(), longValue4);
                    index++;
                }
                return done;
            default:
                String[] calculatorKeys = ActivityCalculatorList.calculatorKeys;
                size = values.size();
                while (index < size) {
                    DateEntry dateEntry = (DateEntry) values.get(index);
                    // Formats the id with Locale.US so the map key is plain ASCII digits; for
                    // example, id 42 becomes "42".
                    String format = String.format(Locale.US, "%d", Arrays.copyOf(new Object[]{Long.valueOf(dateEntry.id)}, 1));
                    String str2 = (String) ((HashMap) obj).get(format);
                    // Each looked-up piece is trimmed before joining, and an id with no map entry
                    // contributes an empty piece instead of failing.
                    str = StringFormatter.concat(str, StringsKt.trim(str2 == null ? "" : str2).toString(), " ");
                    index++;
                }
                // The joined string is trimmed once more before storing. The preference is written
                // even when values is empty, in which case it is the trimmed empty string.
                sink.insertPreference("NK_Favorite", StringsKt.trim(str).toString());
                return done;
        }
    }
}
