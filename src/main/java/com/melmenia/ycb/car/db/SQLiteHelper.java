/*
 * Creates and rebuilds the car module's local SQLite schema of four tables: submitted car posts,
 * users, cars and notifications. onCreate builds all four tables. onUpgrade goes through updateDB,
 * and because that flag is fixed at false it always ends in modify, which drops the four tables
 * and creates them again, so every stored row is lost on a version bump. Several column-name
 * constants are shared by more than one table, so renaming one changes each table that uses it.
 */
package com.melmenia.ycb.car.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    protected Context mContext;
    /**
     * Fixed at false, so updateDB never reaches update() and each upgrade takes the
     * drop-and-recreate path.
     */
    protected final boolean updateDB = false;

    /**
     * Used as INTEGER PRIMARY KEY in submit_car_table and notification_table, where SQLite makes
     * it a rowid alias and assigns a value when an insert omits it.
     */
    public static final String ID = "id";
    public static final String DBID = "dbid";
    public static final String USER_ID = "user_id";
    public static final String START_ADDRESS = "start_address";
    public static final String END_ADDRESS = "end_address";
    public static final String CAR_TYPE = "car_type";
    public static final String CAR_TONNAGE = "car_tonnage";
    public static final String CAR_LENGTH = "carLength";
    public static final String EXPECT_PRICE = "expect_price";
    public static final String PAY_METHOD = "pay_method";
    public static final String PUBLISH_STATE = "state";
    public static final String PUBLISH_MSG = "publish_msg";
    public static final String ORDER_STATE = "order_state";
    public static final String DELETED = "deleted";
    /**
     * The only upper-case column name; SQLite matches column names without regard to case, so
     * "valid_time" reaches the same column.
     */
    public static final String VALID_TIME = "VALID_TIME";
    public static final String CONTACTS = "contacts";
    /**
     * Stored as a BLOB NOT NULL column in submit_car_table, so an insert without phones fails.
     */
    public static final String PHONES = "phones";

    /**
     * createTime is NOT NULL in submit_car_table and notification_table but nullable in car_table.
     */
    public static final String CREATETIME = "createTime";
    public static final String UPDATETIME = "updateTime";

    public static final String USER_TABLE = "user_table";
    /**
     * Shared by user_table, car_table and notification_table.
     */
    public static final String TYPE = "type";
    public static final String CREDIT = "credit";
    public static final String ORDER_COUNT = "order_count";
    public static final String PHONE = "phone";
    public static final String PHONE2 = "phoneNumberSecond";
    public static final String IDCARDIMG = "idcardImg";
    public static final String EMAIL = "email";
    public static final String NAME = "name";
    public static final String IDCARD = "idcard";
    public static final String ADDRESS = "address";
    public static final String DETAIL_ADDRESS = "detail_address";
    public static final String JOBCAR_IMG = "jobcardImg";
    public static final String DRIVERCAR_IMG = "drivercarImg";
    public static final String AUDIT_STATE = "auditState";
    public static final String HEAD = "head";

    public static final String CAR_TABLE = "car_table";
    public static final String CAR_LOAD = "carLoad";
    public static final String PLATENUMBER = "plateNumber";
    public static final String VEHICLEINSURANCEIMG = "vehicleInsuranceImg";
    public static final String DRIVINGLICENSEIMG = "drivingLicenseImg";
    public static final String OPERATIONCERTIFICATEIMG = "operationCertificateImg";
    public static final String CAR_HEAD = "car_head";
    public static final String NOTIFICATION_TABLE = "notification_table";
    public static final String SUBMIT_CAR_TABLE = "submit_car_table";
    public static final String STATUS = "status";
    /**
     * Same string as Constant.MSG_ID, and BUSID matches Constant.BUS_ID.
     */
    public static final String MSGID = "msgId";
    public static final String BUSID = "busId";
    public static final String SENDUSER = "sendUser";
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String AUTHEN = "authen_table";

    /**
     * Only stores the context. SQLiteOpenHelper opens the file on the first getReadableDatabase or
     * getWritableDatabase call, and that call runs onCreate or onUpgrade.
     */
    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only for a higher version, so this holds whenever the
        // method runs. For example, moving from 1 to 2 rebuilds every table.
        if (newVersion > oldVersion) {
            updateDB(db);
        }
    }

    private void updateDB(SQLiteDatabase db) {
        if (updateDB) {
            update();
        } else {
            modify(db);
        }
    }

    private void update() {
        // TODO: 更新数据库
    }

    private void modify(final SQLiteDatabase db) {
        /** 毁掉重建 */
        removeAllTables(db);
        // Must come after the drops. Because every CREATE uses IF NOT EXISTS, creating without
        // dropping first would keep the old table layout.
        createTables(db);
    }

    private void removeAllTables(SQLiteDatabase db) {
        // IF EXISTS lets a drop succeed even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + SUBMIT_CAR_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CAR_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);
    }

    private void createTables(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // The submitted-post table. user_id, valid time, contacts, phones and both timestamps are
        // required, and the id is generated.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(SUBMIT_CAR_TABLE).append("(")
                .append(ID).append(" INTEGER PRIMARY KEY,")
                .append(USER_ID).append(" VARCHAR(100) NOT NULL,")
                .append(START_ADDRESS).append(" VARCHAR(50),")
                .append(END_ADDRESS).append(" VARCHAR(50),")
                .append(CAR_TYPE).append(" INTEGER,")
                .append(CAR_TONNAGE).append(" FLOAT,")
                .append(CAR_LENGTH).append(" FLOAT,")
                .append(EXPECT_PRICE).append(" FLOAT,")
                .append(PAY_METHOD).append(" INTEGER,")
                .append(PUBLISH_STATE).append(" INTEGER,")
                .append(PUBLISH_MSG).append(" VARCHAR(500),")
                .append(ORDER_STATE).append(" INTEGER,")
                .append(DELETED).append(" INTEGER,")
                .append(VALID_TIME).append(" VARCHAR(30) NOT NULL,")
                .append(CONTACTS).append(" VARCHAR(20) NOT NULL,")
                .append(PHONES).append(" BLOB NOT NULL,")
                .append(CREATETIME).append(" VARCHAR(30) NOT NULL,")
                .append(UPDATETIME).append(" VARCHAR(30) NOT NULL")
                .append(")");
        // execSQL runs one statement per call, so each table is built and executed separately.
        db.execSQL(sql.toString());

        sql = new StringBuilder();
        // user_id is the primary key, so a second plain insert with the same user id fails with a
        // constraint error.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(USER_TABLE).append("(")
                .append(USER_ID).append(" VARCHAR(100) PRIMARY KEY NOT NULL,")
                .append(TYPE).append(" INTEGER ,")
                .append(CREDIT).append(" INTEGER ,")
                .append(ORDER_COUNT).append(" INTEGER ,")
                .append(AUDIT_STATE).append(" INTEGER, ")
                .append(PHONE).append(" VARCHAR(11) NOT NULL,")
                .append(PHONE2).append(" VARCHAR(11) ,")
                .append(IDCARDIMG).append(" VARCHAR(100) ,")
                .append(EMAIL).append(" VARCHAR(100),")
                .append(NAME).append(" VARCHAR(30) ,")
                .append(IDCARD).append(" VARCHAR(18) ,")
                .append(ADDRESS).append(" VARCHAR(30) ,")
                .append(DETAIL_ADDRESS).append(" VARCHAR(100) ,")
                .append(JOBCAR_IMG).append(" VARCHAR(100) ,")
                .append(DRIVERCAR_IMG).append(" VARCHAR(100) ,")
                .append(HEAD).append(" VARCHAR(100) ")
                .append(")");
        // phone is NOT NULL and declared as VARCHAR(11). SQLite does not enforce that length, so
        // longer strings are still stored.
        db.execSQL(sql.toString());

        sql = new StringBuilder();
        // Also keyed by user_id, so this table holds at most one car row per user.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(CAR_TABLE).append("(")
                .append(USER_ID).append(" VARCHAR(100) PRIMARY KEY NOT NULL,")
                .append(CAR_TYPE).append(" INTEGER,")
                .append(CAR_LENGTH).append(" FLOAT ,")
                .append(CAR_LOAD).append(" FLOAT ,")
                .append(CREATETIME).append(" VARCHAR(30),")
                .append(AUDIT_STATE).append(" INTEGER,")
                .append(CAR_HEAD).append(" VARCHAR(100),")
                .append(DRIVINGLICENSEIMG).append(" VARCHAR(100),")
                .append(UPDATETIME).append(" VARCHAR(30),")
                .append(OPERATIONCERTIFICATEIMG).append(" VARCHAR(100),")
                .append(PLATENUMBER).append(" VARCHAR(20),")
                .append(DBID).append(" VARCHAR(20),")
                .append(TYPE).append(" INTEGER,")
                .append(VEHICLEINSURANCEIMG).append(" VARCHAR(100)")
                .append(")");
        db.execSQL(sql.toString());

        sql = new StringBuilder();
        // The notification table. id is generated, and createTime is the only required column.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(NOTIFICATION_TABLE).append("(")
                .append(ID).append(" INTEGER PRIMARY KEY ,")
                .append(TYPE).append(" INTEGER,")
                .append(STATUS).append(" INTEGER ,")
                .append(MSGID).append(" VARCHAR(50) ,")
                .append(USER_ID).append(" VARCHAR(50) ,")
                .append(CREATETIME).append(" VARCHAR(30) NOT NULL,")
                .append(SENDUSER).append(" VARCHAR(50) ,")
                .append(CONTENT).append(" VARCHAR(500) ,")
                .append(TITLE).append(" VARCHAR(200) ,")
                .append(BUSID).append(" VARCHAR(50)")
                .append(")");
        db.execSQL(sql.toString());
    }
}
