/*
 * Opens the app's SQLite file through SQLiteOpenHelper and brings older schemas forward step by
 * step in onUpgrade, up to version 34. onCreate adds nothing, so a fresh database gets no tables
 * from this class. Migration statements take table names and creation SQL from AppDbHelper; the
 * optional AppDbHelper given to the five-argument constructor is used only at the end of
 * onUpgrade.
 */
package com.belredex.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sqlite 数据库帮助类
 */
public class SqliteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SqliteHelper";
    /**
     * App 数据库帮助类
     */
    AppDbHelper mAppDbHelper;

    /**
     * @param context 安卓上下文对象
     * @param name 数据库名字
     * @param factory
     * @param version 数据库版本
     * @param mAppDbHelper App 数据库帮助类
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version, AppDbHelper mAppDbHelper) {
        // Delegates to the four-argument constructor, then keeps the AppDbHelper for the clean-up
        // at the end of onUpgrade.
        this(context, name, factory, version);
        this.mAppDbHelper = mAppDbHelper;
    }

    /**
     * @param context 安卓上下文对象
     * @param name 数据库名字
     * @param factory
     * @param version 数据库版本
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }




    /**
     * SQLiteOpenHelper calls this instead of onUpgrade for a new file, so none of the migration
     * steps run on it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }


    /**
     * 实现数据库升级
     * @param db sqlite 数据库
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs only if the schema is older than its target and then raises oldVersion,
        // so steps apply in ascending order from wherever the file starts: from 10, every later
        // step runs. SQLiteOpenHelper runs onUpgrade in a transaction, so if any statement throws,
        // the whole upgrade rolls back and the stored version stays unchanged for the next open.
        if (oldVersion < 2) {// 2的时候加入的UUId字段
            db.execSQL("ALTER TABLE " + AppDbHelper._ScanTable
                    + " ADD COLUMN UUId TEXT;");
            db.execSQL("ALTER TABLE " + AppDbHelper._ScanTable
                    + " ADD COLUMN LogGUID TEXT;");
            oldVersion = 2;
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN SignInDisplayFieldName   TEXT;");
            oldVersion = 4;
        }
        // No schema change for version 6; like the steps to 13 and 17, it only moves oldVersion
        // on.
        if (oldVersion < 6) {
            oldVersion = 6;
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN ShowNotPayMessage INTEGER;");
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN NotPayMessageTemplate TEXT;");
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN ShowUseDefineMessage INTEGER;");
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN UserDefineMessageTemplate TEXT;");
            oldVersion = 8;
        }
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE " + AppDbHelper._ScanTable
                    + " ADD COLUMN DeviceCode TEXT;");
            oldVersion = 9;
        }
        if (oldVersion < 10) {
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN SpotUserLoginHideMobileMiddle4 INTEGER;");
            oldVersion = 10;
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE "
                    + AppDbHelper._ScanTable
                    + " ADD COLUMN SignFromType INTEGER;");
            // The index is dropped first because the CREATE INDEX below has no IF NOT EXISTS and
            // would fail on an existing index.
            db.execSQL("drop INDEX if EXISTS index_SignInCode_UUId_SpotId_JoinId_LogId_EventId");
            db.execSQL("CREATE INDEX index_SignInCode_UUId_SpotId_JoinId_LogId_EventId ON  "
                    + AppDbHelper._ScanTable
                    + " (SignInCode,UUId,SpotId,JoinId,LogId,EventId)");
            oldVersion = 11;
        }
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE "
                    + AppDbHelper._SpotTable
                    + " ADD COLUMN SignInStartTime text;");
            db.execSQL("ALTER TABLE "
                    + AppDbHelper._SpotTable
                    + " ADD COLUMN SignInEndTime  text;");
            // IF NOT EXISTS keeps this step from failing when the group table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + AppDbHelper._SpotGroupTable
                    + " (Id integer primary key AutoIncrement,"
                    + "EventId INTEGER,GroupId INTEGER,Name text,SpotType INTEGER,SpotIdList2  text,CreateTime  text)");
            oldVersion = 12;
        }
        if (oldVersion < 13) {
            oldVersion = 13;
        }
        if (oldVersion < 14) {
            db.execSQL("ALTER TABLE "
                    + AppDbHelper._EventTable
                    + " ADD COLUMN EventFiledsPermissions text;");
            oldVersion = 14;
        }
        if (oldVersion < 15) {
            db.execSQL("ALTER TABLE " + AppDbHelper._EventTable
                    + " ADD COLUMN UserPermissions text;");
            oldVersion = 15;
        }

        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE " + AppDbHelper._EventTable
                    + " ADD COLUMN UserEventDataFilters text;");
            db.execSQL("ALTER TABLE " + AppDbHelper._EventTable
                    + " ADD COLUMN EventDataPermissionType INTEGER;");
            oldVersion = 16;
        }
        if (oldVersion < 17) {
            oldVersion = 17;

        }

        if (oldVersion < 18) {
            // Creation SQL comes ready-made from AppDbHelper; the steps to 24, 28 and 34 do the
            // same.
            db.execSQL(AppDbHelper.createEventUserContactTable);
            oldVersion = 18;
        }

        if (oldVersion < 19) {
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN IsShowJoinList INTEGER;");
            oldVersion = 19;
        }
        if (oldVersion < 22) {
            db.execSQL("ALTER TABLE "
                    + AppDbHelper._SpotTable
                    + " ADD COLUMN DesignId INTEGER;");
            db.execSQL("ALTER TABLE "
                    + AppDbHelper._EventTable
                    + " ADD COLUMN EnableAutoPrintMaxPriorityDesign INTEGER;");
            oldVersion = 22;
        }
        if (oldVersion < 24) {
            db.execSQL(AppDbHelper.createJoinModifyLogsTable);
            oldVersion = 24;
        }

        if (oldVersion < 26) {
            db.execSQL("ALTER TABLE " + AppDbHelper._EventTable
                    + " ADD COLUMN IsSignCodeEncrypt INTEGER;");
            oldVersion = 26;
        }

        if (oldVersion < 28) {
            db.execSQL(AppDbHelper.createPartScanLogTable);
            oldVersion = 28;

        }
        if (oldVersion < 30) {
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN EnableVoiceBroadcast INTEGER;");
            oldVersion = 30;
        }
        if (oldVersion < 32) {
            db.execSQL("ALTER TABLE " + AppDbHelper._SpotTable
                    + " ADD COLUMN MobileEnableSignature INTEGER;");
            oldVersion = 32;
        }
        if (oldVersion < 34) {
            db.execSQL(AppDbHelper.createQrCodeLogTable);
            oldVersion = 34;
        }



        // After the steps oldVersion is at least 34, so with DBHelper's DB_VERSION of 34 this
        // branch runs only when some other newVersion is passed in, and it acts only with an
        // AppDbHelper, which the four-argument constructor leaves unset; DeleteAllDataTable then
        // runs before CheckUserTable.
        if (oldVersion != newVersion) {
            if (null != mAppDbHelper) { // 直接删除所有data表
                mAppDbHelper.DeleteAllDataTable();
            }
            if (null != mAppDbHelper) {
                mAppDbHelper.CheckUserTable();
            }
        }

    }

}
