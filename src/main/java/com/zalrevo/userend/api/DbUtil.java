/*
 * Wraps a single xUtils DbManager for the app's local database, plus a shared thread pool for
 * running work off the caller's thread. The database helpers catch failures, log them through
 * BuglyLog and return normally, so reads come back null on error and writes fail without throwing.
 * The exception is update, which catches only DbException. Callers reach the one instance through
 * getInstance.
 */
package com.zalrevo.userend.api;

import com.tencent.bugly.crashreport.BuglyLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.ex.DbException;

public class DbUtil {
    private final String DB_NAME = "tuo_jian_xutil.db";
    private final int DB_VERSION = 1;
    private DbManager.DaoConfig mdbConfig;
    private DbManager mDbManager;
    private ExecutorService msExecutor;
    /**
     * Reading the holder's field loads DbUtilsInstance, whose initializer builds the single DbUtil
     * while this class is initialising, so the field is set before getInstance runs.
     */
    private static DbUtil instance = DbUtilsInstance.instance;

    private DbUtil() {
        mdbConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION);
        // The manager is obtained once here and reused by every helper below.
        mDbManager = DbManagerImpl.getInstance(mdbConfig);

        msExecutor = Executors.newCachedThreadPool();

    }

    public static DbUtil getInstance() {
        if (instance == null) {
            // Stores the new object in both static fields so later reads through either one agree.
            instance = DbUtilsInstance.instance = new DbUtil();
        }
        return instance;
    }

    public DbManager getDbManager() {
        return mDbManager;
    }

    //-------------------delete----------------------------//
    public void delete(Object entity) {
        // A null entity is only logged; nothing is sent to the database.
        if (entity != null) {
            try {
                mDbManager.delete(entity);
            } catch (Exception e) {
                BuglyLog.e(TAG(), "delete error:" + e.getMessage());
            }
        } else {
            BuglyLog.e(TAG(), "delete NULL");
        }
    }

    //-------------------selete----------------------------//
    public <T> T selectFrist(Class<T> tclass) {
        T t = null;
        try {
            t = mDbManager.selector(tclass).findFirst();
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select first error:" + e.getMessage());
        }

        // Null here means either no matching row or a caught failure, and the warning does not
        // tell the two apart; the other select helpers follow the same pattern.
        if (t == null) {
            BuglyLog.w(TAG(), "select first is null");
        }
        return t;
    }

    public <T> List<T> selectAll(Class<T> tclass) {
        List<T> list = null;

        try {
            list = mDbManager.selector(tclass).findAll();
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select all error:" + e.getMessage());
        }

        if (list == null) {
            BuglyLog.w(TAG(), "select all is null");
        }
        return list;
    }

    public <T> T selectById(Class<T> tclass, Object id) {
        T t = null;
        try {
            t = mDbManager.findById(tclass, id);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select by id error:" + e.getMessage());
        }

        if (t == null) {
            BuglyLog.w(TAG(), "select by id is null");
        }
        return t;
    }

    /**
     * Matches rows whose column equals value exactly; the column name is passed to xUtils as
     * given.
     */
    public <T> List<T> selectByColumn(Class<T> tclass, String column, Object value) {
        List<T> list = null;
        try {
            list = mDbManager.selector(tclass).where(column, "=", value).findAll();
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select by id error:" + e.getMessage());
        }

        if (list == null) {
            BuglyLog.w(TAG(), "select by id is null");
        }
        return list;
    }
    //-------------------delete----------------------------//

    public <T> void deleteById(Class<T> tclass, Object id) {
        try {
            mDbManager.deleteById(tclass, id);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "delete by id error:" + e.getMessage());
        }
    }

    public <T> void clearTable(Class<T> tClass) {
        try {
            // Passing a Class to delete removes every row of that table but keeps the table,
            // unlike dropTable below.
            mDbManager.delete(tClass);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "clear table error:" + e.getMessage());
        }
    }

    public <T> void dropTable(Class<T> tClass){
        try {
            // Removes the table itself for this entity class, not just its rows.
            mDbManager.dropTable(tClass);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "drop table error:" + e.getMessage());
        }
    }


    //-------------------insert or update----------------------------//
    public void saveOrUpdate(Object entity) {
        try {
            mDbManager.saveOrUpdate(entity);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "save or update error:" + e.getMessage());
        }
    }

    public void saveBindingId(Object entity) {
        try {
            mDbManager.saveBindingId(entity);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "save bingding id error:" + e.getMessage());
        }
    }

    public void replace(Object entity) {
        try {
            mDbManager.replace(entity);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "replace error:" + e.getMessage());
        }
    }

    public void update(Object entity, String... updateColumnNames) {
        try {
            mDbManager.update(entity, updateColumnNames);
        } catch (DbException e) {
            BuglyLog.e(TAG(), "update entry error:" + e.getMessage());
        }
    }

    private String TAG() {
        // The runtime simple class name, used as the log tag by every helper.
        return getClass().getSimpleName();
    }

    public void run(Runnable task) {
        // The cached pool starts threads as needed and reuses idle ones, so submitted tasks may
        // run concurrently and in no set order.
        msExecutor.execute(task);
    }

    private static class DbUtilsInstance {
        /**
         * Created when this holder class is first loaded, which the static field in DbUtil
         * triggers.
         */
        private static DbUtil instance = new DbUtil();
    }
}
