package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qualadex.android.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the table, selection and arguments of one provider request step by step. Each where
 * clause stands in its own parentheses and the clauses are joined with AND, so a clause with a
 * top-level OR keeps its meaning. The arguments of the table (for a FROM clause with ? marks)
 * come before those of the where clauses, in the order the marks appear in the SQL.
 */
public class SelectionBuilder {

    private String mTable;
    private final List<String> mTableArgs = new ArrayList<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();
    private final HashMap<String, String> mProjectionMap = new HashMap<>();
    private String mGroupBy;

    /**
     * Sets the table: a plain name, or for queries a FROM clause with joins or a subquery.
     */
    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Sets a FROM clause whose ? marks take the given arguments.
     */
    public SelectionBuilder table(String table, String... tableArgs) {
        mTable = table;
        if (tableArgs != null) {
            mTableArgs.addAll(Arrays.asList(tableArgs));
        }
        return this;
    }

    /**
     * Adds a clause that the rows must also match; an empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Reads a projected column of this name from the given table, where several joined tables
     * have it.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column);
        return this;
    }

    /**
     * Reads a projected column named alias from the given table's column.
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        mProjectionMap.put(alias, table + "." + column + " AS " + alias);
        return this;
    }

    /**
     * Groups the query's rows by the given expression.
     */
    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    private String[] getArgs(boolean withTableArgs) {
        List<String> args = new ArrayList<>();
        if (withTableArgs) {
            args.addAll(mTableArgs);
        }
        args.addAll(mSelectionArgs);
        return args.toArray(new String[0]);
    }

    /**
     * Runs the query; a null projection returns every column.
     */
    public Cursor query(SQLiteDatabase db, boolean distinct, String[] projection, String orderBy, String limit) {
        if (projection != null) {
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                String mapped = mProjectionMap.get(projection[i]);
                if (mapped != null) {
                    projection[i] = mapped;
                }
            }
        }
        Debug.v("query(columns=%s, distinct=%b) %s", Arrays.toString(projection), distinct, this);
        return db.query(distinct, mTable, projection, mSelection.toString(), getArgs(true), mGroupBy, null, orderBy, limit);
    }

    /**
     * Updates the selected rows of the table, which must be a plain name.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        Debug.v("update() %s", this);
        return db.update(mTable, values, mSelection.toString(), getArgs(false));
    }

    /**
     * Deletes the selected rows of the table, which must be a plain name.
     */
    public int delete(SQLiteDatabase db) {
        Debug.v("delete() %s", this);
        return db.delete(mTable, mSelection.toString(), getArgs(false));
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + mTable + ", selection=" + mSelection + ", selectionArgs="
                + Arrays.toString(getArgs(true)) + "]";
    }
}
