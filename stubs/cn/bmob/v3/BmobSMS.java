// Stand-in for Bmob's SDK: SMS codes. A requested code is random, 6 digits, and
// "sent" by writing it to the log (tag BmobSMS); only the last code per phone verifies.
package cn.bmob.v3;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobSMS {

    private static final Map<String, String> LAST_CODES = new HashMap<String, String>();
    private static final Random RANDOM = new Random();
    private static int lastSmsId;

    /** Makes a new code for phone, logs it, and gives the listener the SMS id. */
    public static synchronized void requestSMSCode(String phone, String template,
                                                   final QueryListener<Integer> listener) {
        Integer smsId = null;
        BmobException error = null;
        if (phone == null || phone.trim().length() == 0) {
            error = new BmobException("phone number is empty");
        } else {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            LAST_CODES.put(phone, code);
            smsId = ++lastSmsId;
            Log.i("BmobSMS", "SMS " + smsId + " to " + phone + " (template " + template
                    + "): code " + code);
        }
        final Integer result = smsId;
        final BmobException failure = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(result, failure);
                }
            }
        });
    }

    /** Passes (null error) only when code is the last one sent to phone. */
    public static synchronized void verifySmsCode(String phone, String code, UpdateListener listener) {
        String expected = phone == null ? null : LAST_CODES.get(phone);
        BmobException error = null;
        if (expected == null) {
            error = new BmobException("no SMS code was sent to " + phone);
        } else if (!expected.equals(code)) {
            error = new BmobException("wrong SMS code for " + phone);
        }
        BmobObject.finish(listener, error);
    }
}
