/*
 * Keeps finished-game scores in a local SQLite database with one table per mode: 4 selects table_4
 * and any other mode selects table_5, and every number is stored as TEXT and parsed on read.
 * open() must run before the other methods; it creates both tables on first use, and close()
 * releases the helper. saveScore inserts a row, then rewrites its average columns with the mean of
 * the newest ten rows, and getRank compares a new result with those stored averages.
 * hasRoomForScore tells whether a table still holds fewer than ten rows.
 */
package the.mastermind.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RatingCalculator {

	/**
	 * Compares the given values with every stored average. Returns 3 if no average is below either
	 * value, 2 if this holds for duration only, 1 for attempts only, else 0. E.g. with stored
	 * average durations 50 and 60, a duration of 55 clears bestDuration.
	 */
	public int getRank(int mode, String duration, String attempts) {
		String[] columns = new String[] { "average_duration",
				"average_attempts" };
		Cursor cursor = database.query(mode == 4 ? "table_4" : "table_5",
				columns, null, null, null, null, null);

		int d = cursor.getColumnIndex("average_duration");
		int a = cursor.getColumnIndex("average_attempts");
		boolean bestDuration = true;
		boolean bestAttempts = true;
		// With an empty table the loop never runs and both flags stay true, so the result is 3.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Stored values are text and are parsed per row; a value that is not a number throws
			// NumberFormatException.
			if (Long.parseLong(cursor.getString(d)) < Long
					.parseLong(duration))
				bestDuration = false;
			if (Integer.parseInt(cursor.getString(a)) < Integer
					.parseInt(attempts))
				bestAttempts = false;
			cursor.moveToNext();
		}
		cursor.close();
		if (bestDuration && bestAttempts)
			return 3;
		else if (bestDuration)
			return 2;
		else if (bestAttempts)
			return 1;
		return 0;
	}

	/**
	 * Averages the 10 newest rows, or all of them while there are fewer. Integer division
	 * truncates, e.g. attempts 5 and 6 give "5". An empty table gives "0". A column of 1 selects
	 * duration; any other value selects attempts.
	 */
	public String getAverage(int mode, int column) {
		String[] columns = new String[] { "duration", "attempts" };
		Cursor cursor = database.query(mode == 4 ? "table_4" : "table_5",
				columns, null, null, null, null, "_id DESC", "10");

		int d = cursor.getColumnIndex("duration");
		int a = cursor.getColumnIndex("attempts");
		long totalDuration = 0;
		int totalAttempts = 0;
		int count = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count++;
			totalDuration += Long.parseLong(cursor.getString(d));
			totalAttempts += Integer.parseInt(cursor.getString(a));
			cursor.moveToNext();
		}
		cursor.close();
		if (count == 0)
			return "0";
		if (column == 1)
			return "" + totalDuration / count;
		return "" + totalAttempts / count;
	}

	public void close() {
		dbHelper.close();
	}

	public void saveScore(long duration, int attempts, int mode) {
		ContentValues values = new ContentValues();
		values.put("duration", "" + duration);
		values.put("attempts", "" + attempts);
		values.put("average_duration", "" + duration);
		values.put("average_attempts", "" + attempts);
		// The score is inserted first, so the averages stored with it include it.
		long row = database.insert(mode == 4 ? "table_4" : "table_5", null, values);
		// Example: with earlier durations 40 and 60, saving 50 stores average_duration "50", from
		// (40 + 60 + 50) / 3.
		values.put("average_duration", getAverage(mode, 1));
		values.put("average_attempts", getAverage(mode, 2));
		// The update matches the new row by the id insert returned, so older rows keep the
		// averages they were saved with.
		database.update(mode == 4 ? "table_4" : "table_5", values, "_id = ?", new String[] { "" + row });
	}

	
	/**
	 * Counts rows by stepping the cursor; 9 rows gives true and 10 or more gives false.
	 */
	public boolean hasRoomForScore(int mode) {
		String[] columns = new String[] { "duration", "attempts" };
		Cursor cursor = database.query(mode == 4 ? "table_4" : "table_5",
				columns, null, null, null, null, null);

		int count = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count++;
			cursor.moveToNext();

		}
		cursor.close();
		if (count < 10) {
			return true;
		}
		return false;
	}

	/**
	 * Must be called before any other method, since database stays null until then; the first call
	 * on a device creates both tables through onCreate.
	 */
	public RatingCalculator open() {
		dbHelper = new ScoreDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	private static String DATABASE_NAME = "the_db";
	private final Context context;
	private ScoreDbHelper dbHelper;
	private SQLiteDatabase database;

	public RatingCalculator(Context context) {
		this.context = context;
	}

	public class ScoreDbHelper extends SQLiteOpenHelper {
		public ScoreDbHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE table_4 "
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "duration TEXT NOT NULL, " + "attempts TEXT NOT NULL, "
					+ "average_duration TEXT NOT NULL, "
					+ "average_attempts TEXT NOT NULL);");
			db.execSQL("CREATE TABLE table_5 "
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "duration TEXT NOT NULL, " + "attempts TEXT NOT NULL, "
					+ "average_duration TEXT NOT NULL, "
					+ "average_attempts TEXT NOT NULL);");
		}

		/**
		 * Any version change drops both tables and recreates them empty, so every stored score is
		 * lost.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS table_4");
			db.execSQL("DROP TABLE IF EXISTS table_5");
			onCreate(db);
		}
	}

}
