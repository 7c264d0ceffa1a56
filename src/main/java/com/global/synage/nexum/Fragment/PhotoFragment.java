/*
 * Final step of sign-up. A User built earlier arrives as JSON in the "id" argument, the person
 * attaches a profile image from the camera or the gallery, and Submit sends everything to the
 * server as a multipart request. onClick routes the buttons. Camera and gallery results come back
 * through onActivityResult, which turns the image into a file and sets it on the user. signUp then
 * posts the user's fields with that file and, on success, saves the returned user and opens
 * MainActivity. The host must be a StartupActivity, as Back and the success path cast the context
 * to it.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Activity.StartupActivity;
import com.global.synage.nexum.CommonHelper;
import com.global.synage.nexum.Model.LoginResponse;
import com.global.synage.nexum.Model.User;
import com.global.synage.nexum.R;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PhotoFragment extends Fragment implements View.OnClickListener {

    Button btnGallery;
    Button btnTakePhoto;
    Button btnSubmit;
    ImageView image;
    ImageView ivBack;
    CheckBox cbxDoctor;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells camera and gallery
     * results apart by them (TAKE_PHOTO here, GALLERY below).
     */
    private static final int TAKE_PHOTO = 1;

    /**
     * Filled from the "id" argument in onCreateView and given the chosen image file later; Submit
     * does nothing while it is null.
     */
    User user;
    private static final int GALLERY = 2;
    Gson gson;

    private Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        btnGallery = (Button) view.findViewById(R.id.btnGallery);
        btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        image = (ImageView) view.findViewById(R.id.image);
        ivBack =(ImageView) view.findViewById(R.id.ivBack);

        btnTakePhoto.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        gson = new Gson();
        try{
            // A malformed JSON argument is only logged, which leaves user null, so Submit stays
            // inert.
            user = gson.fromJson(getArguments().getString("id"), User.class);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhoto:
                takePhoto();
                break;

            case R.id.btnGallery:
                selectFromGallery();
                break;

            case R.id.ivBack:
                ((StartupActivity) this.context).removeFragment(this);
                break;

            case R.id.btnSubmit:
                if (user != null){
                    signUp();
                }
                break;
        }
    }

    private void selectFromGallery() {
        // Picks from the external image collection. The chooser titled Select Image lets the
        // person pick which app handles it, and the result returns under request code GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Image"), GALLERY);
    }



    private void takePhoto() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (photoIntent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(photoIntent, TAKE_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the preview and the user untouched; super is still
        // called below for every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                // Without an output Uri the camera returns only a small Bitmap in the "data"
                // extra, and that bitmap is what gets previewed and saved.
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                image.setImageBitmap(imageBitmap);
                    File f;
                    // The bitmap is written as a JPEG at quality 100 to a new cache-dir file named
                    // by the current millisecond time plus img.jpg, so each photo gets its own
                    // file. On IOException the preview still shows, but no file is attached to the
                    // user.
                    f = new File(this.context.getCacheDir(), System.currentTimeMillis() + "img.jpg");
                    try {
                        f.createNewFile();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();

                        // The saved file is wrapped as a multipart part so it can go to the SignUp
                        // call as the image.
                        TypedFile typedImgFile = new TypedFile("multipart/form-data",f);
                        if (user!=null){
                            user.setTypedFile(typedImgFile);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            if (requestCode == GALLERY){
                // The picked image's own path is used directly, with no copy. The path comes from
                // the MediaStore DATA column; a pick with no path attaches nothing.
                String path = getRealPathFromURI(data.getData());
                if (path != null) {
                    File imgFile = new  File(path);
                    // decodeFile reads the picked file at full size for the preview.
                    image.setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath()));
                    TypedFile typedImgFile = new TypedFile("multipart/form-data",imgFile);
                    if (user!=null){
                        user.setTypedFile(typedImgFile);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);

        if (image.exists())image.delete();

        CommonHelper.IMAGE_PATH = image.getAbsolutePath();
        return image;
    }

    private File createImage() {
        File appDirectory = context.getDir("fyrebool_monitrizing", Context.MODE_PRIVATE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File image = new File(appDirectory, imageFileName);

        if (image.exists())image.delete();

        return image;
    }

    /**
     * Reads only the first row of the DATA column for the given Uri, or null when the provider
     * gives no cursor, row or DATA column. The result is also stored in CommonHelper.IMAGE_PATH.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // Get the cursor
        Cursor cursor = context.getContentResolver().query(contentURI, filePathColumn, null, null, null);

        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0)
                    result = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }

        CommonHelper.IMAGE_PATH = result;
        return result;
    }

    private void signUp(){
        // The dialog is dismissed first in both callbacks. The doctor flag is sent as "1" for true
        // and "2" for false, and the other fields go as the user holds them, with the image file
        // first.
        final ProgressDialog dialog = ProgressDialog.show(this.context,"Signing Up","Please wait...");
        RestClient.getApi().SignUp(user.getTypedFile(),
                user.getName(),
                user.getEmail(),
                user.getPassword(),
                user.getMobile(),
                user.getCity(),
                user.isDoctor()?"1":"2",
                user.getGender(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try{
                    dialog.dismiss();

                    // Only a true status with a returned user id completes sign-up. In that case
                    // the id is copied into the response's iduser, the user is saved via addUser
                    // with the application context, MainActivity opens and the host is finished.
                    // CommonHelper.USER and the success toast are set before the id check, so a
                    // null id still leaves them set and is followed by an error toast.
                    LoginResponse loginResponse = gson.fromJson(jsonElement.toString(),LoginResponse.class);
                    if (loginResponse!=null){
                        if (loginResponse.isStatus()){
                            Toast.makeText(context,"Successfully signup",Toast.LENGTH_SHORT).show();
                            CommonHelper.USER = loginResponse.getUserDetail();
                            if (loginResponse.getUserDetail().getId()!=null){
                                loginResponse.setIduser(loginResponse.getUserDetail().getId());
                                CommonHelper.addUser(context.getApplicationContext(), loginResponse.getUserDetail());
                                startActivity(new Intent(context, MainActivity.class));
                                ((StartupActivity)context).finish();

                            }else{
                                Toast.makeText(context,"Fail to Signup, Some thing went wrong",Toast.LENGTH_SHORT).show();
                                Log.v("error", " ///user id is null");

                            }
                        }else{
                            Toast.makeText(context,loginResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(context,"Fail to Signup",Toast.LENGTH_SHORT).show();
                    }

                    Log.v("res",jsonElement.toString());
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Toast.makeText(context,"Fail to Signup",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or HTTP errors end with the same toast and leave this screen in place.
                dialog.dismiss();
                Toast.makeText(context,"Fail to Signup",Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the Activity as the Context used for the intents, dialogs, toasts and the casts
        // to StartupActivity.
        this.context = activity;
    }

}
