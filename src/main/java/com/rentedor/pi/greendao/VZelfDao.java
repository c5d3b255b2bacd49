/*
 * Maps VZelf entities to the VZELF SQLite table for greenDAO. Properties lists the 17 columns in
 * ordinal order, and createTable and dropTable manage the schema. The two bindValues overloads
 * write an entity into a statement, and the readEntity overloads build or refill an entity from a
 * cursor row. All of these use the same column order, so a column change must be made in each of
 * them together. updateKeyAfterInsert, getKey and hasKey tie the generated _id to the entity's id
 * field.
 */
package com.rentedor.pi.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rentedor.pi.model.VZelf;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VZELF".
*/
public class VZelfDao extends AbstractDao<VZelf, Long> {

    public static final String TABLENAME = "VZELF";

    /**
     * Properties of entity VZelf.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. readEntity reads a column at offset plus its ordinal, and bindValues binds it at
         * the ordinal plus one. Only Id is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property Info = new Property(2, String.class, "info", false, "INFO");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property Thumbpath = new Property(5, String.class, "thumbpath", false, "THUMBPATH");
        public final static Property Compressflg = new Property(6, boolean.class, "compressflg", false, "COMPRESSFLG");
        public final static Property Addtime = new Property(7, Date.class, "addtime", false, "ADDTIME");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        /**
         * A boolean stored as 0 or 1; ZelfService queries status = 0 for unfinished rows and
         * status = 1 for finished ones.
         */
        public final static Property Status = new Property(9, boolean.class, "status", false, "STATUS");
        public final static Property Trycount = new Property(10, int.class, "trycount", false, "TRYCOUNT");
        public final static Property Uploadflg = new Property(11, boolean.class, "uploadflg", false, "UPLOADFLG");
        public final static Property VtusdFname = new Property(12, String.class, "vtusdFname", false, "VTUSD_FNAME");
        public final static Property Watermarkflg = new Property(13, boolean.class, "watermarkflg", false, "WATERMARKFLG");
        public final static Property Progress = new Property(14, float.class, "progress", false, "PROGRESS");
        public final static Property Mode = new Property(15, int.class, "mode", false, "MODE");
        /**
         * ZelfService.sync skips rows where this flag is set.
         */
        public final static Property Cancelflg = new Property(16, boolean.class, "cancelflg", false, "CANCELFLG");
    }


    /**
     * Constructor without a session; DaoSession uses the two-argument one below.
     */
    public VZelfDao(DaoConfig config) {
        super(config);
    }
    
    public VZelfDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY lets SQLite assign _id when an entity is
        // inserted with a null id; the assigned value reaches the entity through
        // updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"VZELF\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT," + // 1: mid
                "\"INFO\" TEXT," + // 2: info
                "\"PATH\" TEXT," + // 3: path
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"THUMBPATH\" TEXT," + // 5: thumbpath
                "\"COMPRESSFLG\" INTEGER NOT NULL ," + // 6: compressflg
                "\"ADDTIME\" INTEGER," + // 7: addtime
                "\"URL\" TEXT," + // 8: url
                "\"STATUS\" INTEGER NOT NULL ," + // 9: status
                "\"TRYCOUNT\" INTEGER NOT NULL ," + // 10: trycount
                "\"UPLOADFLG\" INTEGER NOT NULL ," + // 11: uploadflg
                "\"VTUSD_FNAME\" TEXT," + // 12: vtusdFname
                "\"WATERMARKFLG\" INTEGER NOT NULL ," + // 13: watermarkflg
                "\"PROGRESS\" REAL NOT NULL ," + // 14: progress
                "\"MODE\" INTEGER NOT NULL ," + // 15: mode
                "\"CANCELFLG\" INTEGER NOT NULL );"); // 16: cancelflg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VZELF\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VZelf entity) {
        // Clearing first matters because null fields are skipped below; without it a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, which on insert lets SQLite generate the key.
            stmt.bindLong(1, id);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        // Primitive fields are bound unconditionally; they back the NOT NULL columns.
        stmt.bindLong(5, entity.getDuration());
 
        String thumbpath = entity.getThumbpath();
        if (thumbpath != null) {
            stmt.bindString(6, thumbpath);
        }
        // Booleans are stored as 1 or 0.
        stmt.bindLong(7, entity.getCompressflg() ? 1L: 0L);
 
        Date addtime = entity.getAddtime();
        if (addtime != null) {
            // Dates are stored as epoch milliseconds from getTime and rebuilt with new Date(long)
            // when read.
            stmt.bindLong(8, addtime.getTime());
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getStatus() ? 1L: 0L);
        stmt.bindLong(11, entity.getTrycount());
        stmt.bindLong(12, entity.getUploadflg() ? 1L: 0L);
 
        String vtusdFname = entity.getVtusdFname();
        if (vtusdFname != null) {
            stmt.bindString(13, vtusdFname);
        }
        stmt.bindLong(14, entity.getWatermarkflg() ? 1L: 0L);
        // Bound as a double into the REAL column and read back with getFloat.
        stmt.bindDouble(15, entity.getProgress());
        stmt.bindLong(16, entity.getMode());
        stmt.bindLong(17, entity.getCancelflg() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VZelf entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        stmt.bindLong(5, entity.getDuration());
 
        String thumbpath = entity.getThumbpath();
        if (thumbpath != null) {
            stmt.bindString(6, thumbpath);
        }
        stmt.bindLong(7, entity.getCompressflg() ? 1L: 0L);
 
        Date addtime = entity.getAddtime();
        if (addtime != null) {
            stmt.bindLong(8, addtime.getTime());
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getStatus() ? 1L: 0L);
        stmt.bindLong(11, entity.getTrycount());
        stmt.bindLong(12, entity.getUploadflg() ? 1L: 0L);
 
        String vtusdFname = entity.getVtusdFname();
        if (vtusdFname != null) {
            stmt.bindString(13, vtusdFname);
        }
        stmt.bindLong(14, entity.getWatermarkflg() ? 1L: 0L);
        stmt.bindDouble(15, entity.getProgress());
        stmt.bindLong(16, entity.getMode());
        stmt.bindLong(17, entity.getCancelflg() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the code works when
        // its columns do not start at 0; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VZelf readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so NULL comes back as null rather than 0 or an
        // empty string; NOT NULL columns are read directly, and boolean columns are read as a
        // short where any nonzero value is true.
        VZelf entity = new VZelf( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // info
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.getLong(offset + 4), // duration
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbpath
            cursor.getShort(offset + 6) != 0, // compressflg
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // addtime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.getShort(offset + 9) != 0, // status
            cursor.getInt(offset + 10), // trycount
            cursor.getShort(offset + 11) != 0, // uploadflg
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // vtusdFname
            cursor.getShort(offset + 13) != 0, // watermarkflg
            cursor.getFloat(offset + 14), // progress
            cursor.getInt(offset + 15), // mode
            cursor.getShort(offset + 16) != 0 // cancelflg
        );
        return entity;
    }
     
    /**
     * Refills an existing instance in place, using the same column offsets and conversions as the
     * constructor-based readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, VZelf entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getLong(offset + 4));
        entity.setThumbpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCompressflg(cursor.getShort(offset + 6) != 0);
        entity.setAddtime(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getShort(offset + 9) != 0);
        entity.setTrycount(cursor.getInt(offset + 10));
        entity.setUploadflg(cursor.getShort(offset + 11) != 0);
        entity.setVtusdFname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWatermarkflg(cursor.getShort(offset + 13) != 0);
        entity.setProgress(cursor.getFloat(offset + 14));
        entity.setMode(cursor.getInt(offset + 15));
        entity.setCancelflg(cursor.getShort(offset + 16) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VZelf entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it in the entity lets later update
        // and delete calls by key find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VZelf entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(VZelf entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
