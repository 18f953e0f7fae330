/*
 * Fetches a merchant QR payload from the server, renders it as a 600 by 600 bitmap with a centred
 * icon, and lets the user save it to shared pictures or send the saved copy. onViewCreated starts
 * LoadQRTask. That task shows the loader and posts the user's name and phone. On success it builds
 * the bitmap into the shared field and only then attaches the send and download handlers. Download
 * checks storage permissions, asks through the fragment when needed, and ends in saveQR. Send can
 * only share a file that an earlier save wrote under the same name, which both build from the
 * first stored User.
 */
package mn.moco.monpaymerchant.qr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.zxing.BarcodeFormat;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.dialogs.DialogFragment;
import mn.moco.monpaymerchant.model.User;
import mn.moco.monpaymerchant.util.RequestController;
import mn.moco.monpaymerchant.util.Util;

import org.json.JSONObject;

public class MyQRFragment extends Fragment {





    carbon.widget.FrameLayout downloadButton,sendButton;
    FrameLayout container;
    ImageView qrImage;
    LottieAnimationView mkLoader;
    /**
     * Holds the rendered QR with icon, set in LoadQRTask and written out by saveQR.
     */
    Bitmap bitmap;
    /**
     * Request code matched in onRequestPermissionsResult to resume the save once permission
     * arrives.
     */
    static final int MY_PERMISSIONS_REQUEST_STORAGE = 123;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_my, container, false);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        downloadButton = view.findViewById(R.id.downloadButton);
        sendButton = view.findViewById(R.id.sendButton);
        qrImage = view.findViewById(R.id.qrImage);
        mkLoader = view.findViewById(R.id.mkLoader);
        container = view.findViewById(R.id.container);

        new LoadQRTask().execute();

    }

    /**
     * Returns a new bitmap with bmp1's size and config, drawing bmp2 at the top-left corner over
     * bmp1. Any part of bmp2 beyond bmp1's bounds is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Writes to the fixed folder Pictures/Camera/MonpayMerchantQR. An existing file with the same
     * name is deleted first, so each save replaces the previous one. Returns false when the file
     * could not be written; the media scan runs either way.
     */
    private boolean saveImage(Bitmap finalBitmap, String image_name) {


        String root= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        File myDir = new File(root + "/Camera/MonpayMerchantQR");
        myDir.mkdirs();
        File file = new File(myDir, image_name);
        if (file.exists ()) file.delete ();
        Log.e("LOAD", root + "/" + image_name);
        boolean saved = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100. compress reports an encoding failure by returning false, which
            // becomes the method's result.
            saved = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }

        // The media scan registers the file so gallery apps can list it.
        MediaScannerConnection.scanFile(getActivity(), new String[] { file.getPath() }, new String[] { "image/jpeg" }, null);
        return saved;

    }


    /**
     * Centres the app icon, scaled to 100 by 100 pixels, over a copy of the QR. For the 600 pixel
     * QR from LoadQRTask, the offset is (600 - 100) / 2 = 250 on both axes, so the icon covers
     * pixels 250 to 349 in each direction.
     */
    Bitmap overlayCandyIcon(Bitmap qrCodeBitmap){

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_qr_inside);

        // The last argument turns off filtering, so the icon is scaled by nearest pixel.
        bitmap = Bitmap.createScaledBitmap(bitmap,100,100,false);

        Bitmap result = Bitmap.createBitmap(qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(qrCodeBitmap, new Matrix(), null);

        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, (qrCodeBitmap.getWidth() - bitmap.getWidth()) / 2, (qrCodeBitmap.getHeight() - bitmap.getHeight()) / 2, paint);


        return result;
    }




    /**
     * Looks for the file under the same folder and name that saveQR uses. If either the folder or
     * the file is missing, it shows an alert instead of sharing.
     */
    void sendImage(){

        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        User user = realm.where(User.class).findFirst();

        String image_name =user.getUserName()+"_MonpayMerchantQR.jpg";
        realm.close();
        String root= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        File myDir = new File(root + "/Camera/MonpayMerchantQR");

        DialogFragment d = new DialogFragment("Илгээх", "Та илгээхээс ѳмнѳ дээрх QR КОДЫГ татна уу", DialogFragment.ALERT_TYPE_FAIL);


        if(myDir.exists()){

            File file = new File(myDir, image_name);

            if(file.exists()) {

                // The file is shared through a FileProvider content URI. The read-grant flag below
                // lets the receiving app open it.
                Uri imageUri = FileProvider.getUriForFile(getActivity(), "mn.moco.monpaymerchant.provider", file);


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(sendIntent);

            }else d.show(getChildFragmentManager(), "");

        }else d.show(getChildFragmentManager(), "");

    }


    /**
     * Saves the shown QR under the user's file name, then says whether it was saved.
     */
    void saveQR() {
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        User user = realm.where(User.class).findFirst();
        String image_name =user.getUserName()+"_MonpayMerchantQR.jpg";
        realm.close();

        // saveImage writes the bitmap field set by LoadQRTask, and the dialog type follows its
        // boolean result.
        DialogFragment d = saveImage(bitmap, image_name)
                ? new DialogFragment("QR код", image_name + " файл амжилттай хадгалагдлаа", DialogFragment.ALERT_TYPE_SUCCESS)
                : new DialogFragment("QR код", image_name + " файл хадгалагдсангүй", DialogFragment.ALERT_TYPE_FAIL);
        d.show(getChildFragmentManager(), "");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only this request code is handled. A grant of the first requested permission, write
        // storage, continues to the save. A refusal or cancelled request leaves the screen
        // unchanged until download is tapped again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {


                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveQR();

                }
                return;
            }
        }
    }


    /**
     * Requests the QR payload and builds the image. Its flags, set in the background, decide in
     * onPostExecute between logout, showing the QR, or just clearing the loader.
     */
    class LoadQRTask extends AsyncTask<String, String, String> {

        /**
         * isAuthorized starts true, so a failed request or an unknown code does not log the user
         * out. Only code "1" does.
         */
        boolean isSuccess = false, isAuthorized = true;
        String info = "", code="", qrCode = "";


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The loader is shown and the content hidden. onPostExecute reverses both in every
            // outcome.
            mkLoader.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String response = null;
                RequestController rc = new RequestController();
                JSONObject object = new JSONObject();
                JSONObject result = null;

                // Realm instances are bound to their thread, so this one is opened and closed
                // inside the background work.
                Realm realm = Realm.getInstance(MyApplication.realmConfig);
                User user = realm.where(User.class).findFirst();


                object.put("displayName",user.getUserName() );
                object.put("branchIsdn", user.getPhoneNumber());
                realm.close();

                response = rc.postTokenJsonRequest(MyApplication.checkLocale(getContext()), Constants.API_GENERATE_QR,object.toString());
                if (response != null) {
                    Util.loge("response", response);
                    JSONObject jsonResponse = new JSONObject(response);

                    // Code "0" means success, with the payload in result.qrcode. Code "1" marks
                    // the session unauthorized. Any other code leaves both flags at their
                    // defaults.
                    if(Util.eq(jsonResponse.getString("code"),"0")){


                        isSuccess = true;

                        result = jsonResponse.getJSONObject("result");

                        qrCode = result.getString("qrcode");

                    }else if(Util.eq(jsonResponse.getString("code"),"1")){
                        isAuthorized = false;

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


            // The logout runs before the success check. Because code "1" leaves isSuccess false,
            // no bitmap is built in that case.
            if(!isAuthorized){

                Util.logout(getActivity());
            }


            if(isSuccess){

                try { 

                    // The payload is encoded at 600 by 600 pixels, and the icon is then drawn over
                    // its centre.
                    bitmap = Util.encodeAsBitmap(qrCode, BarcodeFormat.QR_CODE, 600, 600);
                    bitmap = overlayCandyIcon(bitmap);

                    qrImage.setImageBitmap(bitmap);

                    // The handlers are attached only after the bitmap is built. If encoding
                    // throws, taps do nothing, and saveQR never runs on an empty field.
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            sendImage();

                        }
                    });

                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Permission is requested when either storage permission is missing.
                            // Otherwise the save proceeds directly.
                            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                                // Requested through the fragment so the result reaches onRequestPermissionsResult here.
                                // Asked once and refused, the system asks again.
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_STORAGE);
                            }else{
                                saveQR();
                            }



                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }



            }

            // This also runs on failure, so the loader stops and the container is shown without a
            // QR.
            mkLoader.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);

        }
    }



}
