/*
 * Maps College objects to rows of the COLLEGE table for greenDAO and back. createTable and
 * dropTable issue the DDL, and bindValues fills an insert or update statement from an entity.
 * readKey and both readEntity methods read a cursor row starting at a column offset. Column
 * positions agree everywhere: the Properties ordinals, the DDL order, the 1-based bind indexes
 * (ordinal plus one) and the cursor offsets. The string id is the primary key, so the entity's own
 * id, not the SQLite row id, identifies a row.
 */
package com.talrivia.upapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.talrivia.upapp.domain.College;

/**
 * DAO for table "COLLEGE".
 */
public class CollegeDao extends AbstractDao<College, String> {

    public static final String TABLENAME = "COLLEGE";

    /**
     * Properties of entity College.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key. The ordinal is also the offset
         * readEntity adds to its base offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Lat = new Property(2, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(3, Double.class, "lng", false, "LNG");
    };


    public CollegeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLEGE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LAT\" REAL," + // 2: lat
                "\"LNG\" REAL);"); // 3: lng
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLEGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, College entity) {
        // Clearing first makes every null field below go in as SQL NULL. Without it, a reused
        // statement would keep the previous entity's value for that column.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // lat and lng are nullable, so an unknown position is stored as NULL rather than 0.0.
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(3, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(4, lng);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset + 0 is the ID column, and a NULL ID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public College readEntity(Cursor cursor, int offset) {
        College entity = new College( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lat
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3) // lng
        );
        return entity;
    }

    /**
     * Refills an existing instance in place, in the same column order as the constructor form
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, College entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLng(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
    }

    /**
     * The key is a text id set before insert, so the row id SQLite returns is ignored.
     */
    @Override
    protected String updateKeyAfterInsert(College entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(College entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * true lets greenDAO update and refresh College rows already stored.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
