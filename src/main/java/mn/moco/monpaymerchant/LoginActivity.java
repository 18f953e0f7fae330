/*
 * Runs the login screen: it prefills the username from the saved "remember" value, keeps the login
 * button enabled only while both fields are non-empty, and on click checks connectivity and starts
 * a LoginTask. LoginTask shows a loading dialog, sends the credentials with the saved language,
 * and parses the JSON reply on a background thread. A code of "0" stores a new User in Realm. Back
 * on the UI thread, a success sets the logged-in flag, saves or clears the remembered username and
 * opens MenuMainActivity; a failure shows a toast. The isRemember flag is shared between the
 * checkbox and the task.
 */
package mn.moco.monpaymerchant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import carbon.widget.FrameLayout;

import io.realm.Realm;

import mn.moco.monpaymerchant.dialogs.DialogFragment;
import mn.moco.monpaymerchant.interfaces.OnCloseListener;
import mn.moco.monpaymerchant.model.User;
import mn.moco.monpaymerchant.util.RequestController;
import mn.moco.monpaymerchant.util.Util;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnCloseListener {


    EditText userNameText;
    EditText passwordText;

    TextView loginButtonText;
    FrameLayout loginButton;

    ImageView rememberImage;
    LinearLayout rememberButton;

    /**
     * Set at startup from the saved remembered username and flipped by the remember button;
     * LoginTask reads it only after a successful login, to choose between saving the username and
     * blanking it.
     */
    Boolean isRemember = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        userNameText = findViewById(R.id.userNameText);
        passwordText = findViewById(R.id.passwordEditText);

        loginButtonText = findViewById(R.id.loginButtonText);
        loginButton = findViewById(R.id.loginButton);

        rememberImage = findViewById(R.id.rememberImage);
        rememberButton = findViewById(R.id.rememberButton);


        // This is the same default preferences store that onPostExecute writes to; a missing value
        // reads as empty, so remember starts unchecked until a login with remember on has stored a
        // name.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        String rememberValue = sharedPreference.getString(Constants.SHARED_PREFERENCE_REMEMBER_VALUE, "");
        if (rememberValue.isEmpty()) {
            isRemember = false;
            rememberImage.setImageResource(R.mipmap.ic_greycheck);
            userNameText.setText("");
        } else {
            isRemember = true;
            rememberImage.setImageResource(R.mipmap.ic_greencheck);
            userNameText.setText(rememberValue);
        }


        userNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke in the username field. Because isValid also marks the
                // first empty field with an error, typing a username while the password is empty
                // flags the password field.
                if (isValid()) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.primary_gradient));
                    loginButtonText.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                    loginButtonText.setTextColor(getResources().getColor(R.color.colorGrey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the username watcher, because the button state depends on both fields;
                // for example, deleting the last password character disables the button even if a
                // username is filled in.
                if (isValid()) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.primary_gradient));
                    loginButtonText.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                    loginButtonText.setTextColor(getResources().getColor(R.color.colorGrey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, and offline shows the failure dialog without
                // starting a task; isValid is checked again because the click arrives separately
                // from the watchers.
                if (Util.checkInternetConnection(LoginActivity.this)) {
                    if (isValid()) {
                        String userName = userNameText.getText().toString();
                        String password = passwordText.getText().toString();
                        // The field texts are read here on the UI thread and handed to the task,
                        // so the background step works only on these plain strings.
                        LoginTask loginTask = new LoginTask(getString(R.string.to_login), userName, password);
                        loginTask.execute();
                    }
                } else {
                    DialogFragment dialogFragment = new DialogFragment("Амжилтгүй", "Та интернэт холболтоо шалгана уу!", DialogFragment.ALERT_TYPE_FAIL);
                    dialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });

        rememberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only the flag and the icon; nothing is written to preferences
                // until a login succeeds.
                if (isRemember) {
                    isRemember = false;
                    rememberImage.setImageResource(R.mipmap.ic_greycheck);
                } else {
                    isRemember = true;
                    rememberImage.setImageResource(R.mipmap.ic_greencheck);
                }
            }
        });

    }


    /**
     * Checks the username before the password and stops at the first empty one, setting an error
     * on it. Only length zero counts as empty, so a username of two spaces passes.
     */
    boolean isValid() {
        String userName = userNameText.getText().toString();
        String password = passwordText.getText().toString();
        if (userName.isEmpty()) {
            userNameText.setError(getString(R.string.empty_username));
            userNameText.setFocusable(true);
            return false;
        }
        if (password.isEmpty()) {
            passwordText.setError(getString(R.string.empty_password));
            passwordText.setFocusable(true);
            return false;
        }
        return true;
    }

    /**
     * The outcome travels in the isSuccess and responseMessage fields rather than in the return
     * value, since doInBackground returns null on every path; onPostExecute reads those fields on
     * the UI thread.
     */
    class LoginTask extends AsyncTask<String, String, String> {

        String loadingTitle = "";
        String userName = "";
        String password = "";

        boolean isSuccess = false;
        String responseMessage = "";
        LoadingDialogFragment loadingDialogFragment;

        public LoginTask(String loadingTitle, String userName, String password) {
            this.loadingTitle = loadingTitle;
            this.userName = userName;
            this.password = password;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown before the request and dismissed in onPostExecute on
            // both the success and the failure path.
            loadingDialogFragment = new LoadingDialogFragment(loadingTitle);
            loadingDialogFragment.show(getSupportFragmentManager(), "");
        }

        @Override
        protected String doInBackground(String... strings) {

            // checkLocale reapplies the saved language to the resources if they differ, and
            // returns the saved value that goes with the login request.
            String locale = MyApplication.checkLocale(LoginActivity.this);
            RequestController requestController = new RequestController();
            String result = requestController.loginHttpRequest(locale, userName, password);
            // With no response, isSuccess stays false and responseMessage stays empty, so the user
            // sees the failure toast with no server text.
            if (result == null) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // This Realm instance is opened, used and closed on this background thread,
                // because Realm instances are bound to the thread that opened them.
                Realm realm = Realm.getInstance(MyApplication.realmConfig);
                try {
                    String code = jsonObject.getString("code");
                    // Any code other than "0" is a failure whose text is read from "info"; if
                    // "info" is absent, getString throws, the catch logs it, and the message stays
                    // empty.
                    if (Util.eq(code, "0")) {
                        isSuccess = true;
                        JSONObject resultJson = jsonObject.getJSONObject("result");
                        realm.beginTransaction();
                        // The object is created inside the open transaction; each field below
                        // falls back to an empty string when its key is absent.
                        User user = realm.createObject(User.class);

                        String accessToken = resultJson.has("token") ? resultJson.getString("token") : "";
                        user.setAccessToken(accessToken);

                        // The "branch" object is optional; without it, the stored user has only
                        // the access token set.
                        if (resultJson.has("branch")) {
                            JSONObject userJson = resultJson.getJSONObject("branch");
                            String username = userJson.has("username") ? userJson.getString("username") : "";
                            user.setUserName(username);

                            String firstName = userJson.has("name") ? userJson.getString("name") : "";
                            user.setFirstName(firstName);

                            String accountNo = userJson.has("accountIdMerch") ? userJson.getString("accountIdMerch") : "";
                            user.setAccountNo(accountNo);

                            String phoneNumber = userJson.has("phone") ? userJson.getString("phone") : "";
                            user.setPhoneNumber(phoneNumber);

                        }

                        realm.commitTransaction();
                    } else {
                        responseMessage = jsonObject.getString("info");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A transaction that a bad answer left open is undone, and the Realm closed.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingDialogFragment.dismiss();
            // Only a reply with code "0" reaches this branch; the stored User is already committed
            // by this point.
            if (isSuccess) {

                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                sharedPreference.edit().putBoolean(Constants.SHARED_PREFERENCE_IS_LOGIN, true).apply();

                // The username saved is the task's own copy, taken at click time; writing an empty
                // string when remember is off makes the next onCreate start with an empty field
                // and the grey check.
                if (isRemember) {
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    editor.putString(Constants.SHARED_PREFERENCE_REMEMBER_VALUE, userName);
                    editor.apply();

                } else {
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    editor.putString(Constants.SHARED_PREFERENCE_REMEMBER_VALUE, "");
                    editor.apply();
                }

                Intent intent = new Intent(LoginActivity.this, MenuMainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the task, so Back from the menu does not
                // return to it.
                finish();

            } else {
                // Shows the server's "info" text after the fixed prefix, or only the prefix when
                // no message was parsed.
                Toast.makeText(LoginActivity.this, "Амжилтгүй. " + responseMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onClose() {

    }


}
