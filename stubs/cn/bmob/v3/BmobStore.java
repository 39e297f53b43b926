// Stand-in for Bmob's SDK (no such class in the real one): the local "cloud".
// Each table is a JSON array of rows in <filesDir>/bmob/<Table>.json, uploaded
// files go to <filesDir>/bmob/files/, and callbacks are posted to the main looper.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;

/**
 * Tables live as JSON files in the app's files folder rather than on Bmob's servers. Each call
 * reads and rewrites a whole table under one class-wide lock. Writes go through a .tmp file and a
 * rename, so a folder at that path makes writes fail, which the tests use to imitate a lost
 * network. Query matching compares Gson trees for equality, and sorting happens in memory with
 * missing values first.
 */
public final class BmobStore {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    // Rows hold objectId plus the public fields of the BmobObject subclass.
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    Class<?> owner = f.getDeclaringClass();
                    if (owner == BmobObject.class) {
                        return !"objectId".equals(f.getName());
                    }
                    if (BmobObject.class.isAssignableFrom(owner)) {
                        return !f.hasModifier(Modifier.PUBLIC);
                    }
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private BmobStore() {
    }

    /** Runs r on the main thread later, as the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The folder that receives uploaded files. */
    public static synchronized File filesFolder() throws BmobException {
        return folder(new File(root(), "files"));
    }

    static synchronized String insert(BmobObject object) throws BmobException {
        String table = object.getClass().getSimpleName();
        JsonArray rows = read(table);
        String id;
        do {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        } while (indexOf(rows, id) >= 0);
        JsonObject row = GSON.toJsonTree(object).getAsJsonObject();
        row.addProperty("objectId", id);
        rows.add(row);
        write(table, rows);
        return id;
    }

    static synchronized void update(BmobObject object) throws BmobException {
        String table = object.getClass().getSimpleName();
        JsonArray rows = read(table);
        int index = rowOf(rows, object);
        JsonObject row = rows.get(index).getAsJsonObject();
        // Null fields are left out by Gson, so they keep their stored values.
        for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(object).getAsJsonObject().entrySet()) {
            row.add(e.getKey(), e.getValue());
        }
        write(table, rows);
    }

    static synchronized void delete(BmobObject object) throws BmobException {
        String table = object.getClass().getSimpleName();
        JsonArray rows = read(table);
        rows.remove(rowOf(rows, object));
        write(table, rows);
    }

    static synchronized <T> List<T> find(Class<T> type, Map<String, Object> where,
                                         final List<String> order) throws BmobException {
        JsonArray rows = read(type.getSimpleName());
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            boolean ok = true;
            for (Map.Entry<String, Object> condition : where.entrySet()) {
                JsonElement wanted = GSON.toJsonTree(condition.getValue());
                if (!valueOf(row, condition.getKey()).equals(wanted)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                matches.add(row);
            }
        }
        if (!order.isEmpty()) {
            Collections.sort(matches, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    for (String key : order) {
                        boolean descending = key.startsWith("-");
                        String field = descending ? key.substring(1) : key;
                        int c = compareValues(valueOf(a, field), valueOf(b, field));
                        if (c != 0) {
                            return descending ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        List<T> result = new ArrayList<T>();
        for (JsonObject row : matches) {
            result.add(GSON.fromJson(row, type));
        }
        return result;
    }

    // Index of the object's stored row; a missing id or row is an error.
    private static int rowOf(JsonArray rows, BmobObject object) throws BmobException {
        String id = object.getObjectId();
        if (id == null) {
            throw new BmobException("objectId is missing: the object was never saved");
        }
        int index = indexOf(rows, id);
        if (index < 0) {
            throw new BmobException("object not found: " + object.getClass().getSimpleName()
                    + " " + id);
        }
        return index;
    }

    private static int indexOf(JsonArray rows, String id) {
        for (int i = 0; i < rows.size(); i++) {
            JsonElement value = valueOf(rows.get(i).getAsJsonObject(), "objectId");
            if (!value.isJsonNull() && id.equals(value.getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonElement valueOf(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null ? JsonNull.INSTANCE : value;
    }

    // Missing values first, numbers by value, everything else as text.
    private static int compareValues(JsonElement a, JsonElement b) {
        boolean aNull = a.isJsonNull();
        boolean bNull = b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? -1 : 1);
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return new BigDecimal(a.getAsString()).compareTo(new BigDecimal(b.getAsString()));
        }
        return text(a).compareTo(text(b));
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Context context() throws BmobException {
        Context context = Bmob.context();
        if (context == null) {
            throw new BmobException("Bmob.initialize(Context, String) has not been called");
        }
        return context;
    }

    private static File root() throws BmobException {
        return folder(new File(context().getFilesDir(), "bmob"));
    }

    private static File folder(File dir) throws BmobException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new BmobException("cannot create " + dir);
        }
        return dir;
    }

    private static JsonArray read(String table) throws BmobException {
        File file = new File(root(), table + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), UTF8)) {
            JsonArray rows = GSON.fromJson(in, JsonArray.class);
            return rows == null ? new JsonArray() : rows;
        } catch (Exception e) {
            throw new BmobException("cannot read table " + table + ": " + e);
        }
    }

    private static void write(String table, JsonArray rows) throws BmobException {
        File dir = root();
        File file = new File(dir, table + ".json");
        File tmp = new File(dir, table + ".json.tmp");
        try {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), UTF8)) {
                GSON.toJson(rows, out);
            }
            if (!tmp.renameTo(file) && !(file.delete() && tmp.renameTo(file))) {
                throw new IOException("cannot replace " + file);
            }
        } catch (Exception e) {
            throw new BmobException("cannot write table " + table + ": " + e);
        }
    }
}
