package com.braleria.dlcalculator

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the launcher does (`mvn -q test -Dtest=RunApp`): prints the calculator on screen and the
 * drawer's list, and saves the screen as <build dir>/dlcalculator-screen.png (Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    @Test
    fun run() {
        val app = AppHarness.launch()
        val calculator = app.activity.supportActionBar?.title
        println("On screen: $calculator (${app.screenCode}, ${app.screen?.javaClass?.simpleName})")
        println("Drawer:")
        val rows = app.menu!!.menuItems!!.filter { it.type == 2 || it.type == 3 }
        for (row in rows) println(if (row.type == 2) "  [${row.title}]" else "    ${row.code}  ${row.title}")

        val decor = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The build dir holds test-classes (target/ in a plain `mvn test`).
        val testClasses = System.getProperty("java.class.path").split(File.pathSeparator).first { it.endsWith("test-classes") }
        val png = File(File(testClasses).parentFile, "dlcalculator-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: $png (${bitmap.width}x${bitmap.height})")

        assertEquals("CAL/NOR", app.screenCode)
        assertEquals(19, rows.count { it.type == 3 })
        // Drawn, not blank: the picture holds more than a few colours.
        val colours = HashSet<Int>()
        for (y in 0 until bitmap.height step 8) for (x in 0 until bitmap.width step 8) colours.add(bitmap.getPixel(x, y))
        assertTrue("${colours.size} colours", colours.size > 4)
    }
}
