// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: DbUtils, an
// annotation-driven object store on Android's SQLite, with every value passed as a parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.db.table.TableInfo.ColumnInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Saves and finds entity objects in the database "xUtils.db" of the application, one table per
 * entity class (mapping in {@link TableInfo}). Tables are created on the first save; finding in
 * a table not created yet gives null, updating or deleting in it does nothing, as in xUtils 2.
 * Each public call runs in one transaction.
 */
public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static DbUtils instance;

    private final Context context;
    private final SQLiteDatabase database;
    private final HashSet<String> existingTables = new HashSet<String>();
    /** Entities read in the current (outermost) find, by table and id, so cycles resolve. */
    private final ThreadLocal<HashMap<String, Object>> findCache = new ThreadLocal<HashMap<String, Object>>();

    private DbUtils(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /** The store of this application's "xUtils.db", one instance per application object. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new DbUtils(app, app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
        }
        return instance;
    }

    // ---------------------------------------------------------------- save

    /** Inserts the entity, or updates its row when it has an id (replaces it for a fixed id). */
    public void saveOrUpdate(Object entity) throws DbException {
        begin();
        try {
            saveOrUpdateNoTx(entity);
            commit();
        } finally {
            end();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                saveOrUpdateNoTx(entity);
            }
            commit();
        } finally {
            end();
        }
    }

    /** Inserts the entity; an auto-increment id is left to the database. */
    public void save(Object entity) throws DbException {
        begin();
        try {
            createTableIfNotExist(entity.getClass());
            insert(entity, "INSERT");
            commit();
        } finally {
            end();
        }
    }

    /** Inserts the entity and writes the auto-increment id the row got back into it. */
    public boolean saveBindingId(Object entity) throws DbException {
        boolean result;
        begin();
        try {
            result = saveBindingIdNoTx(entity);
            commit();
        } finally {
            end();
        }
        return result;
    }

    private void saveOrUpdateNoTx(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        if (table.id.isAutoIncrement()) {
            if (table.id.getColumnValue(entity) != null) {
                updateNoTx(entity, null, null);
            } else {
                saveBindingIdNoTx(entity);
            }
        } else {
            insert(entity, "REPLACE");
        }
    }

    private boolean saveBindingIdNoTx(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        long rowId = insert(entity, "INSERT");
        if (rowId == -1) {
            return false;
        }
        if (table.id.isAutoIncrement()) {
            Class<?> type = table.id.field.getType();
            table.id.setFieldValue(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
        return true;
    }

    private long insert(Object entity, String verb) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        Object idValue = table.id.getColumnValue(entity);
        if (idValue != null && !table.id.isAutoIncrement()) {
            names.add(table.id.name);
            values.add(idValue);
        }
        for (ColumnInfo column : table.getStoredColumns()) {
            names.add(column.name);
            values.add(columnValue(entity, column));
        }
        StringBuilder sql = new StringBuilder(verb).append(" INTO \"").append(table.tableName).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ",").append('"').append(names.get(i)).append('"');
            marks.append(i == 0 ? "?" : ",?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        SQLiteStatement statement = compile(sql.toString(), values);
        try {
            return statement.executeInsert();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            statement.close();
        }
    }

    /**
     * The stored value of a column. A foreign column stores the referenced entity's column; an
     * unsaved referenced entity (auto-increment id still 0) is saved first so its id can be
     * stored, as xUtils does.
     */
    private Object columnValue(Object entity, ColumnInfo column) throws DbException {
        Object value;
        if (column.kind == TableInfo.KIND_FOREIGN) {
            value = null;
            Object foreign = column.getFieldValue(entity);
            if (foreign instanceof List) {
                List<?> list = (List<?>) foreign;
                if (!list.isEmpty()) {
                    ColumnInfo target = foreignTarget(column);
                    if (target.kind == TableInfo.KIND_ID) {
                        for (Object item : list) {
                            if (target.getColumnValue(item) == null) {
                                saveOrUpdateNoTx(item);
                            }
                        }
                    }
                    value = target.getColumnValue(list.get(0));
                }
            } else if (foreign != null) {
                ColumnInfo target = foreignTarget(column);
                value = target.getColumnValue(foreign);
                if (value == null && target.kind == TableInfo.KIND_ID) {
                    saveOrUpdateNoTx(foreign);
                    value = target.getColumnValue(foreign);
                }
            }
        } else {
            value = column.getColumnValue(entity);
        }
        return value == null ? TableInfo.toDbValue(column.getDefaultValue()) : value;
    }

    private static ColumnInfo foreignTarget(ColumnInfo column) throws DbException {
        String foreign = column.field.getAnnotation(Foreign.class).foreign();
        ColumnInfo target = TableInfo.get(column.getForeignEntityType()).getColumnOrId(foreign);
        if (target == null) {
            throw new DbException("no column '" + foreign + "' in " + column.getForeignEntityType().getName());
        }
        return target;
    }

    // ---------------------------------------------------------------- update

    /** Updates the named columns (all when none are named) of the entity's row, found by id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        begin();
        try {
            updateNoTx(entity, null, updateColumnNames);
            commit();
        } finally {
            end();
        }
    }

    /** Updates the named columns, from the entity's values, of every row matching the condition. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        begin();
        try {
            updateNoTx(entity, whereBuilder, updateColumnNames);
            commit();
        } finally {
            end();
        }
    }

    private void updateNoTx(Object entity, WhereBuilder whereBuilder, String[] updateColumnNames) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        HashSet<String> only = updateColumnNames == null || updateColumnNames.length == 0
                ? null : new HashSet<String>(Arrays.asList(updateColumnNames));
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.tableName).append("\" SET ");
        List<Object> values = new ArrayList<Object>();
        for (ColumnInfo column : table.getStoredColumns()) {
            if (only != null && !only.contains(column.name)) {
                continue;
            }
            sql.append(values.isEmpty() ? "" : ",").append('"').append(column.name).append("\"=?");
            values.add(columnValue(entity, column));
        }
        if (values.isEmpty()) {
            return;
        }
        if (whereBuilder == null) {
            Object idValue = table.id.getColumnValue(entity);
            if (idValue == null) {
                throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
            }
            sql.append(" WHERE \"").append(table.id.name).append("\"=?");
            values.add(idValue);
        } else if (whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getWhereSql());
            values.addAll(whereBuilder.getBindArgs());
        }
        execute(sql.toString(), values);
    }

    // ---------------------------------------------------------------- delete

    /** Deletes the entity's row, found by id. */
    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        TableInfo table = TableInfo.get(entity.getClass());
        Object idValue = table.id.getColumnValue(entity);
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        delete(entity.getClass(), WhereBuilder.b(table.id.name, "=", idValue));
    }

    /** Deletes the rows matching the condition (all rows for an empty one). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(TableInfo.get(entityType).tableName).append('"');
        List<Object> values = new ArrayList<Object>();
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getWhereSql());
            values.addAll(whereBuilder.getBindArgs());
        }
        begin();
        try {
            execute(sql.toString(), values);
            commit();
        } finally {
            end();
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        String tableName = TableInfo.get(entityType).tableName;
        execute("DROP TABLE \"" + tableName + "\"", new ArrayList<Object>());
        synchronized (existingTables) {
            existingTables.remove(tableName);
        }
    }

    // ---------------------------------------------------------------- find

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        TableInfo table = TableInfo.get(entityType);
        return findFirst(Selector.from(entityType).where(table.id.name, "=", idValue));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        List<Object> list = query(selector.getEntityType(), selector.limit(1).toString(), selector.getBindArgs());
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /**
     * The rows the selector finds. The list is raw so that callers may assign it to a list of a
     * supertype of the entity, or cast it, as they do.
     */
    @SuppressWarnings("rawtypes")
    public List findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        return query(selector.getEntityType(), selector.toString(), selector.getBindArgs());
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return (List<T>) findAll(Selector.from(entityType));
    }

    /**
     * Reads the rows into new entities: id and columns first, then @Foreign fields (the first or
     * all referenced rows) and @Finder fields (the rows whose target column holds this entity's
     * value column).
     */
    private List<Object> query(Class<?> entityType, String sql, String[] args) throws DbException {
        HashMap<String, Object> cache = findCache.get();
        boolean outer = cache == null;
        if (outer) {
            cache = new HashMap<String, Object>();
            findCache.set(cache);
        }
        try {
            TableInfo table = TableInfo.get(entityType);
            List<Object> result = new ArrayList<Object>();
            List<Object> fresh = new ArrayList<Object>();
            List<Object[]> foreignValues = new ArrayList<Object[]>();
            List<ColumnInfo> foreignColumns = new ArrayList<ColumnInfo>();
            for (ColumnInfo column : table.getColumns()) {
                if (column.kind == TableInfo.KIND_FOREIGN) {
                    foreignColumns.add(column);
                }
            }
            Cursor cursor;
            try {
                cursor = database.rawQuery(sql, args);
            } catch (Exception e) {
                throw new DbException(e);
            }
            try {
                int idIndex = cursor.getColumnIndex(table.id.name);
                while (cursor.moveToNext()) {
                    Object idValue = idIndex < 0 ? null
                            : ColumnInfo.readCursor(table.id.field.getType(), cursor, idIndex);
                    String key = table.tableName + "#" + idValue;
                    Object entity = idValue == null ? null : cache.get(key);
                    if (entity != null) {
                        result.add(entity);
                        continue;
                    }
                    entity = newInstance(entityType);
                    if (idIndex >= 0) {
                        table.id.setValueFromCursor(entity, cursor, idIndex);
                    }
                    if (idValue != null) {
                        cache.put(key, entity);
                    }
                    Object[] values = new Object[foreignColumns.size()];
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        ColumnInfo column = table.columns.get(cursor.getColumnName(i));
                        if (column == null) {
                            continue;
                        }
                        if (column.kind == TableInfo.KIND_SIMPLE) {
                            column.setValueFromCursor(entity, cursor, i);
                        } else if (column.kind == TableInfo.KIND_FOREIGN) {
                            values[foreignColumns.indexOf(column)] = ColumnInfo.readCursor(
                                    foreignTarget(column).field.getType(), cursor, i);
                        }
                    }
                    result.add(entity);
                    fresh.add(entity);
                    foreignValues.add(values);
                }
            } finally {
                cursor.close();
            }
            for (int n = 0; n < fresh.size(); n++) {
                Object entity = fresh.get(n);
                for (int i = 0; i < foreignColumns.size(); i++) {
                    Object value = foreignValues.get(n)[i];
                    if (value != null) {
                        ColumnInfo column = foreignColumns.get(i);
                        column.setFieldValue(entity, related(column, foreignTarget(column).name, value));
                    }
                }
                for (ColumnInfo column : table.getColumns()) {
                    if (column.kind == TableInfo.KIND_FINDER) {
                        Finder finder = column.field.getAnnotation(Finder.class);
                        ColumnInfo valueColumn = table.getColumnOrId(finder.valueColumn());
                        Object value = valueColumn == null ? null : valueColumn.getColumnValue(entity);
                        if (value != null) {
                            column.setFieldValue(entity, related(column, finder.targetColumn(), value));
                        }
                    }
                }
            }
            return result;
        } finally {
            if (outer) {
                findCache.remove();
            }
        }
    }

    /** The first row (or all rows, for a List field) of the field's table with column = value. */
    private Object related(ColumnInfo column, String columnName, Object value) throws DbException {
        Selector selector = Selector.from(column.getForeignEntityType()).where(columnName, "=", value);
        return column.isList() ? findAll(selector) : findFirst(selector);
    }

    private static Object newInstance(Class<?> type) throws DbException {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- tables and statements

    private boolean tableIsExist(Class<?> entityType) throws DbException {
        String tableName = TableInfo.get(entityType).tableName;
        synchronized (existingTables) {
            if (existingTables.contains(tableName)) {
                return true;
            }
        }
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName});
        } catch (Exception e) {
            throw new DbException(e);
        }
        try {
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                synchronized (existingTables) {
                    existingTables.add(tableName);
                }
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        TableInfo table = TableInfo.get(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.tableName)
                .append("\" (\"").append(table.id.name).append("\" ");
        if (table.id.isAutoIncrement()) {
            sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(TableInfo.dbType(table.id.field.getType())).append(" PRIMARY KEY");
        }
        for (ColumnInfo column : table.getStoredColumns()) {
            sql.append(", \"").append(column.name).append("\" ").append(column.getDbType());
        }
        sql.append(')');
        execute(sql.toString(), new ArrayList<Object>());
        synchronized (existingTables) {
            existingTables.add(table.tableName);
        }
    }

    private SQLiteStatement compile(String sql, List<Object> values) throws DbException {
        SQLiteStatement statement;
        try {
            statement = database.compileStatement(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
        for (int i = 0; i < values.size(); i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
        }
        return statement;
    }

    private void execute(String sql, List<Object> values) throws DbException {
        SQLiteStatement statement = compile(sql, values);
        try {
            statement.execute();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            statement.close();
        }
    }

    private void begin() {
        database.beginTransaction();
    }

    private void commit() {
        database.setTransactionSuccessful();
    }

    private void end() {
        database.endTransaction();
    }
}
