/*
 * Holds process-wide state in static fields: the Realm configuration built at startup, and helpers
 * for the chosen language. The language is stored under "lang" in the private "ContactList"
 * preferences. setLocale saves and applies it, checkLocale reapplies the saved value to a context
 * and returns it, and checkAndRecreateActivity restarts an activity whose displayed language
 * differs. onCreate must run Realm.init and build realmConfig before the activities call
 * Realm.getInstance(realmConfig).
 */
package mn.moco.monpaymerchant;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

import mn.moco.monpaymerchant.util.Util;

public class MyApplication extends Application {
    private static Locale mLocale;
    public static Activity activeActivity;
    public static boolean inMessenger = true;
    /**
     * Null until onCreate builds it; the activities that open Realm with this configuration depend
     * on that having happened.
     */
    public static RealmConfiguration realmConfig;
    public static Realm realm;

    private static Context context;

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private BroadcastReceiver br;

    public static boolean isChangedLang = false;



    /**
     * Saves the language under "lang" in the private "ContactList" preferences, then
     * applies it as the JVM default and to this context's resources.
     */
    public static void setLocale(String lang, Context c){
        try {

            SharedPreferences pref = c.getSharedPreferences(
                    "ContactList", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorRegister = pref.edit();

            editorRegister.putString("lang", lang);
            editorRegister.apply();

            Configuration config = c.getResources().getConfiguration();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(new LocaleList(locale));
            } else {
                config.locale = locale;
            }
            c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());


        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Compares the activity's current configuration language with the saved one and, if they
     * differ, finishes the activity and starts a new instance of the same class. It does not apply
     * the locale itself.
     */
    public static void checkAndRecreateActivity(Activity act){
        SharedPreferences pref = act.getSharedPreferences(
                "ContactList", Context.MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        String current = act.getResources().getConfiguration().locale.getLanguage();

        if(!current.equals(lang)){
            act.finish();
            act.startActivity(new Intent(act, act.getClass()));
        }
    }

    /**
     * Changes the resource configuration only when its language differs from the saved one,
     * logging the language before and after. It returns the saved value in every case, and
     * LoginActivity sends that value with the login request.
     */
    public static String checkLocale(Context c){
        SharedPreferences pref = c.getSharedPreferences(
                "ContactList", Context.MODE_PRIVATE);
        Configuration config = c.getResources().getConfiguration();
        String lang = pref.getString("lang", "");
        Util.loge("locale", config.locale.getLanguage());
        if(!config.locale.getLanguage().equals(lang)) {
            config = c.getResources().getConfiguration();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(new LocaleList(locale));
            } else {
                config.locale = locale;
            }
            c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
            Util.loge("changed locale", config.locale.getLanguage());
        }
        return lang;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            MyApplication.context = getApplicationContext();
            // Realm.init has to come before building the configuration and before any getInstance
            // call.
            Realm.init(this);

            if(realmConfig == null){
                // Built only once per process; with deleteRealmIfMigrationNeeded, a schema change
                // deletes the stored data, including any saved User, instead of migrating it.
                realmConfig = new RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .build();

            }

            Realm.setDefaultConfiguration(realmConfig);
            // Opened on the main thread and kept in the static field for the life of the process.
            realm = Realm.getInstance(realmConfig);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
