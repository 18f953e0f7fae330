/*
 * Static helpers shared across the app: date formatting and day arithmetic in the device's time
 * zone, a logout that clears stored Realm data before opening the login screen, Base64 and barcode
 * bitmap encoding, a network check, amount formatting, and null-tolerant logging and equality.
 * Only logout changes stored state, writing both shared preferences and Realm.
 */
package mn.moco.monpaymerchant.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.LoginActivity;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.model.MyData;
import mn.moco.monpaymerchant.model.User;

public class Util {

    /**
     * Treats the string as epoch milliseconds, not seconds, and formats it in the device's time
     * zone, so "60000" is one minute past the epoch. A non-numeric string throws
     * NumberFormatException.
     */
    public static String getDateTimeFromUnix(String unixTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        return sdf.format(new Date(Long.parseLong(unixTime)));
    }

    /**
     * Returns the whole number of calendar days from today to endDate as a string, negative when
     * endDate has passed. endDate must follow the yyyy-MM-dd HH:mm pattern.
     */
    public static String getCountOfDays(String endDate) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        String today = dateFormat.format(c);

        Date date1 = null;
        Date date2 = null;
        Date cdate = null;

        try {
            date1 = dateFormat.parse(today);
            date2 = dateFormat.parse(endDate);
            cdate = dateFormat.parse(dateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int mYear;
        int mMonth;
        int mDay;

        if (date1.after(cdate)) {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(date1);

            mYear = cCal.get(Calendar.YEAR);
            mMonth = cCal.get(Calendar.MONTH);
            mDay = cCal.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(cdate);

            mYear = cCal.get(Calendar.YEAR);
            mMonth = cCal.get(Calendar.MONTH);
            mDay = cCal.get(Calendar.DAY_OF_MONTH);
        }

        Calendar cCal = Calendar.getInstance();
        cCal.setTime(date2);

        int cYear = cCal.get(Calendar.YEAR);
        int cMonth = cCal.get(Calendar.MONTH);
        int cDay = cCal.get(Calendar.DAY_OF_MONTH);

        // clear() followed by set(year, month, day) zeroes the time fields, so hours are ignored:
        // an end date three calendar days ahead yields "3" even when it falls at 00:01.
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        from.clear();
        from.set(mYear, mMonth, mDay);
        to.clear();
        to.set(cYear, cMonth, cDay);

        float days = (to.getTimeInMillis() - from.getTimeInMillis()) / (1000f * 60 * 60 * 24);

        return (int) days + "";
    }

    /**
     * The login flag is applied first, then an asynchronous transaction deletes every User and
     * MyData row, so the stored user and the cached responses are removed together. Only after
     * that commit does onSuccess close the instance and start LoginActivity.
     */
    public static void logout(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(Constants.SHARED_PREFERENCE_IS_LOGIN, false).apply();
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<User> rows = realm.where(User.class).findAll();
                rows.deleteAllFromRealm();
                RealmResults<MyData> row = realm.where(MyData.class).findAll();
                row.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();

                try {
                    Intent intent = new Intent(context, LoginActivity.class);
                    // NEW_TASK lets a non-Activity context start the activity. CLEAR_TASK removes
                    // the back stack so Back cannot return to signed-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unlike getCredentials, this keeps the line breaks of the Base64.DEFAULT output, including a
     * trailing newline, so "a:b" becomes "YTpi\n". An empty string is returned if encoding throws,
     * and a null param lands there too.
     */
    public static String encodeBase64(String param) {

        byte[] encodeByte = new byte[0];
        try {
            encodeByte = Base64.encode(param.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }

        return new String(encodeByte);
    }

    /**
     * Returns null for null contents or when ZXing rejects the arguments, while WriterException
     * reaches the caller. The bitmap takes the matrix's own size, which can differ from the
     * desired size.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }


        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so (x, y) sits at y * width + x; in a matrix 3
                // wide, (1, 2) lands at index 7.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Any character above 0xFF falls outside ISO-8859-1, so UTF-8 is requested. Otherwise null
     * leaves ZXing's default charset in place.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * month is zero-based as in Calendar, so 1 means February and yields 28 or 29. Values outside
     * 0..11 return 0.
     */
    public static int getDaysInMonth(int month, int year) {
        int days = 0;

        if (month >= 0 && month < 12) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, 1);

                days = cal.getActualMaximum(Calendar.DATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return days;
    }

    /**
     * This is an instance method, unlike most helpers here, so callers need a Util object.
     * Milliseconds are not reset, but the pattern omits them.
     */
    public String getFirstDateOfCurrentMonth() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));

        Date firstDate = calendar.getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return formatter.format(firstDate);
    }

    public String getLastDateOfCurrentMonth() {

        Calendar cal = Calendar.getInstance();
        // Gives the current month's last day at 23:59:59, for example day 30 in a 30-day month.
        int lastDate = cal.getActualMaximum(Calendar.DATE);

        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
        cal.set(Calendar.DAY_OF_MONTH, lastDate);
        Date lastDayOfMonth = cal.getTime();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(lastDayOfMonth);
    }

    /**
     * Any exception yields false, including a SecurityException when the network-state permission
     * is missing, and so does the lack of an active network.
     */
    public static boolean checkInternetConnection(Context context) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                    && connectivityManager.getActiveNetworkInfo().isConnected()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Strips commas and the currency sign before parsing, so formatted output can be fed back in.
     * For example, "1234567.5" gives "1,234,567.5" followed by the sign, with at most three
     * decimals. Grouping follows the default locale, and non-numeric input throws
     * NumberFormatException.
     */
    public static String formatAmount(String amount) {
        DecimalFormat formatter = new DecimalFormat("###,###.### \u20ae");

        double dbAmount = Double.parseDouble(amount.replace(",", "").replace("\u20ae", "").trim());

        return formatter.format(dbAmount);
    }

    /**
     * Null messages are skipped rather than passed to Log.e.
     */
    public static void loge(String TAG, String param) {

        if (param != null) {

            Log.e(TAG, param);
        }
    }

    /**
     * Two nulls are equal and a single null is unequal; otherwise a.equals(b) decides, which
     * matches Objects.equals.
     */
    public static boolean eq(Object a, Object b) {
        return a == null && b == null || a != null && b != null && a.equals(b);
    }

}
