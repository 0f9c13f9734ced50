package zendelia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * <p>
 * This class represents a gateway to the underlying SQLite Database.
 * </p>
 */
public final class NimDatabase {

    /**
     * Class level lock guarding the opening of the database.
     */
    private static final Object lock = new Object();

    /**
     * The opened database.
     */
    private SQLiteDatabase database;

    /**
     * Application Android context.
     */
    private Context context;

    /**
     * Opens or creates the SQLite database. If the first attempt fails with an
     * SQL exception, opening is retried once.
     * 
     * @param context The application Android context object
     * @throws StoreException Thrown to indicate an error in creating or opening
     *            the SQLite database
     */
    public NimDatabase(Context context) throws StoreException {
        this.context = context;

        // database is an instance field and still null here, so every construction opens the file.
        // The class-level lock serializes these opens across instances.
        if (database == null) {
            synchronized (NimDatabase.lock) {
                if (database == null) {
                    try {
                        // MODE_PRIVATE limits the file to this application. The version is set to
                        // 1 on every open.
                        database = this.context.openOrCreateDatabase(
                                "NIMSTORE.db", Context.MODE_PRIVATE, null);
                        database.setVersion(1);
                    } catch (SQLiteException e) {
                        // try opening the database once more
                        reopenDatabase();
                    } catch (IllegalStateException e) {
                        // An IllegalStateException is not retried; it leaves database null and is
                        // wrapped in StoreException.
                        database = null;
                        throw new StoreException(e);
                    }

                }
            }

        }
    }

    /**
     * Private method to open the database again after a failed attempt.
     * 
     * @throws StoreException Thrown to indicate that the database could not be
     *             opened.
     */
    private void reopenDatabase() throws StoreException {
        try {
            // A second SQLiteException is final: database is left null and the failure is wrapped
            // in StoreException.
            database = context.openOrCreateDatabase("NIMSTORE.db",
                    Context.MODE_PRIVATE, null);
            database.setVersion(1);
        } catch (SQLiteException e) {
            database = null;
            throw new StoreException(e);
        }
    }

    /**
     * Closes the SQLite Database and releases the handle to it.
     */
    public final void close() {
        // Calling close again does nothing, and getDatabase then returns null.
        if (null != database) {
            database.close();
            database = null;
        }

    }

    /**
     * This method gives this object's SQLite Database handler.
     * 
     * @return SQLiteDatabase The SQLite Database object, or <code>null</code>
     *         if the Database is not open.
     */
    public final SQLiteDatabase getDatabase() {
        return database;
    }

}
