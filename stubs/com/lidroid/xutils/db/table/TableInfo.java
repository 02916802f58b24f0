// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the entity-to-table
// mapping of its DbUtils (TableUtils/ColumnUtils/Column/Id/Foreign/Finder in the original).
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * How an entity class maps to a table, as xUtils 2 does it: the table is the @Table name or the
 * class name with '.' replaced by '_'; every non-static, non-@Transient field of a storable type
 * (boolean, byte, short, char, int, long, float, double, their boxes, String, byte[],
 * java.util.Date, java.sql.Date) is a column named by @Column or the field name, walking up the
 * superclasses; the key is the @Id field or a field named id or _id, auto-incremented when it is
 * an int/long without @NoAutoIncrement; @Foreign fields are stored as the referenced entity's
 * column value and @Finder fields are not stored. Values are read and written through the
 * getter/setter xUtils looks for (getX/isX, setX) or else the field itself.
 */
public class TableInfo {

    public static final int KIND_ID = 0;
    public static final int KIND_SIMPLE = 1;
    public static final int KIND_FOREIGN = 2;
    public static final int KIND_FINDER = 3;

    private static final HashMap<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    public final Class<?> entityType;
    public final String tableName;
    public final ColumnInfo id;
    /** Every column but the id, finders included, by column name in field order. */
    public final LinkedHashMap<String, ColumnInfo> columns = new LinkedHashMap<String, ColumnInfo>();

    public static synchronized TableInfo get(Class<?> entityType) {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private TableInfo(Class<?> entityType) {
        this.entityType = entityType;
        Table annotation = entityType.getAnnotation(Table.class);
        if (annotation != null && annotation.name().trim().length() > 0) {
            tableName = annotation.name();
        } else {
            tableName = entityType.getName().replace('.', '_');
        }
        Field idField = findIdField(entityType);
        if (idField == null) {
            throw new RuntimeException("field 'id' not found in " + entityType.getName());
        }
        id = new ColumnInfo(this, entityType, idField, KIND_ID);
        addColumns(entityType, idField);
    }

    private static Field findIdField(Class<?> type) {
        while (type != null && !Object.class.equals(type)) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (field.getAnnotation(Id.class) != null) {
                    return field;
                }
            }
            for (Field field : fields) {
                if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
                    return field;
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private void addColumns(Class<?> type, Field idField) {
        while (type != null && !Object.class.equals(type)) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getAnnotation(Transient.class) != null || Modifier.isStatic(field.getModifiers())
                        || field.equals(idField)) {
                    continue;
                }
                ColumnInfo column = null;
                if (isStorable(field.getType())) {
                    column = new ColumnInfo(this, type, field, KIND_SIMPLE);
                } else if (field.getAnnotation(Foreign.class) != null) {
                    column = new ColumnInfo(this, type, field, KIND_FOREIGN);
                } else if (field.getAnnotation(Finder.class) != null) {
                    column = new ColumnInfo(this, type, field, KIND_FINDER);
                }
                if (column != null && !columns.containsKey(column.name)) {
                    columns.put(column.name, column);
                }
            }
            type = type.getSuperclass();
        }
    }

    /** The id or the column with this name, or null. */
    public ColumnInfo getColumnOrId(String columnName) {
        if (id.name.equals(columnName)) {
            return id;
        }
        return columns.get(columnName);
    }

    public Collection<ColumnInfo> getColumns() {
        return columns.values();
    }

    public static boolean isStorable(Class<?> type) {
        return type == boolean.class || type == Boolean.class || type == byte[].class
                || type == byte.class || type == Byte.class || type == char.class
                || type == Character.class || type == Date.class || type == java.sql.Date.class
                || type == double.class || type == Double.class || type == float.class
                || type == Float.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class
                || type == Short.class || type == String.class;
    }

    /** The SQLite column type of a storable Java type. */
    public static String dbType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** A Java value as it is stored (Date as millis, boolean as 1/0, char as its code). */
    public static Object toDbValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Character) {
            return (int) ((Character) value).charValue();
        }
        return value;
    }

    /** One mapped field. */
    public static class ColumnInfo {
        public final TableInfo table;
        public final Field field;
        public final int kind;
        public final String name;
        private final Method getter;
        private final Method setter;
        private final Object defaultValue;
        private final boolean autoIncrement;

        ColumnInfo(TableInfo table, Class<?> declaringType, Field field, int kind) {
            this.table = table;
            this.field = field;
            this.kind = kind;
            field.setAccessible(true);
            String columnName = field.getName();
            String defaultText = null;
            if (kind == KIND_ID) {
                Id id = field.getAnnotation(Id.class);
                if (id != null && id.column().trim().length() > 0) {
                    columnName = id.column();
                }
            } else if (kind == KIND_SIMPLE) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    if (column.column().trim().length() > 0) {
                        columnName = column.column();
                    }
                    if (column.defaultValue().trim().length() > 0) {
                        defaultText = column.defaultValue();
                    }
                }
            } else if (kind == KIND_FOREIGN) {
                columnName = field.getAnnotation(Foreign.class).column();
            }
            this.name = columnName;
            this.getter = findGetter(declaringType, field);
            this.setter = findSetter(declaringType, field);
            this.defaultValue = defaultText == null ? null : parse(field.getType(), defaultText);
            Class<?> type = field.getType();
            this.autoIncrement = kind == KIND_ID && field.getAnnotation(NoAutoIncrement.class) == null
                    && (type == int.class || type == Integer.class || type == long.class || type == Long.class);
        }

        public boolean isAutoIncrement() {
            return autoIncrement;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        /** The field's value through its getter, or the field. */
        public Object getFieldValue(Object entity) {
            try {
                if (getter != null) {
                    return getter.invoke(entity);
                }
                return field.get(entity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void setFieldValue(Object entity, Object value) {
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                if (setter != null) {
                    setter.invoke(entity, value);
                } else {
                    field.set(entity, value);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The stored value of a simple or id column (null for an auto-increment id still 0). For
         * a foreign column see DbUtils, which may have to save the referenced entity first.
         */
        public Object getColumnValue(Object entity) {
            Object value = getFieldValue(entity);
            if (kind == KIND_ID && autoIncrement && value != null
                    && ((Number) value).longValue() == 0L) {
                return null;
            }
            return toDbValue(value);
        }

        /** Reads this simple or id column from the cursor into the entity. */
        public void setValueFromCursor(Object entity, Cursor cursor, int index) {
            Object value = readCursor(field.getType(), cursor, index);
            if (value == null) {
                value = defaultValue;
            }
            if (value != null) {
                setFieldValue(entity, value);
            }
        }

        /** The SQLite type of this column; a foreign column takes the referenced column's. */
        public String getDbType() {
            if (kind == KIND_FOREIGN) {
                ColumnInfo target = TableInfo.get(getForeignEntityType()).getColumnOrId(
                        field.getAnnotation(Foreign.class).foreign());
                return target == null ? "TEXT" : dbType(target.field.getType());
            }
            return dbType(field.getType());
        }

        /** The entity class of a foreign or finder field (the element type for a List). */
        public Class<?> getForeignEntityType() {
            if (List.class.equals(field.getType())) {
                Type generic = field.getGenericType();
                if (generic instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                }
                throw new RuntimeException("no element type for " + field);
            }
            return field.getType();
        }

        public boolean isList() {
            return List.class.equals(field.getType());
        }

        /** Converts a cursor value to the Java type of the field (null for SQL NULL). */
        public static Object readCursor(Class<?> type, Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            if (type == String.class) {
                return cursor.getString(index);
            } else if (type == int.class || type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                return cursor.getLong(index);
            } else if (type == boolean.class || type == Boolean.class) {
                return cursor.getInt(index) == 1;
            } else if (type == Date.class) {
                return new Date(cursor.getLong(index));
            } else if (type == java.sql.Date.class) {
                return new java.sql.Date(cursor.getLong(index));
            } else if (type == double.class || type == Double.class) {
                return cursor.getDouble(index);
            } else if (type == float.class || type == Float.class) {
                return cursor.getFloat(index);
            } else if (type == short.class || type == Short.class) {
                return cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                return (byte) cursor.getInt(index);
            } else if (type == char.class || type == Character.class) {
                return (char) cursor.getInt(index);
            } else if (type == byte[].class) {
                return cursor.getBlob(index);
            }
            return null;
        }

        private static Object parse(Class<?> type, String text) {
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text);
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(text);
            } else if (type == boolean.class || type == Boolean.class) {
                return "1".equals(text) || Boolean.parseBoolean(text);
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(text);
            } else if (type == float.class || type == Float.class) {
                return Float.valueOf(text);
            } else if (type == short.class || type == Short.class) {
                return Short.valueOf(text);
            } else if (type == byte.class || type == Byte.class) {
                return Byte.valueOf(text);
            } else if (type == char.class || type == Character.class) {
                return text.charAt(0);
            } else if (type == Date.class) {
                return new Date(Long.parseLong(text));
            } else if (type == java.sql.Date.class) {
                return new java.sql.Date(Long.parseLong(text));
            }
            return null;
        }

        private static boolean startsWithIs(String name) {
            return name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2));
        }

        private static String capitalize(String name) {
            return name.substring(0, 1).toUpperCase() + name.substring(1);
        }

        private static Method findGetter(Class<?> type, Field field) {
            String name = field.getName();
            boolean bool = field.getType() == boolean.class;
            for (Class<?> c = type; c != null && !Object.class.equals(c); c = c.getSuperclass()) {
                Method method = null;
                if (bool) {
                    method = declared(c, startsWithIs(name) ? name : "is" + capitalize(name));
                }
                if (method == null) {
                    method = declared(c, "get" + capitalize(name));
                }
                if (method != null && field.getType().isAssignableFrom(method.getReturnType())) {
                    method.setAccessible(true);
                    return method;
                }
            }
            return null;
        }

        private static Method findSetter(Class<?> type, Field field) {
            String name = field.getName();
            String methodName = field.getType() == boolean.class && startsWithIs(name)
                    ? "set" + capitalize(name.substring(2)) : "set" + capitalize(name);
            for (Class<?> c = type; c != null && !Object.class.equals(c); c = c.getSuperclass()) {
                Method method = declared(c, methodName, field.getType());
                if (method != null) {
                    method.setAccessible(true);
                    return method;
                }
            }
            return null;
        }

        private static Method declared(Class<?> c, String name, Class<?>... params) {
            try {
                return c.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }

    /** The simple columns of the table, in order, for CREATE TABLE and INSERT. */
    public List<ColumnInfo> getStoredColumns() {
        List<ColumnInfo> list = new ArrayList<ColumnInfo>();
        for (ColumnInfo column : columns.values()) {
            if (column.kind != KIND_FINDER) {
                list.add(column);
            }
        }
        return list;
    }
}
