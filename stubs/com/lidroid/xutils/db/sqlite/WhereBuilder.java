// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the WHERE clause
// builder of its DbUtils, here with the values kept apart as bind parameters.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds "col op ?" conditions joined by AND / OR in the order they are added (no implicit
 * parentheses, as in xUtils). A null value with "=" or "!="/"<>" becomes IS NULL / IS NOT NULL.
 * Dates are compared as millis and booleans as 1/0, the way DbUtils stores them.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private int items;

    private WhereBuilder() {
    }

    static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append(items == 0 ? null : "AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append(items == 0 ? null : "OR", columnName, op, value);
        return this;
    }

    /** Appends "AND (where)" with the nested builder's parameters. */
    WhereBuilder and(WhereBuilder where) {
        return group(items == 0 ? null : "AND", where);
    }

    /** Appends "OR (where)" with the nested builder's parameters. */
    WhereBuilder or(WhereBuilder where) {
        return group(items == 0 ? null : "OR", where);
    }

    private WhereBuilder group(String join, WhereBuilder where) {
        if (where == null || where.items == 0) {
            return this;
        }
        if (join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        items++;
        return this;
    }

    private void append(String join, String columnName, String op, Object value) {
        if (join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append(quote(columnName));
        if (value == null) {
            if ("=".equals(op)) {
                sql.append(" IS NULL");
            } else if ("!=".equals(op) || "<>".equals(op)) {
                sql.append(" IS NOT NULL");
            } else {
                sql.append(' ').append(op).append(" NULL");
            }
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(TableInfo.toDbValue(value));
        }
        items++;
    }

    static String quote(String columnName) {
        if (columnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return "\"" + columnName + "\"";
        }
        return columnName;
    }

    public int getWhereItemSize() {
        return items;
    }

    /** The condition with '?' placeholders. */
    public String getWhereSql() {
        return sql.toString();
    }

    /** The parameters for the placeholders, in order. */
    public List<Object> getBindArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
