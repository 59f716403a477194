package app.calc.store;

import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.widget.TextView;

// Imports of the library roles below (appcompat, emoji2, lifecycle, WorkManager, animation): left out with them.
/*
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AnniversaryBaseDateListener;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.q_2;
import androidx.emoji2.text.u_2;
import androidx.lifecycle.x_2;
import androidx.work.A_2;
import androidx.work.OverwritingInputMerger;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.v_2;

import animation.FrameDispatcher;
*/

import app.calculator.ui.CalculatorUtils;
import app.calculator.ui.CalculatorUtils2;
import app.calculator.ui.DateListFragment;
import app.calculator.ui.DbHelper;
import app.calculator.ui.EditorState;
import app.calculator.ui.OnBoundsChangedListener;
import app.calculator.ui.TimeZonePickerFragment;

// Imports of the library roles below (OkHttp, datatransport): left out with them.
/*
import bytes.ByteBlock;

import callback.TaskCallback;
*/

import com.braleria.dlcalculator.CSVAutoSizeTextView;

// Imports of the library roles below (datatransport, WorkManager, emoji2, Guava, ConstraintLayout, OkHttp): left out with them.
/*
import common.MultiProvider;

import dbutil.CursorColumns;

import emojimark.MarkCallback;

import event.EventPriority;
import event.PayloadEncoding;
import event.TransportEvent;

import eventstore.EventStorage;

import executor.BackgroundExecutor;
import executor.MainThreadExecutor;

import flatbuf.MetadataTable;

import graphics.GlyphChecker;
import graphics.GlyphSupport;

import helper.ValueNode;

import holder.ValueHolder;

import inputcontent.ContentInfo;

import lazy.LazyValue;

import measure.MeasureRequest;

import multipart.MultipartForm;

import persistence.BaseDatabase;
import persistence.QueryStatement;
import persistence.SharedSqlStatement;

import provide.InstanceSource;
import provide.ProviderSource;

import schedule.EventScheduler;
import schedule.TaskScheduler;

import serial.OrderedExecutor;

import single.SingletonSource;

import sqlite.SqlStatement;

import tasks.ScheduleTask;
*/

import text.StringFormatter;

// The rest of those library roles' imports.
/*
import transport.EncodedData;
import transport.EventBuilder;
import transport.EventRecord;
import transport.EventRuntime;
import transport.RouteContext;

import twilight.TwilightInfo;

import upload.AlarmJobScheduler;
import upload.EventUploader;
import upload.ScheduleSettings;
import upload.StartupInitializer;

import widgets.LayoutContainer;
import widgets.LayoutWidget;
import widgets.SizeBehavior;
*/

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CalcDatabase implements OnBoundsChangedListener {
    public static CalcDatabase instance;
    // Selects which of the merged roles this instance plays; the three slots below depend on it.
    public int kind;
    public Object first;
    public Object second;
    public SQLiteDatabase third;
    // The date-picker kinds' third slot (a Context, a DateListFragment or the time view); third is the database.
    public Object target;

    /**
     * Kind 5 leaves every slot null. Kind 14 holds two empty lists, and kind 22 holds three
     * ten-element long arrays. Every other kind gets a random UUID boundary, kept as both UTF-8
     * bytes and a string, plus the MIXED type and an empty list.
     */
    // Library roles (OkHttp MultipartBody.Builder, kinds 5/14/22): no public equivalent and no app caller, so left out of the build.
    /*
    public CalcDatabase(final int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                return;
            case 14:
                this.first = Collections.emptyList();
                this.second = Collections.emptyList();
                return;
            case 22:
                this.first = new long[10];
                this.second = new long[10];
                this.third = new long[10];
                return;
            default: {
                final String boundary = UUID.randomUUID().toString();
                final ByteBlock block = new ByteBlock(boundary.getBytes(Charsets.UTF_8));
                block.utf8 = boundary;
                this.first = block;
                this.second = MultipartForm.MIXED;
                this.third = new ArrayList<>();
                return;
            }
        }
    }
    */

    /**
     * Handles only unmodified key presses with a collapsed cursor. If b is true, a span starting
     * at the cursor is removed; otherwise a span ending at it is removed. A cursor strictly inside
     * a span removes the whole span. Only the first matching span is deleted, and true means
     * something was removed.
     */
    // Library role (emoji2 EmojiProcessor span delete): package-private in emoji2 and no app caller, so left out of the build.
    /*
    public static boolean deleteSpanAtCursor(final Editable editable, final KeyEvent keyEvent, final boolean b) {
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        final int selectionStart = Selection.getSelectionStart((CharSequence) editable);
        final int selectionEnd = Selection.getSelectionEnd((CharSequence) editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        final u_2[] array = editable.getSpans(selectionStart, selectionEnd, u_2.class);
        if (array != null && array.length > 0) {
            for (final u_2 span : array) {
                final int spanStart = editable.getSpanStart((Object) span);
                final int spanEnd = editable.getSpanEnd((Object) span);
                if ((b && spanStart == selectionStart) || (!b && spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd)) {
                    editable.delete(spanStart, spanEnd);
                    return true;
                }
            }
        }
        return false;
    }
    */

    public CalcDatabase(final int kind, final Object first, final Object second, final Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.target = third;
    }

    // Library roles (datatransport factories and TransportImpl, core InputContentInfoCompat, emoji2 EmojiProcessor): no public equivalent, left out of the build.
    /*
    @Override
    public Object get() {
        // Every kind except 8 takes the default branch, so the three slots must hold the source
        // types cast there.
        switch (this.kind) {
            default: {
                return new AlarmJobScheduler((Context) ((InstanceSource) this.first).instance, (EventStorage) ((LazyValue) this.second).get(), (ScheduleSettings) ((MultiProvider) this.third).get());
            }
            case 8: {
                return new EventRuntime(new MultiProvider(25), new MultiProvider(24), (TaskScheduler) ((SingletonSource) this.first).get(), (EventUploader) ((AnniversaryBaseDateListener) this.second).get(), (StartupInitializer) ((ValueHolder) this.third).get());
            }
        }
    }

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) this.second;
    }

    public CalcDatabase(final RouteContext first, final PayloadEncoding second, final MultiProvider clock, final EventRuntime third) {
        this.kind = 7;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public CalcDatabase(final ValueHolder second, final MultiProvider first, final androidx.emoji2.text.e_2 third, final Set set) {
        this.kind = 11;
        this.first = first;
        this.second = second;
        this.third = third;
        if (!set.isEmpty()) {
            // Each entry is an array of code points. It is turned into a string and walked once,
            // stopping at the first emoji, with processAll skipping the glyph check.
            for (final int[] array : (Set<int[]>) set) {
                final String s = new String(array, 0, array.length);
                this.processEmojiSequence((CharSequence) s, 0, s.length(), 1, true, new MarkCallback(s, 4));
            }
        }
    }
    */

    /**
     * The original icon and description are saved so setNavigationDescription(0) can restore them.
     */
    // Library role (appcompat ActionBarDrawerToggle ToolbarCompatDelegate): package-private, no app caller, left out of the build.
    /*
    public CalcDatabase(final Toolbar second) {
        this.kind = 15;
        this.first = second;
        this.second = second.getNavigationIcon();
        this.third = second.getNavigationContentDescription();
    }
    */

    /**
     * The copy gets new arrays, so changes to it do not reach the source. The source must be kind
     * 22.
     */
    // Library roles (WorkManager, lifecycle-service, dynamicanimation, appcompat TwilightManager, Guava ToStringHelper, ConstraintLayout BasicMeasure): no public equivalent, left out of the build.
    /*
    public CalcDatabase(final CalcDatabase calcDatabase) {
        this.kind = 22;
        this.first = Arrays.copyOf((long[]) calcDatabase.first, 10);
        this.second = Arrays.copyOf((long[]) calcDatabase.second, 10);
        this.third = Arrays.copyOf((long[]) calcDatabase.third, 10);
    }

    public CalcDatabase(final x_2 owner) {
        this.kind = 12;
        this.first = new androidx.lifecycle.w_2(owner);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        this.second = new Handler();
    }

    public CalcDatabase(final WorkDatabase_Impl second) {
        this.kind = 0;
        this.first = second;
        this.second = new InsertAdapter(second, 2);
        this.third = new DeleteStatement(second, 0);
    }

    public CalcDatabase(final Class clazz) {
        this.kind = 13;
        this.third = new HashSet();
        this.first = UUID.randomUUID();
        this.second = new WorkSpec(((UUID) this.first).toString(), clazz.getName());
        final String name = clazz.getName();
        ((HashSet<String>) this.third).add(name);
        ((WorkSpec) this.second).inputMergerClassName = OverwritingInputMerger.class.getName();
    }

    public CalcDatabase(final ExecutorService executorService) {
        this.kind = 2;
        this.second = new Handler(Looper.getMainLooper());
        this.third = new MainThreadExecutor(this, 0);
        // Runnables passed to execute2 go through this ordered wrapper around the given executor.
        this.first = new OrderedExecutor(executorService);
    }

    public CalcDatabase(final FrameDispatcher first) {
        this.kind = 10;
        this.first = first;
        // Choreographer.getInstance() is per thread and needs a Looper on the calling thread.
        this.second = Choreographer.getInstance();
        this.third = new androidx.dynamicanimation.animation.a_2(this);
    }

    public void execute2(final Runnable runnable) {
        ((OrderedExecutor) this.first).execute(runnable);
    }

    public CalcDatabase(final Context second, final LocationManager third) {
        this.kind = 16;
        this.third = new TwilightInfo();
        this.first = second;
        this.second = third;
    }

    public CalcDatabase(final String s) {
        this.kind = 17;
        this.second = new ValueNode(24, false);
        // first holds the name. second and third start at the same sentinel node, so the list
        // begins empty.
        this.third = this.second;
        this.first = s;
    }

    public CalcDatabase(final LayoutContainer third) {
        this.kind = 23;
        this.first = new ArrayList();
        this.second = new MeasureRequest();
        this.third = third;
    }
    */

    public CalcDatabase(final Context context) {
        this.kind = 18;
        // Only a weak reference is held, so the Context can still be collected; after that
        // openDatabase gets null.
        this.first = new WeakReference<>(context);
    }

    // Library role (core InputContentInfoCompat base impl): package-private, no app caller, left out of the build.
    /*
    @Override
    public Object getPayload() {
        // This role carries no payload, so the result is always null.
        return null;
    }

    @Override
    public Uri getUri() {
        return (Uri) this.first;
    }

    @Override
    public void reset() {
    }

    @Override
    public Uri getAltUri() {
        return (Uri) this.third;
    }
    */

    /**
     * Repeated calls are harmless because of IF NOT EXISTS. b adds the anniversary and GPA tables.
     */
    public static final void createTables(final CalcDatabase store, final SQLiteDatabase sqLiteDatabase, final boolean b) {
        if (b) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS anniversarydatum (a_id INTEGER PRIMARY KEY AUTOINCREMENT, a_name TEXT NOT NULL, a_date TEXT NOT NULL, a_memo TEXT NOT NULL, a_sort TEXT NOT NULL);");
        }
        if (b) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS gpadatum (g_id INTEGER PRIMARY KEY AUTOINCREMENT, g_name TEXT NOT NULL, g_credit TEXT NOT NULL, g_grade TEXT NOT NULL, g_memo TEXT NOT NULL, g_sort TEXT NOT NULL);");
        }
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS timezonedatum (z_id INTEGER PRIMARY KEY AUTOINCREMENT, z_code TEXT NOT NULL, z_sort TEXT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ovuldatum (o_id INTEGER PRIMARY KEY AUTOINCREMENT, o_kind TEXT NOT NULL, o_datea TEXT NOT NULL, o_dateb TEXT NOT NULL, o_memo TEXT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS unitfavo (u_id INTEGER PRIMARY KEY AUTOINCREMENT, u_from TEXT NOT NULL, u_to TEXT NOT NULL, u_sort TEXT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS normalhis (h_id INTEGER PRIMARY KEY AUTOINCREMENT, h_formula TEXT NOT NULL, h_title TEXT NOT NULL, h_time TEXT NOT NULL, h_sort TEXT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS preference (pref_name TEXT NOT NULL, pref_data TEXT NOT NULL);");
    }

    public static final void addColumnIfMissing(final CalcDatabase store, final SQLiteDatabase sqLiteDatabase) {
        final String[] columns = {"h_title"};
        // LIMIT 0 reads only the column layout, not rows.
        final Cursor rawQuery = sqLiteDatabase.rawQuery("SELECT * FROM normalhis LIMIT 0", (String[]) null);
        // The entry is split on '=' into at most two parts: a column name and its default value.
        final String[] splitToArray = CalculatorUtils.splitToArray(columns[0], '=', 2, false);
        final String string = StringsKt.trim((CharSequence) splitToArray[0]).toString();
        final String string2 = StringsKt.trim((CharSequence) splitToArray[1]).toString();
        if (rawQuery.getColumnIndex(string) == -1) {
            // SQLite needs a non-null default to add a NOT NULL column; existing rows take that
            // value.
            sqLiteDatabase.execSQL(StringFormatter.concatFive("ALTER TABLE normalhis ADD COLUMN ", string, " TEXT NOT NULL DEFAULT '", string2, "';"));
        }
        rawQuery.close();
    }

    public void beginTransaction2() {
        ((SQLiteDatabase) this.third).beginTransaction();
    }

    public void endTransaction2() {
        ((SQLiteDatabase) this.third).endTransaction();
    }

    public Cursor queryAnniversaries() {
        final Cursor query = ((SQLiteDatabase) this.third).query(true, "anniversarydatum", new String[] { "a_id", "a_name", "a_date", "a_memo", "a_sort" }, (String) null, (String[]) null, (String) null, (String) null, "a_sort ASC", (String) null);
        // The cursor starts on the first row, or reports false there when the query is empty. The
        // caller owns it and must close it.
        query.moveToFirst();
        return query;
    }

    public void updateAnniversarySort(final int n, final long n2) {
        final ContentValues contentValues = new ContentValues();
        // Sort keys are TEXT, so they are zero-padded to five digits to make text order match
        // number order. For example, 7 becomes "00007" and sorts before "00012". This holds only
        // for 0 to 99999.
        contentValues.put("a_sort", String.format(Locale.US, "%05d", n));
        ((SQLiteDatabase) this.third).update("anniversarydatum", contentValues, StringFormatter.format("a_id=\"", n2, "\""), (String[]) null);
    }

    public void deleteUnitFavorite(final long n) {
        ((SQLiteDatabase) this.third).delete("unitfavo", StringFormatter.format("u_id=\"", n, "\""), (String[]) null);
    }

    public void insertUnitFavorite(final String s, final String s2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("u_from", s);
        contentValues.put("u_to", s2);
        // New favorites get the largest five-digit key, so they sort last until reordered.
        contentValues.put("u_sort", String.format(Locale.US, "%05d", 99999));
        ((SQLiteDatabase) this.third).insert("unitfavo", (String) null, contentValues);
    }

    public Cursor queryUnitFavorites() {
        final Cursor query = ((SQLiteDatabase) this.third).query(true, "unitfavo", new String[] { "u_id", "u_from", "u_to", "u_sort" }, (String) null, (String[]) null, (String) null, (String) null, "u_sort ASC", (String) null);
        query.moveToFirst();
        return query;
    }

    public void updateUnitFavoriteSort(final int n, final long n2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("u_sort", String.format(Locale.US, "%05d", n));
        ((SQLiteDatabase) this.third).update("unitfavo", contentValues, StringFormatter.format("u_id=\"", n2, "\""), (String[]) null);
    }

    public void insertOvulationPeriod(final String s, final String s2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("o_kind", "period");
        contentValues.put("o_datea", s);
        contentValues.put("o_dateb", s2);
        contentValues.put("o_memo", "");
        ((SQLiteDatabase) this.third).insert("ovuldatum", (String) null, contentValues);
    }

    public Cursor queryOvulationMemos() {
        final Cursor query = ((SQLiteDatabase) this.third).query(true, "ovuldatum", new String[] { "o_id", "o_kind", "o_datea", "o_dateb", "o_memo" }, "o_kind='memo'", (String[]) null, (String) null, (String) null, "o_datea DESC", (String) null);
        query.moveToFirst();
        return query;
    }

    public Cursor queryOvulationPeriods() {
        final Cursor query = ((SQLiteDatabase) this.third).query(true, "ovuldatum", new String[] { "o_id", "o_kind", "o_datea", "o_dateb", "o_memo" }, "o_kind='period'", (String[]) null, (String) null, (String) null, "o_datea DESC", (String) null);
        query.moveToFirst();
        return query;
    }

    public void updateOvulationDates(final String s, final long n, final String s2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("o_datea", s);
        contentValues.put("o_dateb", s2);
        ((SQLiteDatabase) this.third).update("ovuldatum", contentValues, StringFormatter.format("o_id=\"", n, "\""), (String[]) null);
    }

    public long insertNormalHistory(final String s, final long n, final String s2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("h_formula", s);
        contentValues.put("h_title", s2);
        contentValues.put("h_time", n);
        // A new history row starts with a sort value built from 0.
        contentValues.put("h_sort", String.format(Locale.US, StringFormatter.surround(5, "%0", "d"), 0));
        // Returns the new row id, or -1 if the insert failed.
        return ((SQLiteDatabase) this.third).insert("normalhis", (String) null, contentValues);
    }

    public void updateNormalHistorySort(final int n, final long n2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("h_sort", String.format(Locale.US, "%05d", n));
        ((SQLiteDatabase) this.third).update("normalhis", contentValues, StringFormatter.format("h_id=\"", n2, "\""), (String[]) null);
    }

    public Cursor queryGpaRecords() {
        final Cursor query = ((SQLiteDatabase) this.third).query(true, "gpadatum", new String[] { "g_id", "g_name", "g_credit", "g_grade", "g_memo", "g_sort" }, (String) null, (String[]) null, (String) null, (String) null, "g_sort ASC", (String) null);
        query.moveToFirst();
        return query;
    }

    public void updateGpaSort(final int n, final long n2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("g_sort", String.format(Locale.US, "%05d", n));
        ((SQLiteDatabase) this.third).update("gpadatum", contentValues, StringFormatter.format("g_id=\"", n2, "\""), (String[]) null);
    }

    public void insertTimezone(final String s) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("z_code", s);
        // New time zones get the largest five-digit key, so they sort last until reordered.
        contentValues.put("z_sort", String.format(Locale.US, "%05d", 99999));
        ((SQLiteDatabase) this.third).insert("timezonedatum", (String) null, contentValues);
    }

    public Cursor queryTimezones() {
        final Cursor query = ((SQLiteDatabase) this.third).query(true, "timezonedatum", new String[] { "z_id", "z_code", "z_sort" }, (String) null, (String[]) null, (String) null, (String) null, "z_sort ASC", (String) null);
        query.moveToFirst();
        return query;
    }

    public void updateTimezoneSort(final int n, final long n2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("z_sort", String.format(Locale.US, "%05d", n));
        ((SQLiteDatabase) this.third).update("timezonedatum", contentValues, StringFormatter.format("z_id=\"", n2, "\""), (String[]) null);
    }

    // Library role (emoji2 EmojiProcessor): package-private in emoji2 and no app caller, so left out of the build.
    /*
    // Checks once whether the font can draw the emoji and caches the answer in the metadata flags.
    public boolean updateEmojiFlags(final CharSequence charSequence, int n, final int n2, final androidx.emoji2.text.t_2 metadata) {
        boolean b = true;
        // The low two bits cache the glyph check: 0 means not yet checked, 1 means no glyph, 2
        // means the glyph exists. Bit 0x4 is kept. For example, c = 0x4 becomes 0x6 when the glyph
        // exists, or 0x5 when it does not.
        if ((metadata.c & 0x3) == 0x0) {
            final androidx.emoji2.text.e_2 glyphChecker = (androidx.emoji2.text.e_2) this.third;
            final MetadataTable table = metadata.c();
            final int offset = table.offset(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            final ThreadLocal builders = androidx.emoji2.text.e_2.b;
            // One builder per thread is reused. It must be cleared first so text from an earlier
            // call is not checked again.
            if (builders.get() == null) {
                builders.set(new StringBuilder());
            }
            final StringBuilder builder = (StringBuilder) builders.get();
            builder.setLength(0);
            for (; n < n2; n++) {
                builder.append(charSequence.charAt(n));
            }
            final TextPaint paint = glyphChecker.a;
            final String text = builder.toString();
            final int supportLevel = GlyphSupport.level;
            final boolean hasGlyph = GlyphChecker.hasGlyph(paint, text);
            final int keptFlags = metadata.c & 0x4;
            metadata.c = hasGlyph ? keptFlags | 2 : keptFlags | 1;
        }
        // Returns true only when the font is known to draw the emoji.
        if ((metadata.c & 0x3) != 0x2) {
            b = false;
        }
        return b;
    }

    // Walks the emoji metadata tree over the text and reports each complete emoji to the callback.
    public Object processEmojiSequence(final CharSequence sequence, int start, final int end, final int maxEmojis, final boolean processAll, final androidx.emoji2.text.m callback) {
        // Walks the tree one code point at a time from matchStart, so start must be a valid index
        // into sequence even when start equals end. Only the text between start and end is
        // matched, and matching stops after maxEmojis reports.
        final n_2 state = new n_2((q_2) ((ValueHolder) this.second).rootNode);
        int codePoint = Character.codePointAt(sequence, start);
        boolean keepGoing = true;
        int emojiCount = 0;
        outer:
        while (true) {
            final int matchStart = start;
            while (start < end && emojiCount < maxEmojis && keepGoing) {
                final SparseArray children = state.c.a;
                q_2 child;
                if (children == null) {
                    child = null;
                } else {
                    child = (q_2) children.get(codePoint);
                }
                // 1: no match, 2: keep walking, 3: emoji found
                int action;
                if (state.a != 2) {
                    if (child == null) {
                        state.a();
                        action = 1;
                    } else {
                        state.a = 2;
                        state.c = child;
                        state.f = 1;
                        action = 2;
                    }
                } else if (child != null) {
                    state.c = child;
                    state.f++;
                    action = 2;
                } else if (codePoint == 65038) {
                    state.a();
                    action = 1;
                } else if (codePoint != 65039) {
                    // Any other code point with no child ends the sequence. It counts as an emoji
                    // only if the node reached carries metadata.
                    final q_2 current = state.c;
                    if (current.b != null) {
                        // A match of a single code point is accepted only when state.b() also
                        // holds. Longer matches need only the metadata.
                        if (state.f == 1) {
                            if (!state.b()) {
                                state.a();
                                action = 1;
                            } else {
                                state.d = state.c;
                                state.a();
                                action = 3;
                            }
                        } else {
                            state.d = current;
                            state.a();
                            action = 3;
                        }
                    } else {
                        state.a();
                        action = 1;
                    }
                } else {
                    // U+FE0F asks for emoji presentation. It is consumed without moving in the
                    // tree, so a sequence matches with or without it.
                    action = 2;
                }
                state.e = codePoint;
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue;
                        }
                        // start is not advanced for a found emoji, so the code point that ended it
                        // begins the next match. Without processAll, emoji the font can already
                        // draw are skipped and not reported.
                        if (!processAll && this.updateEmojiFlags(sequence, matchStart, start, state.d.b)) {
                            continue outer;
                        }
                        // A false return from the callback stops all further matching.
                        keepGoing = callback.d(sequence, matchStart, start, state.d.b);
                        emojiCount++;
                        continue outer;
                    }
                    // Advances by one or two chars, depending on whether the code point is
                    // supplementary.
                    start = Character.charCount(codePoint) + start;
                    if (start < end) {
                        codePoint = Character.codePointAt(sequence, start);
                    }
                    continue;
                }
                // On no match, scanning restarts one code point after where the failed match
                // began, not where it failed. This way an emoji that starts inside a failed prefix
                // is still found.
                start = Character.charCount(Character.codePointAt(sequence, matchStart)) + matchStart;
                if (start < end) {
                    codePoint = Character.codePointAt(sequence, start);
                }
                continue outer;
            }
            // The text can end in the middle of a walk. The pending node is reported under the
            // same rules as a match found inside the loop.
            if (state.a == 2 && state.c.b != null && (state.f > 1 || state.b()) && emojiCount < maxEmojis && keepGoing
                    && (processAll || !this.updateEmojiFlags(sequence, matchStart, start, state.c.b))) {
                callback.d(sequence, matchStart, start, state.c.b);
            }
            // The outer loop never runs a second time once the inner loop exits. The result is
            // whatever the callback collected.
            return callback.c();
        }
    }
    */

    public void insertPreference(final String s, final String s2) {
        final ContentValues contentValues = new ContentValues();
        Cursor query;
        if (this.third != null) {
            // The preference table has no key. Checking before writing keeps one row per name: an
            // existing row is updated, otherwise a row is inserted.
            query = ((SQLiteDatabase) this.third).query(true, "preference", new String[] { "pref_name", "pref_data" }, "pref_name=?", new String[] { s }, (String) null, (String) null, (String) null, (String) null);
        }
        else {
            query = ((SQLiteDatabase) null).query(true, "preference", new String[] { "pref_name", "pref_data" }, "pref_name=?", new String[] { s }, (String) null, (String) null, (String) null, (String) null);
        }
        int n;
        if (query.getCount() != 0) {
            n = 1;
        }
        else {
            n = 0;
        }
        query.close();
        contentValues.put("pref_name", s);
        contentValues.put("pref_data", s2);
        if (n != 0) {
            if (this.third != null) {
                ((SQLiteDatabase) this.third).update("preference", contentValues, "pref_name=?", new String[] { s });
            }
            else {
                ((SQLiteDatabase) null).update("preference", contentValues, "pref_name=?", new String[] { s });
            }
        }
        else if (this.third != null) {
            ((SQLiteDatabase) this.third).insert("preference", (String) null, contentValues);
        }
        else {
            ((SQLiteDatabase) null).insert("preference", (String) null, contentValues);
        }
    }

    public void deletePreference(final String s) {
        if (this.third != null) {
            ((SQLiteDatabase) this.third).delete("preference", "pref_name=?", new String[] { s });
        }
        else {
            ((SQLiteDatabase) null).delete("preference", "pref_name=?", new String[] { s });
        }
    }

    public String getPreference(final String s, String string) {
        Cursor query;
        if (this.third != null) {
            query = ((SQLiteDatabase) this.third).query(true, "preference", new String[] { "pref_name", "pref_data" }, "pref_name=?", new String[] { s }, (String) null, (String) null, (String) null, (String) null);
        }
        else {
            query = ((SQLiteDatabase) null).query(true, "preference", new String[] { "pref_name", "pref_data" }, "pref_name=?", new String[] { s }, (String) null, (String) null, (String) null, (String) null);
        }
        // With no row, the given default is returned unchanged. A missing pref_data column yields
        // "".
        query.moveToFirst();
        if (query.getCount() > 0) {
            final int columnIndex = query.getColumnIndex("pref_data");
            if (columnIndex < 0) {
                string = "";
            }
            else {
                string = query.getString(columnIndex);
            }
        }
        query.close();
        return string;
    }

    // Library roles (WorkManager SystemIdInfoDao_Impl, lifecycle-service ServiceLifecycleDispatcher): no public equivalent, left out of the build.
    /*
    public void deleteSystemIdInfo(final String s) {
        final BaseDatabase database = (WorkDatabase_Impl) this.first;
        database.assertNotMainThread();
        final SharedSqlStatement sharedStatement = (DeleteStatement) this.third;
        // The statement comes from a shared pool. It is always released in finally, even when the
        // delete throws.
        final SqlStatement statement = sharedStatement.acquire();
        if (s == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, s);
        }
        // If the delete throws, the transaction ends without the success mark and nothing is
        // committed.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            sharedStatement.release(statement);
        }
    }

    public void scheduleFragmentRun(final androidx.lifecycle.m event) {
        // A runnable still stored from an earlier event is run directly before it is replaced, so
        // the earlier event is handled before the later one.
        final androidx.fragment.app.i_2 pending = (androidx.fragment.app.i_2) this.third;
        if (pending != null) {
            pending.run();
        }
        final androidx.fragment.app.i_2 third = new androidx.fragment.app.i_2((androidx.lifecycle.w_2) this.first, event);
        this.third = third;
        ((Handler) this.second).postAtFrontOfQueue((Runnable) third);
    }
    */

    @Override
    public void onBoundsChanged(final int n, final int n2, final int n3, final int n4, final int n5) {
        switch (this.kind) {
            case 19: {
                final Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based while n2 is 1-based. For example, n2 = 3 (March) is
                // stored as 2. Seconds are set to zero.
                calendar.set(n, n2 - 1, n3, n4, n5, 0);
                final long timeInMillis = calendar.getTimeInMillis();
                final EditorState editorState = (EditorState) this.first;
                editorState.timestamp = timeInMillis;
                final Context context = (Context) this.target;
                Locale locale;
                if (context == null) {
                    locale = Locale.getDefault();
                }
                else {
                    locale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0);
                }
                // Style 1 is DateFormat.LONG for the date and style 3 is SHORT for the time.
                final String text = DateFormat.getDateTimeInstance(1, 3, locale == null ? Locale.getDefault() : locale).format(new Date(editorState.timestamp));
                ((TextView) this.second).setText((CharSequence) text);
                return;
            }
            case 20: {
                final EditorState editorState = (EditorState) this.first;
                // Unlike kind 19, the month is stored exactly as received.
                editorState.year = n;
                editorState.month = n2;
                editorState.day = n3;
                final DateListFragment fragment = (DateListFragment) this.target;
                final String text = CalculatorUtils2.formatDate(fragment.getHostContext(), n, n2, n3, true, fragment.getWeekdayPattern());
                ((CSVAutoSizeTextView) this.second).setText((CharSequence) text);
                return;
            }
            default: {
                final TimeZonePickerFragment timeZonePickerFragment = (TimeZonePickerFragment) this.first;
                timeZonePickerFragment.year = n;
                timeZonePickerFragment.month = n2;
                timeZonePickerFragment.day = n3;
                timeZonePickerFragment.hour = n4;
                timeZonePickerFragment.minute = n5;
                timeZonePickerFragment.searching = true;
                timeZonePickerFragment.updateTimeViews((CSVAutoSizeTextView) this.second, (CSVAutoSizeTextView) this.target);
                return;
            }
        }
    }

    // Library roles (datatransport TransportImpl.send and TransportContext builder, appcompat ToolbarCompatDelegate): no public equivalent, left out of the build.
    /*
    public void sendBillingRequest(final TransportEvent event) {
        final TaskCallback callback = new TaskCallback(1);
        final RouteContext routeContext = (RouteContext) this.first;
        final PayloadEncoding encoding = (PayloadEncoding) this.second;
        final EventRuntime runtime = (EventRuntime) this.third;
        // A kind-7 builder holds backendName in first, extras in second and priority in third.
        final CalcDatabase builder = RouteContext.builder();
        builder.setBackendName(routeContext.backendName);
        final EventPriority priority = event.priority;
        // A null priority fails here, before any event is built or scheduled.
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        builder.third = priority;
        builder.second = routeContext.extras;
        final RouteContext built = builder.buildCalculation();
        final EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.metadata = new HashMap<>();
        // The event carries both wall-clock and uptime readings from the runtime's two clocks.
        eventBuilder.eventMillis = runtime.eventClock.getTime();
        eventBuilder.uptimeMillis = runtime.uptimeClock.getTime();
        eventBuilder.transportName = "PLAY_BILLING_LIBRARY";
        eventBuilder.payload = new EncodedData(encoding, event.payload.zzh());
        eventBuilder.code = null;
        final EventRecord record = eventBuilder.build();
        final EventScheduler scheduler = (EventScheduler) runtime.scheduler;
        // Scheduling runs on the scheduler's executor, so this call returns before the event is
        // handled.
        scheduler.executor.execute(new ScheduleTask(scheduler, built, callback, record));
    }

    public void setNavigationDescription(final int navigationContentDescription) {
        final Toolbar toolbar = (Toolbar) this.first;
        if (navigationContentDescription == 0) {
            // A value of 0 restores the description saved at construction; any other value is used
            // as a resource id.
            toolbar.setNavigationContentDescription((CharSequence) this.third);
        }
        else {
            toolbar.setNavigationContentDescription(navigationContentDescription);
        }
    }

    public void setBackendName(final String first) {
        if (first == null) {
            throw new NullPointerException("Null backendName");
        }
        this.first = first;
    }
    */

    public void setTransactionSuccessful2() {
        ((SQLiteDatabase) this.third).setTransactionSuccessful();
    }

    // Library role (ConstraintLayout BasicMeasure): solver internals, no app caller, left out of the build.
    /*
    public void resetConstraintSize(final LayoutContainer container, final int n, final int n2) {
        final int minWidth = container.minWidth;
        final int minHeight = container.minHeight;
        // Minimums are cleared while the new size is set, then restored with negative values
        // raised to 0, and the owner is laid out again.
        container.minWidth = 0;
        container.minHeight = 0;
        container.setWidth(n);
        container.setHeight(n2);
        container.minWidth = Math.max(0, minWidth);
        container.minHeight = Math.max(0, minHeight);
        ((LayoutContainer) this.third).layout();
    }
    */

    // Failures are swallowed; the transaction is then ended without being marked successful.
    public void runInTransaction(final Function0 function0) {
        this.beginTransaction2();
        try {
            function0.invoke();
            this.setTransactionSuccessful2();
        }
        catch (Exception e) {
        }
        finally {
            this.endTransaction2();
        }
    }

    // Library roles (WorkManager SystemIdInfoDao_Impl and OneTimeWorkRequest.Builder, ConstraintLayout BasicMeasure, datatransport TransportContext builder): no public equivalent, left out of the build.
    /*
    public SystemIdInfo getSystemIdInfo(final String s) {
        final QueryStatement query = QueryStatement.acquire(1, "SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?");
        if (s == null) {
            query.bindNull(1);
        }
        else {
            query.bindString(1, s);
        }
        final BaseDatabase database = (WorkDatabase_Impl) this.first;
        database.assertNotMainThread();
        final Cursor cursor = database.query(query);
        try {
            final int idColumn = CursorColumns.indexOrThrow(cursor, "work_spec_id");
            final int systemIdColumn = CursorColumns.indexOrThrow(cursor, "system_id");
            SystemIdInfo info;
            // Only the first matching row is read; null means no row exists. indexOrThrow fails if
            // either column is absent.
            if (cursor.moveToFirst()) {
                info = new SystemIdInfo(cursor.getString(idColumn), cursor.getInt(systemIdColumn));
            }
            else {
                info = null;
            }
            return info;
        }
        finally {
            // The cursor and statement are released on every path, including a throw.
            cursor.close();
            query.release();
        }
    }

    public void insertSystemIdInfo(final SystemIdInfo info) {
        final BaseDatabase database = (WorkDatabase_Impl) this.first;
        database.assertNotMainThread();
        // An insert that throws ends the transaction without committing.
        database.beginTransaction();
        try {
            ((InsertAdapter) this.second).insert(info);
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    public boolean measureConstraintWidget(final androidx.constraintlayout.widget.i_2 measurer, final LayoutWidget widget, final boolean useCurrentDimensions) {
        final SizeBehavior[] behaviors = widget.dimensionBehaviors;
        ((MeasureRequest) this.second).horizontalBehavior = behaviors[0];
        ((MeasureRequest) this.second).verticalBehavior = behaviors[1];
        ((MeasureRequest) this.second).horizontalDimension = widget.getWidth();
        ((MeasureRequest) this.second).verticalDimension = widget.getHeight();
        ((MeasureRequest) this.second).needsSolverPass = false;
        ((MeasureRequest) this.second).useCurrentDimensions = useCurrentDimensions;
        final int n = (((MeasureRequest) this.second).horizontalBehavior == SizeBehavior.MATCH_CONSTRAINT) ? 1 : 0;
        final int n2 = (((MeasureRequest) this.second).verticalBehavior == SizeBehavior.MATCH_CONSTRAINT) ? 1 : 0;
        final int n3 = (n != 0 && widget.dimensionRatio > 0.0f) ? 1 : 0;
        final int n4 = (n2 != 0 && widget.dimensionRatio > 0.0f) ? 1 : 0;
        final int[] defaults = widget.matchConstraintDefaults;
        // A ratio-constrained axis whose match-constraint default is 4 is measured as FIXED, so
        // the measurer keeps its current size.
        if (n3 != 0 && defaults[0] == 4) {
            ((MeasureRequest) this.second).horizontalBehavior = SizeBehavior.FIXED;
        }
        if (n4 != 0 && defaults[1] == 4) {
            ((MeasureRequest) this.second).verticalBehavior = SizeBehavior.FIXED;
        }
        measurer.a(widget, (MeasureRequest) this.second);
        widget.setWidth(((MeasureRequest) this.second).measuredWidth);
        widget.setHeight(((MeasureRequest) this.second).measuredHeight);
        widget.hasBaseline = ((MeasureRequest) this.second).measuredHasBaseline;
        int baseline = ((MeasureRequest) this.second).measuredBaseline;
        widget.baselineDistance = baseline;
        boolean hasBaseline = false;
        // A baseline of zero or less counts as no baseline.
        if (baseline > 0) {
            hasBaseline = true;
        }
        widget.hasBaseline = hasBaseline;
        ((MeasureRequest) this.second).useCurrentDimensions = false;
        return ((MeasureRequest) this.second).needsSolverPass;
    }

    public v_2 buildWorkRequest() {
        final UUID id = (UUID) this.first;
        final WorkSpec spec = (WorkSpec) this.second;
        final HashSet tags = (HashSet) this.third;
        final v_2 request = new v_2();
        request.a = id;
        request.b = spec;
        request.c = tags;
        final androidx.work.d_2 constraints = spec.constraints;
        int n;
        // An expedited request may carry only network and storage constraints. Any of the other
        // constraint flags set here makes it invalid.
        if (constraints.h.a.size() <= 0 && !constraints.d && !constraints.b && !constraints.c) {
            n = 0;
        }
        else {
            n = 1;
        }
        if (((WorkSpec) this.second).expedited && n != 0) {
            throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
        }
        // After a build the builder gets a fresh id and its own copy of the spec. The returned
        // request keeps the old spec, so building again yields a distinct request.
        this.first = UUID.randomUUID();
        final WorkSpec source = (WorkSpec) this.second;
        final WorkSpec workSpec = new WorkSpec();
        workSpec.state = androidx.work.B_2.ENQUEUED;
        workSpec.output = workSpec.input = androidx.work.j_2.b;
        workSpec.constraints = androidx.work.d_2.i;
        workSpec.backoffPolicy = androidx.work.a_2.EXPONENTIAL;
        // These defaults are all overwritten from source below; they only cover fields that are
        // not copied.
        workSpec.backoffDelayDuration = 30000L;
        workSpec.scheduleRequestedAt = -1L;
        workSpec.outOfQuotaPolicy = A_2.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
        workSpec.id = source.id;
        workSpec.workerClassName = source.workerClassName;
        workSpec.state = source.state;
        workSpec.inputMergerClassName = source.inputMergerClassName;
        workSpec.input = new androidx.work.j_2(source.input);
        workSpec.output = new androidx.work.j_2(source.output);
        workSpec.initialDelay = source.initialDelay;
        workSpec.intervalDuration = source.intervalDuration;
        workSpec.flexDuration = source.flexDuration;
        final androidx.work.d_2 sourceConstraints = source.constraints;
        final androidx.work.d_2 constraintsCopy = new androidx.work.d_2(0);
        constraintsCopy.a = androidx.work.u_2.NOT_REQUIRED;
        constraintsCopy.f = -1L;
        constraintsCopy.g = -1L;
        constraintsCopy.h = new androidx.work.f_2();
        constraintsCopy.b = sourceConstraints.b;
        constraintsCopy.c = sourceConstraints.c;
        constraintsCopy.a = sourceConstraints.a;
        constraintsCopy.d = sourceConstraints.d;
        constraintsCopy.e = sourceConstraints.e;
        constraintsCopy.h = sourceConstraints.h;
        workSpec.constraints = constraintsCopy;
        workSpec.runAttemptCount = source.runAttemptCount;
        workSpec.backoffPolicy = source.backoffPolicy;
        workSpec.backoffDelayDuration = source.backoffDelayDuration;
        workSpec.periodStartTime = source.periodStartTime;
        workSpec.minimumRetentionDuration = source.minimumRetentionDuration;
        workSpec.scheduleRequestedAt = source.scheduleRequestedAt;
        workSpec.expedited = source.expedited;
        workSpec.outOfQuotaPolicy = source.outOfQuotaPolicy;
        this.second = workSpec;
        workSpec.id = ((UUID) this.first).toString();
        return request;
    }

    public RouteContext buildCalculation() {
        String s = "";
        if ((String) this.first == null) {
            // Every missing property is collected into one message, for example "Missing required
            // properties: backendName priority".
            s = " backendName";
        }
        if ((EventPriority) this.third == null) {
            s = java.lang.String.valueOf(s).concat(" priority");
        }
        if (s.isEmpty()) {
            return new RouteContext((String) this.first, (byte[]) this.second, (EventPriority) this.third);
        }
        throw new IllegalStateException("Missing required properties:".concat(s));
    }
    */

    public void closeHelper() {
        final DbHelper dbHelper = (DbHelper) this.second;
        final DbHelper dbHelper2 = null;
        SQLiteOpenHelper close = dbHelper2;
        if (dbHelper != null) {
            close = dbHelper;
        }
        ((SQLiteOpenHelper) close).close();
        ((WeakReference) this.first).clear();
    }

    public void openDatabase(final int n) {
        // n 0 opens the database for reading and n 1 for writing. Any other value creates the
        // helper but leaves third unchanged.
        this.second = new DbHelper(this, ((WeakReference<Context>) this.first).get());
        if (n == 0) {
            this.third = ((DbHelper) this.second).getReadableDatabase();
        }
        else if (n == 1) {
            this.third = ((DbHelper) this.second).getWritableDatabase();
        }
    }

    // Library role (Guava MoreObjects.ToStringHelper, kind 17): no app caller, left out of the build.
    /*
    @Override
    public String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 17: {
                final StringBuilder sb = new StringBuilder(32);
                sb.append((String) this.first);
                sb.append('{');
                String s = "";
                // The head node is a sentinel, so printing starts at its successor. The output
                // looks like name{v1, v2}.
                for (ValueNode node = (ValueNode) ((ValueNode) this.second).extra; node != null; node = (ValueNode) node.extra) {
                    final Object value = node.value;
                    sb.append(s);
                    if (value != null && value.getClass().isArray()) {
                        // An array is wrapped so deepToString prints its contents, and the outer
                        // brackets are then cut off. For example, an int[] of 1 and 2 prints as
                        // [1, 2].
                        final String deepToString = Arrays.deepToString(new Object[]{value});
                        sb.append(deepToString, 1, deepToString.length() - 1);
                    }
                    else {
                        sb.append(value);
                    }
                    s = ", ";
                }
                sb.append('}');
                return sb.toString();
            }
        }
    }
    */
}
