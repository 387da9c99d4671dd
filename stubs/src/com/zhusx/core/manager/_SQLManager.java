// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhusx.core.ZsxApplicationManager;
import com.zhusx.core.interfaces.IComplete;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores plain objects in a local SQLite database, one table per class (named after it) with one
 * column per field. All work runs in order on one background thread; query results come back on
 * the main thread.
 */
public class _SQLManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static Helper helper;

    public static <T> Query<T> query(Context context, Class<T> cls) {
        return new Query<>(context.getApplicationContext(), cls);
    }

    public static void saveAsync(final Object object) {
        final Context context = ZsxApplicationManager.getApplication();
        EXECUTOR.execute(() -> {
            SQLiteDatabase db = db(context);
            createTable(db, object.getClass());
            ContentValues values = new ContentValues();
            for (Field field : fields(object.getClass())) {
                try {
                    put(values, field.getName(), field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            db.insert(table(object.getClass()), null, values);
        });
    }

    public static void clearAllAsync(final Class<?> cls) {
        final Context context = ZsxApplicationManager.getApplication();
        EXECUTOR.execute(() -> {
            SQLiteDatabase db = db(context);
            createTable(db, cls);
            db.delete(table(cls), null, null);
        });
    }

    public static class Query<T> {
        private final Context context;
        private final Class<T> cls;
        private String orderBy;
        private String limit;

        Query(Context context, Class<T> cls) {
            this.context = context;
            this.cls = cls;
        }

        public Query<T> orderDesc(String field) {
            orderBy = "\"" + field.replace("\"", "") + "\" DESC";
            return this;
        }

        public Query<T> limit(int offset, int count) {
            limit = offset + "," + count;
            return this;
        }

        /** Reads the matching rows and hands them to callback on the main thread. */
        public void list(final IComplete<List<T>> callback) {
            EXECUTOR.execute(() -> {
                final List<T> result = new ArrayList<>();
                SQLiteDatabase db = db(context);
                createTable(db, cls);
                List<Field> fields = fields(cls);
                try (Cursor cursor = db.query(table(cls), null, null, null, null, null, orderBy, limit)) {
                    while (cursor.moveToNext()) result.add(read(cursor, fields, cls));
                }
                MAIN.post(() -> callback.complete(result));
            });
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) helper = new Helper(context.getApplicationContext());
        return helper.getWritableDatabase();
    }

    private static String table(Class<?> cls) {
        return "\"" + cls.getSimpleName() + "\"";
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static void createTable(SQLiteDatabase db, Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(cls)).append(" (");
        List<Field> fields = fields(cls);
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append('"').append(fields.get(i).getName()).append('"');
        }
        db.execSQL(sql.append(")").toString());
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            values.put(key, value.toString());
        } else {
            values.put(key, GSON.toJson(value));
        }
    }

    private static <T> T read(Cursor cursor, List<Field> fields, Class<T> cls) {
        JsonObject json = new JsonObject();
        for (Field field : fields) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) continue;
            Class<?> type = field.getType();
            String name = field.getName();
            if (type == boolean.class || type == Boolean.class) {
                json.addProperty(name, cursor.getLong(index) != 0);
            } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                json.addProperty(name, cursor.getDouble(index));
            } else if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
                json.addProperty(name, cursor.getLong(index));
            } else if (CharSequence.class.isAssignableFrom(type) || type == Character.class || type.isEnum()) {
                json.addProperty(name, cursor.getString(index));
            } else {
                json.add(name, JsonParser.parseString(cursor.getString(index)));
            }
        }
        return GSON.fromJson(json, cls);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "zsx_sql.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
