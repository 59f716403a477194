package app.calculator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Parts the app now hands on: the MENU key, the HEX fields' copy menu, the two-part choice list, the keys' signs. */
@RunWith(RobolectricTestRunner::class)
class WiringTest {
    @Test
    fun menuKeyTogglesTheDrawerOnACalculator() {
        val app = AppHarness.launch()
        app.press(KeyEvent.KEYCODE_MENU).advance(1000)
        assertTrue(app.menu!!.isDrawerOpen())
        app.press(KeyEvent.KEYCODE_MENU).advance(1000)
        assertFalse(app.menu!!.isDrawerOpen())
    }

    @Test
    fun longPressOnAHexFieldPastesIntoItsRegister() {
        val app = AppHarness.launch()
        app.open("HEX")
        app.activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "1,234"))
        val field = app.view(R.id.hex_decimal2)
        val t = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        app.advance(600)
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        app.clickItem(app.activity.getString(R.string.paste))
        assertEquals("1,234", app.text(R.id.hex_decimal2))
        assertEquals("04 D2", app.text(R.id.hex_hex2)) // hex shows whole bytes
    }

    @Test
    fun decimalPlacesListPicksPlacesAndPercentPlaces() {
        val app = AppHarness.launch()
        app.open("PER")
        app.key("1", "0", "next", "1", "dot", "2", "3", "4") // 10% of 1.234
        assertEquals("= 0.12", app.text(R.id.per_result1))
        shadowOf(app.activity).clickMenuItem(R.id.menu_per_decimal); app.idle()
        app.clickText("4") // the first "4": value places (then the percent heading and its places)
        app.click(R.id.custom_dialog_positive_button)
        assertEquals("= 0.1234", app.text(R.id.per_result1))
        assertEquals("4", app.prefs.getString("PercentDecimalPlacesV", ""))
    }

    @Test
    fun symbolKeysDrawTheirSignWithTheirShape() {
        val app = AppHarness.launch()
        for ((tag, sign) in listOf("clear" to "C", "divide" to "÷", "multiple" to "×", "minus" to "−", "plus" to "+", "equal" to "=")) {
            val key = app.viewWithTag(tag)
            val drawn = ArrayList<String>()
            key.draw(object : Canvas(Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888)) {
                override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
                    drawn.add(text.subSequence(start, end).toString())
                    super.drawText(text, start, end, x, y, paint)
                }
                override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                    drawn.add(text)
                    super.drawText(text, x, y, paint)
                }
            })
            assertEquals(tag, listOf(sign), drawn)
        }
    }
}
