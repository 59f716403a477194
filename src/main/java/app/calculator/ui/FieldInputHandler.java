/*
 * Handles input for eight numeric fields of AboutScreen in two modes. Mode 0 receives the tapped
 * CSVGetValueEditText and opens a copy menu on its current text, handing showCopyMenu a mode 1
 * handler for the same field index. Mode 1 receives a string and sanitizes it with the screen's
 * decimal separator. It then stores the result in the field picked by index, recalculates that
 * register and refreshes the display.
 */
package app.calculator.ui;

import android.content.Context;

import com.braleria.dlcalculator.CSVGetValueEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FieldInputHandler implements Function1<Object, Object> {
    public final int mode;
    public final AboutScreen state;
    public final int index;

    public FieldInputHandler(AboutScreen aboutScreen, int index, int mode) {
        this.mode = mode;
        this.state = aboutScreen;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                CSVGetValueEditText text2 = (CSVGetValueEditText) obj;
                AboutScreen aboutScreen = this.state;
                Context context = aboutScreen.getAttachedContext();
                // The nested handler keeps this.index, so any string it later receives lands in
                // the same field that was tapped.
                CalculatorUtils.showCopyMenu(context == null ? null : context, text2, text2.getValueText(), 1, new FieldInputHandler(aboutScreen, this.index, 1), null, 96);
                return Unit.INSTANCE;
            default:
                int index = this.index;
                String str = (String) obj;
                AboutScreen aboutScreen2 = this.state;
                switch (index) {
                    case 0:
                        // Indices 0 to 3 are the plain inputs A to D, which all use the same
                        // sanitizer flags with limits 12 and 8.
                        aboutScreen2.setInputA(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, false, 12, 8));
                        break;
                    case 1:
                        aboutScreen2.setInputB(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, false, 12, 8));
                        break;
                    case 2:
                        aboutScreen2.setInputC(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, false, 12, 8));
                        break;
                    case 3:
                        aboutScreen2.setInputD(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, false, 12, 8));
                        break;
                    case 4:
                        // Indices 4 to 7 are the hex fields A to D. They differ from the plain
                        // inputs only in two ways: the fifth sanitizer flag is true, and the first
                        // limit is 8 instead of 12.
                        aboutScreen2.setHexValueA(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, true, 8, 8));
                        break;
                    case 5:
                        aboutScreen2.setHexValueB(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, true, 8, 8));
                        break;
                    case 6:
                        aboutScreen2.setHexValueC(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, true, 8, 8));
                        break;
                    case 7:
                        aboutScreen2.setHexValueD(CalculatorUtils.sanitizeNumber(str, aboutScreen2.getDecimalSeparator(), false, false, true, 8, 8));
                        break;
                }
                // An index outside 0 to 7 stores nothing but still recalculates and refreshes. The
                // paired register is recalculated before the display is refreshed, so both show.
                AboutScreen aboutScreen3 = this.state;
                this.state.refreshRegister(index);
                aboutScreen3.refreshDisplay();
                return Unit.INSTANCE;
        }
    }
}
