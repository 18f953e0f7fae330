/*
 * Shows the stored user's profile and lets an eligible user view and edit a reward phone number.
 * On creation it fills the text views from the first User record in Realm, wires logout, and
 * starts LoadRewardTask, which fetches the reward phone and eligibility and shows or hides the
 * reward row. Tapping the award image switches the field in and out of edit mode. Leaving edit
 * mode after the text changed starts LoadRewardActionTask, which posts the new number. The flags
 * isEnabled and isPhoneRewardChanged are shared by the click handler, the text watcher and both
 * tasks' result handlers, all of which run on the main thread.
 */
package mn.moco.monpaymerchant.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.realm.Realm;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.model.User;
import mn.moco.monpaymerchant.util.RequestController;
import mn.moco.monpaymerchant.util.Util;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {


    TextView userNameText,merchantIdText,phoneText,merchantNameText;
    FrameLayout logoutButton;
    LinearLayout phoneRewardLayout;
    EditText phoneRewardEdittext;
    ImageView awardImage;
    /**
     * True while the reward field is in edit mode. Each award-image click flips it, and the text
     * watcher reads it to decide whether the icon may be hidden.
     */
    boolean isEnabled = false;
    /**
     * Every text change sets this, including the setText in LoadRewardTask, which is why that task
     * clears it afterwards. A true value when edit mode ends triggers a save.
     */
    boolean isPhoneRewardChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("хэрэглэгчийн мэдээлэл");

        ((Toolbar) findViewById(R.id.toolbar_main)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        userNameText = findViewById(R.id.userNameText);
        merchantNameText = findViewById(R.id.merchantNameText);
        merchantIdText=findViewById(R.id.merchantIdText);
        phoneText = findViewById(R.id.phoneText);
        logoutButton = findViewById(R.id.logoutButton);
        phoneRewardEdittext = findViewById(R.id.phoneRewardText);
        phoneRewardLayout = findViewById(R.id.phoneRewardLayout);
        awardImage = findViewById(R.id.awardImage);


        // Opened only to read the user. The strings are copied into the views before the close, so
        // nothing touches Realm objects afterwards.
        Realm realm = Realm.getInstance(MyApplication.realmConfig);


        // With no stored User, the four texts keep whatever the layout gives them.
        User user = realm.where(User.class).findFirst();

        if(user!=null){

            userNameText.setText(user.getFirstName());
            merchantNameText.setText(user.getUserName());
            merchantIdText.setText(user.getAccountNo());
            phoneText.setText(user.getPhoneNumber());

        }
        realm.close();


        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.logout(ProfileActivity.this);

            }
        });


        awardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The five setters below make the field usable only in edit mode, so outside it
                // the text cannot be changed by touch.
                isEnabled = !isEnabled;



                phoneRewardEdittext.setClickable(isEnabled);
                phoneRewardEdittext.setFocusable(isEnabled);
                phoneRewardEdittext.setFocusableInTouchMode(isEnabled);
                phoneRewardEdittext.setEnabled(isEnabled);
                phoneRewardEdittext.setLongClickable(isEnabled);

                // The icon shows save while editing and edit otherwise, matching what the next tap
                // will do.
                awardImage.setImageResource(isEnabled ? R.mipmap.ic_save : R.mipmap.ic_edit);

                InputMethodManager imm = null;


                // Three cases are handled. Leaving edit mode with a change posts it. Entering edit
                // mode focuses the field, puts the cursor at the end and shows the keyboard.
                // Leaving without a change only hides the keyboard.
                if(!isEnabled&&isPhoneRewardChanged){

                    // Cleared before sending, so leaving edit mode again without typing does not
                    // resubmit, unless the save failed.
                    isPhoneRewardChanged = false;
                    phoneRewardEdittext.setSelection(phoneRewardEdittext.getText().length());
                    new LoadRewardActionTask().execute();

                }else if(isEnabled){

                    phoneRewardEdittext.requestFocus();
                    phoneRewardEdittext.setSelection(phoneRewardEdittext.getText().length());
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }else {

                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneRewardEdittext.getWindowToken(), 0);

                }




            }
        });



        phoneRewardEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // While editing, the icon disappears whenever the text is neither empty nor 8
                // characters long, so edit mode cannot be left through it until the text is valid.
                // Outside edit mode the icon stays visible.
                if(!isValid()&&isEnabled){
                    awardImage.setVisibility(View.GONE);

                }else {
                    awardImage.setVisibility(View.VISIBLE);

                }

                isPhoneRewardChanged = true;

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        new LoadRewardTask().execute();

    }

    /**
     * Only the length is checked, not the characters. For example, a 7-character text is invalid,
     * while an 8-character or empty text is valid.
     */
    boolean isValid(){

        String s = phoneRewardEdittext.getText().toString();

        if(s.length()==8||s.length()==0)return true;
        else return false;

    }




    /**
     * Posts the edited number with action "edit". isSuccess is set only when the response code is
     * "0", and info carries the server message shown in either outcome.
     */
    class LoadRewardActionTask extends AsyncTask<String, String, String> {

        boolean isSuccess = false;
        String info = "";


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String response = null;
                RequestController rc = new RequestController();
                JSONObject object = new JSONObject();
                object.put("action","edit");
                // The field text is read when the background work runs, not when the task is
                // created.
                object.put("rewardPhone",String.valueOf(phoneRewardEdittext.getText()));
                response = rc.postPhoneReward(MyApplication.checkLocale(ProfileActivity.this), Constants.API_GET_REWARD_ACTION,object.toString());
                if (response != null) {
                    Util.loge("response", response);
                    JSONObject jsonResponse = new JSONObject(response);
                    // info is read before the code check, so a failure message from the server is
                    // shown too. A missing "info" or unparsable body throws into the catch,
                    // leaving isSuccess false and info empty.
                    info = jsonResponse.getString("info");
                    if(Util.eq(jsonResponse.getString("code"),"0")){

                        isSuccess = true;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isSuccess){
                Toast.makeText(ProfileActivity.this, info, Toast.LENGTH_SHORT).show();

            }else {

                // Not saved: the edit stays marked, so leaving edit mode again sends it again.
                isPhoneRewardChanged = true;
                try{
                    Toast.makeText(ProfileActivity.this, info, Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }
    }


    /**
     * Reads the reward settings through the access-token request. Its result decides whether the
     * reward row is shown at all.
     */
    class LoadRewardTask extends AsyncTask<String, String, String> {

        boolean isSuccess = false, isEligible;
        String info = "",phone="";


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String response = null;
                RequestController rc = new RequestController();
                JSONObject result = null;
                response = rc.getHttpAccessTokenRequest(MyApplication.checkLocale(ProfileActivity.this), Constants.API_GET_REWARD);

                if (response != null) {
                    Util.loge("LoadRewardTask response", response);

                    JSONObject jsonResponse = new JSONObject(response);

                    info = jsonResponse.getString("info");

                    if(Util.eq(jsonResponse.getString("code"),"0")){

                        isSuccess = true;

                        result = jsonResponse.getJSONObject("result");

                        // A missing rewardPhone gives an empty field. A missing isEligible counts
                        // as not eligible, which hides the row.
                        phone = result.has("rewardPhone") ? result.getString("rewardPhone") : "";
                        isEligible = result.has("isEligible") ? result.getBoolean("isEligible") : false;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isSuccess){
                if(isEligible){

                    phoneRewardLayout.setVisibility(View.VISIBLE);
                    phoneRewardEdittext.setText(phone);
                    // setText fires the text watcher, which marks the field changed. Clearing the
                    // flag here keeps the loaded value from being posted back when edit mode is
                    // next left.
                    isPhoneRewardChanged = false;

                }else{

                    phoneRewardLayout.setVisibility(View.GONE);

                }

            }else {

                try{
                    // On a failed or unreadable response, the row keeps its layout visibility and
                    // only the info message, possibly empty, is shown.
                    Toast.makeText(ProfileActivity.this, info, Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }
    }
}
