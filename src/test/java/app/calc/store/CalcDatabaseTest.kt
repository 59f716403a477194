package app.calc.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** dlcal.db through CalcDatabase and DbHelper, opened and used the way the screens' tasks do. */
@RunWith(RobolectricTestRunner::class)
class CalcDatabaseTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  private fun open(): CalcDatabase = CalcDatabase(context).also { it.openDatabase(1) }

  private fun tables(db: SQLiteDatabase): Set<String> =
    db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null).use { c ->
      generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
    }

  @Test
  fun freshDatabaseGetsAllSevenTables() {
    val db = open()
    assertTrue(tables(db.third!!).containsAll(setOf("anniversarydatum", "gpadatum", "timezonedatum",
      "ovuldatum", "unitfavo", "normalhis", "preference")))
    db.closeHelper()
  }

  @Test
  fun upgradeFromVersion3AddsHistoryTitle() {
    val path = context.getDatabasePath("dlcal.db").apply { parentFile!!.mkdirs() }
    SQLiteDatabase.openOrCreateDatabase(path, null).apply {
      execSQL("CREATE TABLE normalhis (h_id INTEGER PRIMARY KEY AUTOINCREMENT, h_formula TEXT NOT NULL, h_time TEXT NOT NULL, h_sort TEXT NOT NULL);")
      execSQL("INSERT INTO normalhis (h_formula, h_time, h_sort) VALUES ('1+2', '5', '00000');")
      version = 3
      close()
    }
    val db = open()
    db.third!!.rawQuery("SELECT h_formula, h_title FROM normalhis", null).use { c ->
      c.moveToFirst()
      assertEquals("1+2", c.getString(0))
      assertEquals("", c.getString(1))
    }
    assertEquals(4, db.third!!.version)
    db.closeHelper()
  }

  @Test
  fun timeZonesWrittenReorderedAndDeletedReadBackInOrder() {
    val db = open()
    for (zone in listOf("Asia/Seoul", "Europe/London", "America/New_York")) db.insertTimezone(zone)
    fun rows() = db.queryTimezones().use { c ->
      (0 until c.count).map { (c.getLong(0) to c.getString(1)).also { c.moveToNext() } }
    }
    // Reorder as the reorder dialog's OK does: the new order gets sort positions 1..n.
    val reordered = rows().reversed()
    db.runInTransaction { reordered.forEachIndexed { i, row -> db.updateTimezoneSort(i + 1, row.first) } }
    assertEquals(listOf("America/New_York", "Europe/London", "Asia/Seoul"), rows().map { it.second })
    db.third!!.delete("timezonedatum", "z_id=\"" + reordered[1].first + "\"", null)
    assertEquals(listOf("America/New_York", "Asia/Seoul"), rows().map { it.second })
    db.closeHelper()
  }

  @Test
  fun preferenceKeepsOneValuePerNameAndDefaultsWhenAbsent() {
    val db = open()
    assertEquals("false", db.getPreference("TimeZone_AddDef", "false"))
    db.insertPreference("TimeZone_AddDef", "true")
    db.insertPreference("NK_Favorite", "NOR CUR")
    db.insertPreference("NK_Favorite", "UNT")
    assertEquals("true", db.getPreference("TimeZone_AddDef", "false"))
    assertEquals("UNT", db.getPreference("NK_Favorite", ""))
    db.closeHelper()
  }
}
