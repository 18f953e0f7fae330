package mn.moco.monpaymerchant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import io.realm.RealmConfiguration;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mn.moco.monpaymerchant.model.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.MerchantServer;

/**
 * Runs the app under Robolectric against the merchant server stand-in in stubs/, which starts
 * once and is what Constants.BASE_URL points at. Each test begins with an empty Realm.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static MerchantServer server;
    protected static int port;
    static final ExecutorService tasks = Executors.newSingleThreadExecutor();
    static final AtomicInteger running = new AtomicInteger();
    /** AsyncTasks run one at a time, as on a device, and the tests know when none is left. */
    static final Executor executor = task -> {
        running.incrementAndGet();
        tasks.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new MerchantServer(new File("stubs/merchant-data.json"));
            String baseUrl = server.start(0);
            port = Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/.*", "$1"));
            System.setProperty("mn.moco.monpaymerchant.baseUrl", baseUrl);
        }
        MyApplication.realmConfig = new RealmConfiguration.Builder().build();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Does the action, then runs the background work of the AsyncTasks it starts, here and to the
     * end, with their results not yet handed to the main thread.
     */
    protected static void backgroundOf(Runnable action) {
        List<Runnable> started = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        assertFalse(started.isEmpty());
        started.forEach(Runnable::run);
    }

    /**
     * Runs the main looper until the condition holds with no AsyncTask under way, then hands the
     * finished tasks' results to the main thread. The app's clock moves on as the real one does, so
     * what is posted with a delay, such as Picasso's batch of loaded images, arrives.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (running.get() == 0 && condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Starts what the system would: the launcher activity of the manifest. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    protected static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity, then starts it as the system would. */
    protected static Activity next() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
    }

    /** Opens the login screen with both fields typed in. */
    protected static Activity enter(String userName, String password) throws Exception {
        return enter(launch(), userName, password);
    }

    /** Types both fields of the login screen given. */
    protected static <A extends Activity> A enter(A login, String userName, String password) {
        ((EditText) login.findViewById(R.id.userNameText)).setText(userName);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        return login;
    }

    /** Logs in through the login screen and returns the menu it opens. */
    protected static MenuMainActivity login(String userName, String password) throws Exception {
        Activity login = enter(userName, password);
        click(login.findViewById(R.id.loginButton));
        waitFor(login::isFinishing);
        return (MenuMainActivity) next();
    }

    protected static User storedUser() {
        return io.realm.Realm.getInstance(MyApplication.realmConfig).where(User.class).findFirst();
    }
}
