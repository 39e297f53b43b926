// Stand-in for Bmob's SDK: equality conditions and ordering over one local table,
// the table being the type argument of the FindListener passed to findObjects.
package cn.bmob.v3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private final Map<String, Object> where = new LinkedHashMap<String, Object>();
    private final List<String> order = new ArrayList<String>();

    /** Keeps rows whose field equals value (a later call on the same field replaces it). */
    public BmobQuery<T> addWhereEqualTo(String field, Object value) {
        where.put(field, value);
        return this;
    }

    /** Comma-separated field names; a leading "-" sorts that field descending. */
    public BmobQuery<T> order(String fields) {
        order.clear();
        if (fields != null) {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.length() > 0 && !field.equals("-")) {
                    order.add(field);
                }
            }
        }
        return this;
    }

    /** Gives the listener the matching rows (an empty list when none), or null and an error. */
    public void findObjects(final FindListener<T> listener) {
        List<T> rows = null;
        BmobException error = null;
        try {
            rows = BmobStore.find(rowType(listener), where, order);
        } catch (BmobException e) {
            error = e;
        }
        final List<T> result = rows;
        final BmobException failure = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, failure);
            }
        });
    }

    // T as written in "new FindListener<T>() {...}" (or a named subclass of it).
    @SuppressWarnings("unchecked")
    private static <T> Class<T> rowType(FindListener<T> listener) throws BmobException {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == FindListener.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                break;
            }
        }
        throw new BmobException("cannot tell the table: pass an anonymous new FindListener<Type>() {...}");
    }
}
