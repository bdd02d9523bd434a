/*
 * Maps User to the "USER" table for greenDAO. createTable defines the columns, bindValues writes
 * an entity into an insert or update statement, and readEntity rebuilds one from a cursor. Column
 * positions must agree throughout: property ordinal n is cursor offset n and statement index n +
 * 1.
 */
package com.meltavex.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER", in the shape greenDAO's generator gives.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by the cursor reads below; "_id" is the
         * primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property DeviceID = new Property(3, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property IsGuest = new Property(4, boolean.class, "isGuest", false, "IS_GUEST");
        public final static Property LastActive = new Property(5, long.class, "lastActive", false, "LAST_ACTIVE");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property PhoneNum = new Property(7, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Token = new Property(8, String.class, "token", false, "TOKEN");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"PASSWORD\" TEXT," + // 2: password
                "\"DEVICE_ID\" TEXT," + // 3: deviceID
                "\"IS_GUEST\" INTEGER NOT NULL ," + // 4: isGuest
                "\"LAST_ACTIVE\" INTEGER NOT NULL ," + // 5: lastActive
                "\"EMAIL\" TEXT," + // 6: email
                "\"PHONE_NUM\" TEXT," + // 7: phoneNum
                "\"TOKEN\" TEXT);"); // 8: token
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across entities and bindText skips null values. Without
        // clearing, a field left null would keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so SQLite stores NULL in the INTEGER PRIMARY KEY column and
        // assigns a new row id, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getUsername());
        bindText(stmt, 3, entity.getPassword());
        bindText(stmt, 4, entity.getDeviceID());
        // SQLite has no boolean type: true is stored as 1 and false as 0, and readEntity reads any
        // non-zero value back as true.
        stmt.bindLong(5, entity.getIsGuest() ? 1L : 0L);
        stmt.bindLong(6, entity.getLastActive());
        bindText(stmt, 7, entity.getEmail());
        bindText(stmt, 8, entity.getPhoneNum());
        bindText(stmt, 9, entity.getToken());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // greenDAO hands the plain SQLite statement here; it takes the same values.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row; offset + 0 is the "_id"
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull; IS_GUEST and LAST_ACTIVE are NOT NULL, so they
        // are read directly.
        return new User(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceID
                cursor.getShort(offset + 4) != 0, // isGuest
                cursor.getLong(offset + 5), // lastActive
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phoneNum
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // token
        );
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing entity in place by reading a fresh one and copying each field, so
        // callers holding a reference see the stored values.
        User read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setUsername(read.getUsername());
        entity.setPassword(read.getPassword());
        entity.setDeviceID(read.getDeviceID());
        entity.setIsGuest(read.getIsGuest());
        entity.setLastActive(read.getLastActive());
        entity.setEmail(read.getEmail());
        entity.setPhoneNum(read.getPhoneNum());
        entity.setToken(read.getToken());
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Gives a newly inserted user the row id that SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(User entity) {
        // A user without an id is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
