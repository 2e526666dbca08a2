/*
 * Keeps one SQLite database for the game. On first use the database is copied from the app's
 * assets. On later starts the existing file is opened and refreshed from a new copy of the asset.
 * getInstance builds the single helper and runs createDataBase. If the file is missing, an empty
 * file is created and the bundled copy is written over it. Otherwise copyDataFromNewDb attaches a
 * second copy of the asset, replaces lookup and level-table content, adds tables for new levels,
 * and restores the run of unlocked levels. The other methods read or write level-table rows, the
 * per-level score tables (named by appending "Score") and the single-row score table through the
 * shared myDataBase handle.
 */
package com.elnomex.dialoguedoodle.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.models.Alias;
import com.elnomex.dialoguedoodle.models.LevelList;
import com.elnomex.dialoguedoodle.models.LevelListItem;
import com.elnomex.dialoguedoodle.models.Question;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Singleton subclass of SQLiteOpenHelper whose onCreate and onUpgrade do no schema work; the base
 * helper is only used to get the database file created at the right path, while every query method
 * except the two that take a database argument runs on the separately opened myDataBase.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Created once by getInstance under the class lock and kept for the life of the process,
     * together with the Context it was first given.
     */
    private static DBHelper mInstance;
    /**
     * Used both as the asset file name and as the file name inside the app's databases directory,
     * so the copy lands exactly where the base helper expects its database.
     */
    private static String DB_NAME = "dialogue.sqlite";
    /**
     * Scratch file holding a fresh copy of the bundled asset; it is overwritten by
     * copyDataBaseTOUpgrade on every start where the installed database already exists.
     */
    private static String DB_NAME_NEW = "dialoguenew.sqlite";

    /**
     * Lookup table with one row per level; its row count is used as the number of levels, and
     * loops walk _Id from 1 to that count, so the ids are expected to be consecutive starting at
     * 1.
     */
    public static String TABLE_HOLLYWOOD = "TableHollywoodDialogue";
    /**
     * Single-record table holding name, Score, DefaultScore and TotalAnswered; the update methods
     * below pass no where clause, so they change every row in it.
     */
    public static String TABLE_SCORE = "TableScore";

    /**
     * Key column shared by lookup, level and score tables; getDetailsById reads the same _Id from
     * a level table and its score table, so progress rows pair with questions by id value.
     */
    public static String FIELD_ID = "_Id";
    public static String FIELD_DIALOGUE = "Dialogue";
    public static String FIELD_AUDIO = "Audio";
    public static String FIELD_NAME = "Name";
    public static String FIELD_ANSWER = "Answer";
    public static String FIELD_HINT_1 = "Hint1";
    public static String FIELD_HINT_2 = "Hint2";
    public static String FIELD_TABLE_NAME = "TableName";
    public static String FIELD_ANSWERED = "Answered";
    public static String FIELD_OPTION_STRING = "optionString";
    public static String FIELD_HAS_TAKEN_REVEAL_ANSWER = "hasTakenRevealAnswer";
    public static String FIELD_INFORMATION = "Info";
    public static String FIELD_ALTERNATES = "Alternates";
    public static String FIELD_HAS_TAKEN_HINT_1 = "hasTakenHint1";
    public static String FIELD_HAS_TAKEN_HINT_2 = "hasTakenHint2";
    public static String FIELD_HAS_TAKEN_REMOVE_UNUSED = "hasTakenRemoveUnused";
    /**
     * Column named numOfTimesUsed holding a count; written by updateNoOfTimesUsed and read by
     * getRevealLetterUsedCount, getRevealIndicesCount and getDetailsById.
     */
    public static String FIELD_NUM_OF_LETTERS_REVEALED = "numOfTimesUsed";
    public static String FIELD_ISUNLOCKED = "isUnLocked";
    public static String FIELD_LEVELTHRESHOLD = "levelThreshold";
    public static String FIELD_SCORE = "Score";
    public static String FIELD_DEFAULT_SCORE = "DefaultScore";
    public static String FIELD_TOTAL_ANSWERED = "TotalAnswered";
    /**
     * Comma-separated list of indices built up by updateRevealedIndices, for example "3" after one
     * call and "3,7" after a second.
     */
    public static String FIELD_REVEALED_LETTER_INDICES = "revealedLetterIndices";
    /**
     * Stored as an opaque string; written together with the input-indices column by
     * updatePlayedOptionIndices and read back in getDetailsById only when not null.
     */
    public static String FIELD_PLAYED_OPTION_INDICES = "playedOptionIndices";
    public static String FIELD_PLAYED_INPUT_INDICES = "playedInputIndices";


    /**
     * Version stays at 1 and onUpgrade only logs, so content refreshes come from copyDataFromNewDb
     * on each open rather than from the helper's version mechanism.
     */
    private static int DB_VERSION = 1;

    /**
     * Read-write handle opened directly with SQLiteDatabase.openDatabase on the copied file; every
     * query method uses it, and close() closes it before the base helper's own handle.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Directory of the database file with a trailing slash, so DB_PATH + DB_NAME and DB_PATH +
     * DB_NAME_NEW form full file paths.
     */
    private String DB_PATH = null;
    private Context myContext = null;


    /**
     * Passing DB_NAME to the base constructor makes getReadableDatabase create its file at the
     * same path that copyDataBase later overwrites.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        // getParent drops the file name from the framework's database path; the "/" is appended
        // because the path is joined by plain string concatenation below.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

    }

    /**
     * Synchronized so two threads cannot both build the helper; only the first call's Context is
     * kept, and that first call also runs the asset copy or merge on its own thread before
     * returning.
     */
    public synchronized static DBHelper getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new DBHelper(ctx);
            // Runs after mInstance is assigned because initDB reaches the helper through the
            // static field rather than a parameter.
            initDB();
        }
        return mInstance;
    }

    /**
     * Catches any Exception from setup and only logs it, so getInstance still returns the instance
     * when setup did not complete; an Error is not an Exception and passes through to the caller.
     */
    private static void initDB() {

        try {
            mInstance.createDataBase();
        } catch (Exception e) {
            // Chooses between two log messages depending on whether the exception carries a
            // message; nothing else happens on either branch.
            if (e != null && e.getMessage() != null) {
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("DBHelper", "DBHelper initDB exception: " + e.getMessage());
                }
            } else {
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("DBHelper", "DBHelper initDB exception");
                }
            }
        }

    }

    /**
     * Decides between first install and refresh: an existing file is opened and merged with a new
     * copy of the asset, while a missing one is created empty and then replaced by the bundled
     * file.
     */
    private void createDataBase() throws IOException {

        // Only tests whether the file exists; a file that exists but has unexpected content still
        // goes down the merge path.
        boolean dbExist = checkDataBase();
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "dbExist: " + dbExist);
        }
        if (dbExist) {
            //opendatabase
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            // Runs on every start where the file already exists, so level content is re-copied
            // from the asset each time, not just after an app update.
            copyDataFromNewDb();
        } else {

            // By calling this method and empty database will be created
            // into the default system path of your application so we are
            // gonna be able to overwrite that database with our database.
            this.getReadableDatabase();

            // The copy must finish before openDatabase so the handle sees the bundled tables
            // rather than the empty file created just above.
            try {
                copyDataBase();
                //opendatabase
                myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (IOException e) {
                // An IOException from the copy becomes an Error, which initDB's catch of Exception
                // does not handle, so the failure reaches the caller of getInstance.
                throw new Error("Error copying database");
            }
        }

    }


    /**
     * Returns true exactly when the file at the framework's database path for DB_NAME exists; no
     * attempt is made to open it.
     */
    private boolean checkDataBase() {
        boolean toReturn;

        File database = myContext.getDatabasePath(DB_NAME);
        if (database.exists() == false) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", " Database Not Found");
            }

            toReturn = false;
        } else {
            // Database found
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "Database Found");
            }

            toReturn = true;
        }
        return toReturn;

    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     */
    private void copyDataBase() throws IOException {

        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "copyDataBase()");
        }
        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        // Holds the byte count of each read; the loop stops when read returns -1 at end of stream
        // or 0.
        int length;
        // Copies in 1024-byte chunks; a 2500-byte asset, for example, is written as 1024, 1024 and
        // then 452 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        // Flushing and closing the output before returning ensures the whole file is on disk when
        // createDataBase opens it.
        myOutput.close();
        myInput.close();

    }


    /**
     * Closes the directly opened handle first and then lets the base helper close the one it
     * created for getReadableDatabase.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * Intentionally empty: the file the framework creates here is overwritten by copyDataBase, so
     * any schema created here would be lost.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // we do nothing - we just overwrite the already created empty
        // database with ours
    }

    /**
     * Only logs; with DB_VERSION fixed at 1 no schema change is applied here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "onUpgrade");
        }
    }

    /**
     * Works in two passes over level ids 1 to getTotalLevels: first it creates any missing score
     * table, then it broadcasts DB_NOTIFIER, then it seeds each still-empty table with ten rows in
     * its own transaction. A level id with no lookup row makes getTableName return null, giving
     * the table name "nullScore".
     */
    public void createScoreTables() {
        int totalLevels = getTotalLevels();
        for (int x = 1; x <= totalLevels; x++) {
            // Score table name is the level's TableName plus "Score", for example "Level1" becomes
            // "Level1Score".
            String tableName = getScoreTableName(getTableName(x));
            // IF NOT EXISTS keeps existing tables and their progress intact when this runs again;
            // every flag and counter column defaults to 0 and the index strings default to null.
            String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
                    + tableName + " (" + FIELD_ID + " integer primary key autoincrement, "
                    + FIELD_TABLE_NAME + " VARCHAR, "
                    + FIELD_OPTION_STRING + " VARCHAR, "
                    + FIELD_PLAYED_OPTION_INDICES + " VARCHAR, "
                    + FIELD_PLAYED_INPUT_INDICES + " VARCHAR, "
                    + FIELD_ANSWERED + " INTEGER DEFAULT 0, "
                    + FIELD_HAS_TAKEN_REMOVE_UNUSED + " INTEGER DEFAULT 0, "
                    + FIELD_HAS_TAKEN_HINT_1 + " INTEGER DEFAULT 0, "
                    + FIELD_HAS_TAKEN_HINT_2 + " INTEGER DEFAULT 0,"
                    + FIELD_NUM_OF_LETTERS_REVEALED + " INTEGER DEFAULT 0, "
                    + FIELD_HAS_TAKEN_REVEAL_ANSWER + " INTEGER DEFAULT 0, "
                    + FIELD_REVEALED_LETTER_INDICES + " VARCHAR)";
            this.myDataBase.execSQL(DATABASE_CREATE);
        }
        // Sent after all tables exist but before any rows are seeded, so a receiver that reads
        // straight away can still find a freshly created score table empty.
        sendDBNotification(myContext);
        for (int i = 1; i <= totalLevels; i++) {
            String tableName = getScoreTableName(getTableName(i));
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "Score table blank.. inserting data");
            }
            // One compiled statement per level is reused for all ten inserts; only TableName is
            // bound, so _Id comes from autoincrement and every other column takes its default.
            String insertQuery = "INSERT INTO " + tableName + " (" + FIELD_TABLE_NAME + ") VALUES (?);";
            SQLiteStatement statement = this.myDataBase.compileStatement(insertQuery);
            this.myDataBase.beginTransaction();
            try {
                // Seeds only an empty table, so a second call does not add a duplicate set of ten
                // rows; a table that already has rows is left with whatever count it has.
                if (getScoreTableDataCount(tableName) == 0) {
                    int dCount = 1;
                    // Exactly ten rows are inserted; in a newly created table autoincrement gives
                    // them _Id 1 through 10.
                    while (dCount <= 10) {
                        // Clearing before rebinding keeps each execution to just the single bound
                        // value.
                        statement.clearBindings();
                        statement.bindString(1, getTableName(i));
                        statement.execute();
                        dCount++;
                    }
                }
                // Marked successful even when no rows were inserted, which simply commits nothing.
                myDataBase.setTransactionSuccessful();
            } finally {
                // If an insert throws, endTransaction runs without the success mark, rolling back
                // that level's rows, and the exception continues out of the method after the
                // statement is closed.
                myDataBase.endTransaction();
                statement.close();
            }
        }
    }

    /**
     * Builds a Question from two lookups by the same id: the level table supplies the text,
     * answer, hints, audio, alternates and info, and the matching score table supplies the
     * progress flags and saved strings. A missing row in either table leaves those fields at the
     * Question's defaults; the result is returned as Object.
     */
    public Object getDetailsById(int id, String levelTableName) {
        String dialogue = "Select * from " + levelTableName + " where " + FIELD_ID + " = ?";
        Cursor c = null;
        Question que = new Question();
        try {
            c = this.myDataBase.rawQuery(dialogue, new String[]{Integer.toString(id)});
            // Only the first matching row is read; the setters after moveToFirst run only when the
            // query found at least one row.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                que.setId(c.getInt(c.getColumnIndex(FIELD_ID)));
                que.setAnswer(c.getString(c.getColumnIndex(FIELD_ANSWER)));
                que.setDialogue(c.getString(c.getColumnIndex(FIELD_DIALOGUE)));
                que.setHint1(c.getString(c.getColumnIndex(FIELD_HINT_1)));
                que.setHint2(c.getString(c.getColumnIndex(FIELD_HINT_2)));
                que.setAudio(c.getString(c.getColumnIndex(FIELD_AUDIO)));
                que.setAlternates(c.getString(c.getColumnIndex(FIELD_ALTERNATES)));
                que.setInformation(c.getString(c.getColumnIndex(FIELD_INFORMATION)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Same id, but in the table whose name is the level table name plus "Score".
        String scoreQuery = "Select * from " + getScoreTableName(levelTableName) + " where " + FIELD_ID + " = ?";
        Cursor c1 = null;
        try {
            c1 = this.myDataBase.rawQuery(scoreQuery, new String[]{Integer.toString(id)});
            if (c1 != null && c1.getCount() > 0) {
                c1.moveToFirst();
                que.setNumOfTimeUsed(c1.getInt(c1.getColumnIndex(FIELD_NUM_OF_LETTERS_REVEALED)));
                int hasTakenRevealAnswer = c1.getInt(c1.getColumnIndex(FIELD_HAS_TAKEN_REVEAL_ANSWER));
                // Any nonzero stored value counts as true here, and the same rule is used for the
                // answered, hint and remove-unused flags below.
                if (hasTakenRevealAnswer == 0) {
                    que.setHasTakenRevealAnswer(false);
                } else {
                    que.setHasTakenRevealAnswer(true);
                }
                if (c1.getInt(c1.getColumnIndex(FIELD_ANSWERED)) == 0) {
                    que.setAnswered(false);
                } else {
                    que.setAnswered(true);
                }

                if (c1.getInt(c1.getColumnIndex(FIELD_HAS_TAKEN_HINT_1)) == 0) {
                    que.setHasTakenHint1(false);
                } else {
                    que.setHasTakenHint1(true);
                }

                if (c1.getInt(c1.getColumnIndex(FIELD_HAS_TAKEN_HINT_2)) == 0) {
                    que.setHasTakenHint2(false);
                } else {
                    que.setHasTakenHint2(true);
                }

                if (c1.getInt(c1.getColumnIndex(FIELD_HAS_TAKEN_REMOVE_UNUSED)) == 0) {
                    que.setHasTakenRemoveUnusedLetters(false);
                } else {
                    que.setHasTakenRemoveUnusedLetters(true);
                }
                String revealedLetterIndices = c1.getString(c1.getColumnIndex(FIELD_REVEALED_LETTER_INDICES));
                // Null strings are skipped so the Question keeps whatever default it has instead
                // of receiving null.
                if (revealedLetterIndices != null) {
                    que.setRevealedLetterIndices(revealedLetterIndices);
                }
                String optionString = c1.getString(c1.getColumnIndex(FIELD_OPTION_STRING));
                if (optionString != null) {
                    que.setOptionString(optionString);
                }
                String playedOptionIndices = c1.getString(c1.getColumnIndex(FIELD_PLAYED_OPTION_INDICES));
                if (playedOptionIndices != null) {
                    que.setPlayedOptionIndices(playedOptionIndices);
                }
                String playedInputIndices = c1.getString(c1.getColumnIndex(FIELD_PLAYED_INPUT_INDICES));
                if (playedInputIndices != null) {
                    que.setPlayedInputIndices(playedInputIndices);
                }
            }
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return que;
    }

    /**
     * Counts rows in the lookup table; callers treat the result as the highest level id, which
     * matches only while ids run 1 to n without gaps.
     */
    public int getTotalLevels() {
        int count = 0;
        String countAnswered = "Select count(*) from " + TABLE_HOLLYWOOD;
        Cursor c = null;
        try {
            c = this.myDataBase.rawQuery(countAnswered, null);
            // count(*) always yields one row, so the guard's fallback to 0 applies only when the
            // cursor is null.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Reads every row of the given table into LevelListItem objects; an empty table gives a
     * LevelList with an empty list, while any exception, such as a missing table or column, makes
     * the method return null.
     */
    public LevelList getLevelNames(String tableName) {
        LevelList levelList = new LevelList();
        ArrayList<LevelListItem> arrayLevelItem = new ArrayList<LevelListItem>();
        Cursor cursor = null;
        try {
            cursor = this.myDataBase.rawQuery("Select * from " + tableName, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    LevelListItem item = new LevelListItem();
                    item.setLevelName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
                    item.setTableName(cursor.getString(cursor.getColumnIndex(FIELD_TABLE_NAME)));
                    item.setIsUnLocked(cursor.getInt(cursor.getColumnIndex(FIELD_ISUNLOCKED)));
                    item.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));

                    arrayLevelItem.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        levelList.setListItems(arrayLevelItem);
        return levelList;
    }


    /**
     * Returns the row count of the given level table, which is the number of questions in that
     * level.
     */
    public int getCountTotalQuestions(String levelItemTableName) {
        int count = 0;
        String countAnswered = "Select count(*) from " + levelItemTableName;
        Cursor cursor =null;
        try {
            cursor = this.myDataBase.rawQuery(countAnswered, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reads the first row of the score table into an Alias; when the table is empty the returned
     * Alias has only its constructor defaults.
     */
    public Alias fetchAlias() {
        String name = "Select * from " + TABLE_SCORE;
        Alias alias = new Alias();
        Cursor c = null;
        try {
            c = this.myDataBase.rawQuery(name, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                alias.setName(c.getString(c.getColumnIndex(FIELD_NAME)));
                alias.setId(c.getInt(c.getColumnIndex(FIELD_ID)));
                alias.setScore(c.getInt(c.getColumnIndex(FIELD_SCORE)));
                alias.setTotalAnswered(c.getInt(c.getColumnIndex(FIELD_TOTAL_ANSWERED)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return alias;
    }

    /**
     * Subtracts from the current Score in two steps, a read through getScore and then an update of
     * every row; for example 120 and coins 30 store 90, and 20 and 30 store -10 since no lower
     * bound is applied. Returns rows changed, or 0 when the update throws.
     */
    public int updateAliasScore(int coins) {
        int rowEffected;
        int newScore = getScore() - coins;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FIELD_SCORE, newScore);
            rowEffected = this.myDataBase.update(TABLE_SCORE, initialValues, null, null);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "updateAliasScore: rows effected :" + rowEffected);
            }
        } catch (Exception e) {
            return 0;
        }
        return rowEffected;
    }

    /**
     * Writes the given value as the new Score without reading the old one; returns rows changed,
     * or 0 after logging an exception.
     */
    public int setScore(int coin) {
        int rowEffected;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FIELD_SCORE, coin);
            rowEffected = this.myDataBase.update(TABLE_SCORE, initialValues, null, null);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "setScore: rows effected :" + rowEffected);
            }
        } catch (Exception ex) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "Exception setScore(): " + ex.getMessage());
            }
            return 0;
        }
        return rowEffected;
    }

    /**
     * Adds the value to the current Score, for example 90 plus 10 stores 100; returns rows changed
     * or 0 on an exception.
     */
    public int updateAliasScoreCorrectAnswer(int value) {
        int rowEffected;
        int newScore = value + getScore();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FIELD_SCORE, newScore);
            rowEffected = this.myDataBase.update(TABLE_SCORE, initialValues, null, null);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "updateAliasScoreCorrectAnswer: rows effected :" + rowEffected);
            }
        } catch (Exception e) {
            return 0;
        }
        return rowEffected;
    }

    /**
     * Same arithmetic as updateAliasScoreCorrectAnswer: current Score plus value, written to every
     * row of the score table.
     */
    public int allotBonusScore(int value) {
        int rowEffected;
        int newScore = value + getScore();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FIELD_SCORE, newScore);
            rowEffected = this.myDataBase.update(TABLE_SCORE, initialValues, null, null);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "allotBonusScore: rows effected :" + rowEffected);
            }
        } catch (Exception e) {
            return 0;
        }
        return rowEffected;
    }

    /**
     * Stores the argument plus one rather than the stored value plus one, so callers pass the
     * current total; passing 4 stores 5.
     */
    public int updateAliasTotalAnswered(int totalAnswered) {
        int rowEffected;
        int newValue = totalAnswered + 1;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FIELD_TOTAL_ANSWERED, newValue);
            rowEffected = this.myDataBase.update(TABLE_SCORE, initialValues, null, null);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "updateAliasTotalAnswered: rows effected :" + rowEffected);
            }
        } catch (Exception e) {
            return 0;
        }
        return rowEffected;
    }

    /**
     * Writes the given total as is, for example 0 to reset it; the log text reuses the name of
     * updateAliasTotalAnswered.
     */
    public int resetAliasTotalAnswered(int totalAnswered) {
        int rowEffected;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FIELD_TOTAL_ANSWERED, totalAnswered);
            rowEffected = this.myDataBase.update(TABLE_SCORE, initialValues, null, null);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "updateAliasTotalAnswered: rows effected :" + rowEffected);
            }
        } catch (Exception e) {
            return 0;
        }
        return rowEffected;
    }

    /**
     * Returns the isUnLocked value for the level with this id, or 0 when there is no such row.
     */
    public int getIsUnLocked(int id) {
        int isUnLocked = 0;
        Cursor cursor =null;
        try {
            String query = "Select " + FIELD_ISUNLOCKED + " from " + TABLE_HOLLYWOOD + " where " + FIELD_ID + "=?";
            cursor = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                isUnLocked = cursor.getInt(cursor.getColumnIndex(FIELD_ISUNLOCKED));
            }
        }finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return isUnLocked;
    }

    /**
     * Sets isUnLocked to 1 for the level id; an id with no row changes nothing, and the row count
     * is not checked.
     */
    public void updateIsUnLocked(final int id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_ISUNLOCKED, 1);
        this.myDataBase.update(TABLE_HOLLYWOOD, initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateIsUnLocked: " + id);
        }
    }

    /**
     * Sets isUnLocked to 0 for the level id; resetLevelLockStatus uses it for every level from 2
     * up.
     */
    public void lockLevel(int id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_ISUNLOCKED, 0);
        this.myDataBase.update(TABLE_HOLLYWOOD, initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Returns Score from the first row of the score table, or 0 when the table is empty; the score
     * update methods build on this value.
     */
    public int getScore() {
        String name = "Select * from " + TABLE_SCORE;
        int coin = 0;
        Cursor c = null;
        try {
            c = this.myDataBase.rawQuery(name, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                coin = c.getInt(c.getColumnIndex(FIELD_SCORE));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return coin;
    }

    /**
     * Returns DefaultScore from the first row, or 0 when the table is empty; no method in this
     * class writes that column.
     */
    public int getDefaultScore() {
        String name = "Select * from " + TABLE_SCORE;
        int defaultScore = 0;
        Cursor c = null;
        try {
            c = this.myDataBase.rawQuery(name, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                defaultScore = c.getInt(c.getColumnIndex(FIELD_DEFAULT_SCORE));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return defaultScore;
    }


    /**
     * Returns levelThreshold for the level id, or 0 when there is no row; on an exception the
     * catch returns the value as it stands, which is still 0 unless the read finished, and the
     * finally block still closes the cursor.
     */
    public int getLevelThreshold(int id) {
        int levelThreshold = 0;
        Cursor cursor =null;
        try {
            String query = "Select " + FIELD_LEVELTHRESHOLD + " from " + TABLE_HOLLYWOOD + " where " + FIELD_ID + "=?";
            cursor = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                levelThreshold = cursor.getInt(cursor.getColumnIndex(FIELD_LEVELTHRESHOLD));
            }
        } catch (Exception e) {
            return levelThreshold;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return levelThreshold;
    }

    /**
     * Maps a level id to the TableName stored in the lookup table, or null when no row has that
     * id.
     */
    public String getTableName(int id) {
        String tabelNameQuery = "Select " + FIELD_TABLE_NAME + " from " + TABLE_HOLLYWOOD + " where " + FIELD_ID + "=?";
        String tableName = null;
        Cursor c =null;
        try {
            c = this.myDataBase.rawQuery(tabelNameQuery, new String[]{Integer.toString(id)});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                tableName = c.getString(0);
            }
        }finally {
            if(c!=null){
                c.close();
            }
        }
        return tableName;
    }

    /**
     * The single naming rule linking a level table to its score table; a null argument gives
     * "nullScore" through string concatenation.
     */
    public String getScoreTableName(String table) {
        String scoreTable = table + "Score";
        return scoreTable;
    }

    /**
     * Returns the row count of the named table; createScoreTables uses it to decide whether
     * seeding is needed.
     */
    public int getScoreTableDataCount(String scoreTableName) {
        int count = 0;
        String countAnswered = "Select count(*) from " + scoreTableName;
        Cursor cursor =null;
        try {
            cursor = this.myDataBase.rawQuery(countAnswered, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reads the numOfTimesUsed counter for one question, returning 0 when the row is missing; it
     * reads the same column as getRevealIndicesCount.
     */
    public int getRevealLetterUsedCount(int id, String table) {
        int rlu = 0;
        Cursor c =null;
        try {
            String query = "Select " + FIELD_NUM_OF_LETTERS_REVEALED + " from " + getScoreTableName(table) + " where " + FIELD_ID + "=?";
            c = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                rlu = c.getInt(c.getColumnIndex(FIELD_NUM_OF_LETTERS_REVEALED));
            }
        }finally {
            if(c!=null){
                c.close();
            }
        }
        return rlu;
    }

    /**
     * Returns the revealed-indices string, or null both when the row is missing and when the
     * column was never written.
     */
    public String getRevealLetterIndices(int id, String table) {
        String val = null;
        Cursor c =null;
        try {
            String query = "Select " + FIELD_REVEALED_LETTER_INDICES + " from " + getScoreTableName(table) + " where " + FIELD_ID + "=?";
            c = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                val = c.getString(c.getColumnIndex(FIELD_REVEALED_LETTER_INDICES));
            }
        }finally {
            if(c!=null){
                c.close();
            }
        }
        return val;
    }

    /**
     * Sets Answered to 1 for the question; nothing in this class sets it back to 0 except dropping
     * the score tables.
     */
    public void updateAnswered(int id, String tableName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_ANSWERED, 1);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateAnswered: rows effected :" + rowEffected);
        }
    }

    /**
     * Sets the reveal-answer flag to 1 for the question in the level's score table.
     */
    public void updateHasTakenRevealAnswer(int id, String tableName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_HAS_TAKEN_REVEAL_ANSWER, 1);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateHasTakenRevealAnswer: rows effected :" + rowEffected);
        }
    }

    /**
     * Returns true only when the stored value is exactly 1, whereas getDetailsById treats any
     * nonzero value as answered; a missing row gives false.
     */
    public boolean IsAnswered(int id, String tableName) {
        int count = 0;

        Cursor cursor =null;
        try {
            String query = "Select " + FIELD_ANSWERED + " from " + getScoreTableName(tableName) + " where " + FIELD_ID + "=?";
            cursor = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(FIELD_ANSWERED));
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return count == 1;
    }

    /**
     * Marks the first hint as taken by writing 1 into its flag for the question's score row.
     */
    public void updateHasTakenHint1(int id, String tableName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_HAS_TAKEN_HINT_1, 1);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateHasTakenHint1: rows effected :" + rowEffected);
        }
    }

    /**
     * Marks the second hint as taken, the same way as updateHasTakenHint1 but on the second hint
     * column.
     */
    public void updateHasTakenHint2(int id, String tableName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_HAS_TAKEN_HINT_2, 1);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateHasTakenHint2: rows effected :" + rowEffected);
        }
    }

    /**
     * The only progress flag here that can be written back to 0 as well as 1, depending on the
     * boolean.
     */
    public void updateHasTakenRemoveUnused(int id, String tableName, boolean hasTakenRemoveUnused) {
        ContentValues initialValues = new ContentValues();
        if (hasTakenRemoveUnused) {
            initialValues.put(FIELD_HAS_TAKEN_REMOVE_UNUSED, 1);
        } else {
            initialValues.put(FIELD_HAS_TAKEN_REMOVE_UNUSED, 0);
        }
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateHasTakenRemoveUnused: rows effected :" + rowEffected);
        }

    }

    /**
     * Stores the count exactly as given; incrementing is left to the caller.
     */
    public void updateNoOfTimesUsed(int id, String tableName, int numOfTimesUsed) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_NUM_OF_LETTERS_REVEALED, numOfTimesUsed);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateNoOfTimesUsed: rows effected :" + rowEffected);
        }

    }

    /**
     * Read-modify-write that appends one index: a null or empty value becomes "4", and an existing
     * "4" becomes "4,2". Duplicates are not checked, so the same index can appear twice, and a
     * missing row means the update changes nothing.
     */
    public void updateRevealedIndices(int id, String tableName, int indice) {
        String existing = getRevealLetterIndices(id, tableName);
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateRevealedIndices existing:" + existing);
        }
        ContentValues initialValues = new ContentValues();
        if (existing == null || existing.length() == 0) {
            initialValues.put(FIELD_REVEALED_LETTER_INDICES, String.valueOf(indice));
        } else {
            initialValues.put(FIELD_REVEALED_LETTER_INDICES, existing + "," + indice);
        }
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateRevealedIndices: rows effected :" + rowEffected);
        }
    }


    /**
     * Counts score rows whose Answered equals 1; the bound string "1" still matches because SQLite
     * converts it to a number when comparing against a column with INTEGER affinity.
     */
    public int getCountAnswered(String tableName) {
        int count = 0;
        String countAnswered = "Select count(*) from " + getScoreTableName(tableName) + " where " + FIELD_ANSWERED+" = ? ";
        Cursor cursor=null;
        try {
            cursor = this.myDataBase.rawQuery(countAnswered, new String[]{"1"});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Like getRevealLetterIndices but starts from "", so a missing row gives "" while a row with a
     * null column still gives null.
     */
    public String getRevealIndices(int id, String tableName) {
        String value="";
        Cursor cursor =null;
        try {
            String query = "Select "+FIELD_REVEALED_LETTER_INDICES+" from " + getScoreTableName(tableName) + " where " + FIELD_ID + "=?";
            cursor = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(FIELD_REVEALED_LETTER_INDICES));
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Returns the numOfTimesUsed counter for the question, or 0 when the row is missing.
     */
    public int getRevealIndicesCount(int id, String tableName) {
        int value=0;
        Cursor cursor =null;
        try {
            String query = "Select "+FIELD_NUM_OF_LETTERS_REVEALED+" from " + getScoreTableName(tableName) + " where " + FIELD_ID + "=?";
            cursor = this.myDataBase.rawQuery(query, new String[]{Integer.toString(id)});
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                value = cursor.getInt(cursor.getColumnIndex(FIELD_NUM_OF_LETTERS_REVEALED));
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Drops every level's score table by walking ids 1 to getTotalLevels; if a drop throws, tables
     * already dropped stay dropped and false is returned. Score queries fail until
     * createScoreTables builds the tables again.
     */
    public boolean clearScoreTables() {
        boolean success=false;
        try {
            int totalLevels = getTotalLevels();
            for (int x = 1; x <= totalLevels; x++) {
                String tableName = getScoreTableName(getTableName(x));
                String DATABASE_DROP = "DROP TABLE IF EXISTS "
                        + tableName;
                this.myDataBase.execSQL(DATABASE_DROP);
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "Dropped " + tableName);
                }
            }
            success=true;
        }catch(Exception ex){
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "clearScoreTables error: " + ex.getMessage());
            }
            success=false;
        }
        return success;
    }

    /**
     * Saves the string for the question and returns the same argument, whether or not a row was
     * updated.
     */
    public String updateOptionString(int id, String tableName, String optionString) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_OPTION_STRING, optionString);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updateOptionString: rows effected :" + rowEffected);
        }
        return optionString;
    }

    /**
     * Writes both index strings in a single update so they change together for the question's
     * score row.
     */
    public void updatePlayedOptionIndices(final int id, String tableName, final String optionValue, final String inputValue) {
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updatePlayedOptionIndices saving: " + optionValue + " @ : " + inputValue);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_PLAYED_OPTION_INDICES, optionValue);
        initialValues.put(FIELD_PLAYED_INPUT_INDICES, inputValue);
        int rowEffected = this.myDataBase.update(getScoreTableName(tableName), initialValues, FIELD_ID + " =? ",
                new String[]{Integer.toString(id)});
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "updatePlayedOptionIndices: rows effected :" + rowEffected);
        }

    }

    /**
     * Level 1 is always counted as unlocked; ids are then checked from 2 upward and counting stops
     * at the first locked one. For example, isUnLocked values 1,1,0,1 for levels 2 to 5 give 3.
     * With no levels at all it still returns 1.
     */
    public int getUnlockedLevelsCount() {
        int count = 1;
        int totalLevelCount = getTotalLevels();
        for (int x = 2; x <= totalLevelCount; x++) {
            if (getIsUnLocked(x) == 1) {
                count++;
            } else {
                return count;
            }
        }
        return count;
    }

    /**
     * Local broadcast with action "DB_NOTIFIER" and no extras, delivered only to receivers
     * registered in this app's process.
     */
    private void sendDBNotification(Context context) {
        if (AppConstants.ENABLE_LOGS) {
            Log.d("sender", "sendDBNotification message");
        }

        Intent intent = new Intent("DB_NOTIFIER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Local broadcast with action "UPDATE_LOOKUP_NOTIFIER" carrying a boolean extra "success" that
     * tells receivers whether the merge completed.
     */
    private void sendUpdateNotification(Context context, boolean success) {
        if (AppConstants.ENABLE_LOGS) {
            Log.d("sender", "sendUpdateNotification message");
        }

        Intent intent = new Intent("UPDATE_LOOKUP_NOTIFIER");
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Copies the same bundled asset as copyDataBase, but to DB_NAME_NEW, leaving the installed
     * file and its progress untouched.
     */
    private void copyDataBaseTOUpgrade() throws IOException {

        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "copyDataBaseTOUpgrade()");
        }
        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path for the fresh copy of the bundled db
        String outFileName = DB_PATH + DB_NAME_NEW;

        // Open the copy target as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        // Same 1024-byte chunked copy as in copyDataBase, ending when read returns -1 or 0.
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Refreshes the installed database from a new copy of the asset inside one transaction. It
     * replaces the rows of each existing level table and adds tables for levels beyond the current
     * count. It then replaces the lookup rows and unlocks again the levels that were unlocked in
     * sequence. Score tables are never touched, so answered flags and hints survive. Success or
     * failure is reported with sendUpdateNotification.
     */
    private void copyDataFromNewDb() {
        if (AppConstants.ENABLE_LOGS) {
            Log.v("", "copyDataFromNewDb called");
        }
        try {
            // Any failure in the copy, attach or merge lands in the catch below, which reports
            // failure instead of letting the exception escape.
            copyDataBaseTOUpgrade();
        /*
         * Upgrade logic start
		 */

            SQLiteDatabase myDataBaseNew = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME_NEW, null, SQLiteDatabase.OPEN_READWRITE);
            if (myDataBaseNew != null) {
                // Attaching the scratch file to the main connection under the alias myDataBaseNew
                // lets the statements below select from myDataBaseNew.<table> on the same
                // connection.
                String ATTACH_QUERY = "ATTACH DATABASE '" + DB_PATH + DB_NAME_NEW + "' AS" + " myDataBaseNew;";
                this.myDataBase.execSQL(ATTACH_QUERY);

                String ATTACH_QUERY1 = "ATTACH DATABASE '" + DB_PATH + DB_NAME + "' AS" + " myDataBase;";
                myDataBaseNew.execSQL(ATTACH_QUERY1);

                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "myDataBaseNew found!");
                }
                // One counter is reused by all three loops below, and each loop resets it.
                int i = 0;

                /*
                 * The merge is one transaction: a failing copy leaves the installed data as it was
                 */
                this.myDataBase.beginTransactionNonExclusive();

                /*
                 * Updating all the previous tables
				 */
                int currentLevelsCount = getTotalLevels();
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "currentLevelsCount: " + currentLevelsCount);
                }
                // Walks level ids from the lookup table as it was before the merge, so only levels
                // that already existed are refreshed here.
                for (i = 1; i <= currentLevelsCount; i++) {
                    String tableName = getTableName(i);

					/*
                     * delete data from current table in lookup
					*/
                    this.myDataBase.delete(tableName, null, null);

					/*
                     * Copying new data from newly fetched tables
					*/
                    String newData = "INSERT INTO " + tableName + " SELECT * FROM myDataBaseNew." + tableName;
                    // SELECT * copies rows column by column, including _Id, so the level table and
                    // its counterpart in the scratch copy must have the same column layout and
                    // order; keeping the ids keeps score rows paired with the same questions.
                    this.myDataBase.execSQL(newData);
                }


                /*
                 * Adding the new tables
				 */
                int newLevelsCount = getNewTotalLevels(myDataBaseNew);
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "newLevelsCount: " + newLevelsCount);
                }

                // Only logged; when the bundled copy has fewer levels the difference is negative,
                // for example 8 minus 10 gives -2, and the loop below does not run.
                int levelsToAdd = newLevelsCount - currentLevelsCount;
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "levelsToAdd: " + levelsToAdd);
                }
                // Ids past the current count are looked up in the scratch file's lookup table,
                // because the installed one has not been replaced yet at this point.
                for (i = currentLevelsCount + 1; i <= newLevelsCount; i++) {
                    String tableName = getNewTableName(i, myDataBaseNew);
                    if (AppConstants.ENABLE_LOGS) {
                        Log.v("", "creating new table:" + tableName);
                    }
					/*
					 * creating and copying new table
					*/
                    String createNewTableQuery = "CREATE TABLE IF NOT EXISTS " + tableName + " AS SELECT * FROM myDataBaseNew." + tableName;

                    // CREATE TABLE AS SELECT copies columns and rows but not constraints such as a
                    // primary key, and IF NOT EXISTS leaves an already present table unchanged. No
                    // score table is made here; createScoreTables builds missing ones.
                    this.myDataBase.execSQL(createNewTableQuery);

                }


                /*
                 * Remember how many levels are currently unlocked in sequence,
                 * so their status can be restored after the copy
				 */
                int currentUnlockedLevelsCount = getUnlockedLevelsCount();
                // Captured before the lookup rows are replaced, because the bundled rows carry
                // their own isUnLocked values and would erase the player's progress.
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "currentUnlockedLevelsCount: " + currentUnlockedLevelsCount);
                }

				/*
				 * Deleting all the rows from hollywood table
				*/
                int rowsDeleted = this.myDataBase.delete(TABLE_HOLLYWOOD, null, null);
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "deleted-" + TABLE_HOLLYWOOD + "-rows:" + rowsDeleted);
                }

				/*
		         * Inserting the new data in hollywood table and update locked /unlocked if needed
				 */
                String createNewHollywoodTableQuery = "INSERT INTO " + TABLE_HOLLYWOOD + " SELECT * FROM myDataBaseNew." + TABLE_HOLLYWOOD;
                // Replaces the lookup rows with the bundled ones, which resets every isUnLocked
                // and levelThreshold to the values shipped in the asset.
                this.myDataBase.execSQL(createNewHollywoodTableQuery);
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "created new -" + TABLE_HOLLYWOOD);
                }

                // Only logged; nothing below uses the new level count.
                int levelNumAfterCopy = getTotalLevels();
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "levelNumAfterCopy: " + levelNumAfterCopy);
                }

                {
                    /*
                     * Updating the level lock status of already unlocked levels
					 */
                    if (AppConstants.ENABLE_LOGS) {
                        Log.v("", "Updating the level lock status....");
                    }
                    // Unlocks ids 1 to the saved count again; a saved count of 3 unlocks ids 1, 2
                    // and 3, while an unlocked level that came after a locked one is not restored.
                    for (i = 1; i <= currentUnlockedLevelsCount; i++) {
                        if (AppConstants.ENABLE_LOGS) {
                            Log.v("", "Unlocked: " + i);
                        }
                        updateIsUnLocked(i);
                    }
                }
                // Commits the deletes, inserts, new tables and unlocks together; ending the
                // transaction here is reached only when every step above succeeded.
                this.myDataBase.setTransactionSuccessful();
                this.myDataBase.endTransaction();

            } else {
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "myDataBaseNew null!!!");
                }
            }

            // Closes the scratch connection whether or not the merge ran; the attachment made on
            // the main connection is not detached here.
            if (myDataBaseNew.isOpen()) {
                myDataBaseNew.close();
            }
            // Runs after the commit; if it or the broadcast throws, the catch sends a failure
            // notification even though the merged data is already saved.
            AppUtils.getInstance().processUpdateLookup(myContext);
            sendUpdateNotification(myContext, true);
         /*
           * Upgrade logic end
          */
        } catch (Exception ex) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "copyDataFromNewDb Exception: " + ex.getMessage());
            }
            // A transaction is open only when the failure happened after
            // beginTransactionNonExclusive; ending it without the success mark rolls back every
            // change of the merge.
            if (this.myDataBase.inTransaction()) {
                this.myDataBase.endTransaction();
            }
            sendUpdateNotification(myContext, false);
        }
    }

    /**
     * Same count as getTotalLevels but on the connection passed in, used to read the scratch copy
     * before it replaces the lookup rows.
     */
    private int getNewTotalLevels(SQLiteDatabase newDB) {
        int count = 0;
        String countAnswered = "Select count(*) from " + TABLE_HOLLYWOOD;
        Cursor c = null;
        try {
            c = newDB.rawQuery(countAnswered, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Same lookup as getTableName but on the connection passed in; returns null when that database
     * has no row for the id.
     */
    private String getNewTableName(int id, SQLiteDatabase newDB) {
        String tabelNameQuery = "Select " + FIELD_TABLE_NAME + " from " + TABLE_HOLLYWOOD + " where " + FIELD_ID + "=?";
        String tableName = null;
        Cursor c = null;
        try {
            c = newDB.rawQuery(tabelNameQuery, new String[]{Integer.toString(id)});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                tableName = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tableName;
    }

    /**
     * Locks every level from id 2 to the current count and leaves level 1 unchanged, so
     * getUnlockedLevelsCount returns 1 afterwards.
     */
    public void resetLevelLockStatus() {
        int levelCount = getTotalLevels();
        for (int x = 2; x <= levelCount; x++) {
            lockLevel(x);
        }
    }

}
