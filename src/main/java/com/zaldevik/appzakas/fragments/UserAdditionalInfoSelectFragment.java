/*
 * Lets a signed-in user set a name, a short description and a profile photo, then uploads them as
 * a multipart form through ApiInterface.updateProfile. The login data arrives as CallUserLogin and
 * fills the fields. A picked gallery image is turned into a file path and scaled by
 * FFmpegCompressImage into a new local file, and the compress callbacks decide whether a photo is
 * ready for upload. Saving successfully or skipping both start SplashLoginActivity and finish the
 * host, which must be a DashBoardActivity.
 */
package com.zaldevik.appzakas.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.zaldevik.appzakas.Const;
import com.zaldevik.appzakas.DashBoardActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.SplashLoginActivity;
import com.zaldevik.appzakas.ffmpeg.FFmpegCompressImage;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserLogin;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVendorRegister;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAdditionalInfoSelectFragment extends Fragment implements View.OnClickListener,
        FFmpegCompressImage.InterfaceImageCompress {

    Context context;
    View mView;
    TextView tvToolbarTitle,tvEditProfileSkip,tvEditProfilePhoto,tvSaveProfileChanges;
    EditText etChangeName,etChangeDescription;
    ImageView ivChangeProfilePhoto;
    File mImageFolder;
    /**
     * The compressed output file. It is set before compression runs and set back to null if
     * compression fails; updateProfile refuses to upload while it is null.
     */
    File compressedImageFileName;
    CallUserLogin mCallUserLogin;
    /**
     * Holds either the server photo URL from login or, after compression, the local output path.
     * updateProfile only checks that it is non-null.
     */
    String mUserId,userProfileUrl;
    ApiInterface apiInterface;

    public UserAdditionalInfoSelectFragment() {
        // Required empty public constructor, for the system to recreate the fragment
    }

    /**
     * The user id is fixed at construction and sent with every update. The login data is kept in
     * the arguments, so a fragment the system recreates gets it back in onCreate.
     */
    public UserAdditionalInfoSelectFragment(CallUserLogin callUserLogin) {
        mCallUserLogin = callUserLogin;
        mUserId = callUserLogin.getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("user login", new Gson().toJson(callUserLogin));
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallUserLogin = new Gson().fromJson(getArguments().getString("user login"), CallUserLogin.class);
            mUserId = mCallUserLogin.getUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_additional_info_select, container, false);
        // The host activity; onClick and the upload callback later cast it to DashBoardActivity.
        context = getActivity();
        tvToolbarTitle = mView.findViewById(R.id.tv_toolbar_title);
        tvEditProfileSkip = mView.findViewById(R.id.tv_edit_profile_skip);
        ivChangeProfilePhoto = mView.findViewById(R.id.iv_change_profile_photo);
        tvEditProfilePhoto = mView.findViewById(R.id.tv_edit_profile_photo);
        etChangeName = mView.findViewById(R.id.et_change_name);
        etChangeDescription = mView.findViewById(R.id.et_change_description);
        tvSaveProfileChanges = mView.findViewById(R.id.tv_save_profile_changes);

        // Built only once per fragment instance, so it survives the view being recreated.
        if(apiInterface==null){
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }

        // The name is always filled in, while the description and photo are set only when present.
        // A server photo also sets userProfileUrl.
        if(mCallUserLogin!=null){
            etChangeName.setText(mCallUserLogin.getUserName());
            if(mCallUserLogin.getUserDesc()!=null) {
                etChangeDescription.setText(mCallUserLogin.getUserDesc());
            }
            if(mCallUserLogin.getProfilePhotoUrl()!=null){
                userProfileUrl = mCallUserLogin.getProfilePhotoUrl();
                Glide.with(context)
                        .load(mCallUserLogin.getProfilePhotoUrl())
                        .into(ivChangeProfilePhoto);
            }
        }

        tvEditProfileSkip.setOnClickListener(this);
        tvSaveProfileChanges.setOnClickListener(this);
        tvEditProfilePhoto.setOnClickListener(this);
        ivChangeProfilePhoto.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_edit_profile_skip :
                // Skipping saves nothing and goes straight to SplashLoginActivity.
                Intent intentFinishSettingUp = new Intent(context, SplashLoginActivity.class);
                startActivity(intentFinishSettingUp);
                ((DashBoardActivity)context).finish();
                break;

            // The photo and its label both open the same picker.
            case R.id.iv_change_profile_photo :
            case R.id.tv_edit_profile_photo :
                selectImageForProfile();
                break;

            case R.id.tv_save_profile_changes :
                // Both values are trimmed, so text made only of spaces counts as empty in
                // updateProfile.
                String profShortDesc = etChangeDescription.getText().toString().trim();
                String userName = etChangeName.getText().toString().trim();
                updateProfile(profShortDesc,userName);
                break;
        }
    }

    private void updateProfile(String profShortDesc, String userName) {
        // the upload needs a locally compressed image file
        if(profShortDesc.length()>0 && userName.length()>0 && userProfileUrl!=null && compressedImageFileName!=null) {
            // Each text field becomes its own form part beside the image part.
            RequestBody user_id_req = RequestBody.create(MultipartBody.FORM, mUserId);
            RequestBody profileImages = RequestBody.create(MediaType.parse("image/*"),compressedImageFileName);
            RequestBody userName_req = RequestBody.create(MultipartBody.FORM, userName);
            RequestBody short_desc = RequestBody.create(MultipartBody.FORM, profShortDesc);

            // The image is sent under the form field name "multipart_image", with the local file
            // name as its filename.
            MultipartBody.Part multipartImage_req = MultipartBody.Part.createFormData("multipart_image",compressedImageFileName.getName(),profileImages);

            // The call runs asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, which the toasts and startActivity need.
            apiInterface.updateProfile(user_id_req,multipartImage_req,userName_req,short_desc)
                    .enqueue(new Callback<CallVendorRegister>() {
                        @Override
                        public void onResponse(Call<CallVendorRegister> call, Response<CallVendorRegister> response) {
                            if(response.isSuccessful()){
                                if(response.body().isSuccess()){
                                    Toast.makeText(context, "profile update Successfully", Toast.LENGTH_SHORT).show();
                                    Intent finishSetup = new Intent(context,SplashLoginActivity.class);
                                    startActivity(finishSetup);
                                    ((DashBoardActivity)context).finish();
                                }else {
                                    Toast.makeText(context, "profile update UnSuccessFul", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                // A non-2xx reply is still parsed for its success flag, and a true
                                // flag is handled exactly like a successful reply. A body that is
                                // not such JSON counts as a failed call.
                                CallVendorRegister callVendorRegister = ApiClient.parseErrorBody(response, CallVendorRegister.class);
                                if (callVendorRegister == null) {
                                    // An error body that cannot be parsed goes through onFailure,
                                    // so it shows the same failure toast.
                                    onFailure(call, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                if(callVendorRegister.isSuccess()){
                                    Toast.makeText(context, "profile update Successfully", Toast.LENGTH_SHORT).show();
                                    Intent finishSetup = new Intent(context,SplashLoginActivity.class);
                                    startActivity(finishSetup);
                                    ((DashBoardActivity)context).finish();
                                }else {
                                    Toast.makeText(context, "profile update UnSuccessFul", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CallVendorRegister> call, Throwable t) {
                            Toast.makeText(context, "profile update UnSuccessFul", Toast.LENGTH_SHORT).show();
                        }
                    });
        }else {
            Toast.makeText(context, "select Image, Short Bio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code MEDIA_GET_INTENT_CODE is what onActivityResult matches on.
     */
    private void selectImageForProfile() {
        Intent intentImageSelect = new Intent(Intent.ACTION_PICK);
        intentImageSelect.setType("image/*");
        // Results return through onActivityResult, which ignores other request codes.
        startActivityForResult(intentImageSelect, Const.MEDIA_GET_INTENT_CODE);
    }


    /**
     * createTempFile adds a generated part between the prefix and ".jpg" and creates the file at
     * once. It throws IOException if mImageFolder is missing or not writable.
     */
    private File createImageFileName() throws IOException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmSS");
        String timeStamp =  simpleDateFormat.format(new Date());
        File imageFile = File.createTempFile("IMG_123_",".jpg",mImageFolder);
        return imageFile;
    }

    /**
     * Uses the same storage layout as the song folder, with a separate subfolder for profile
     * photos.
     */
    private void createImageFolder() {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            File movieFile = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mImageFolder = new File(movieFile,"Zaldevik/"+".Zaldevik_Profile_photo");
            if(!mImageFolder.exists()){
                mImageFolder.mkdirs();
            }
        }else{
            File movieFile = Environment.getExternalStorageDirectory();
            mImageFolder = new File(movieFile,"Zaldevik/"+".Zaldevik_Profile_photo");
            if(!mImageFolder.exists()){
                mImageFolder.mkdirs();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==Const.MEDIA_GET_INTENT_CODE){
            if(resultCode==Activity.RESULT_OK && data!=null){
                try {
                    Uri selectedImageUri = data.getData();
                    // A picked item without a resolvable file path is rejected before any file is
                    // created.
                    String selectedImagePath = getPath(selectedImageUri);
                    if (selectedImagePath == null) {
                        Toast.makeText(context, "Select Photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The folder must exist before createImageFileName, which relies on
                    // mImageFolder being set.
                    createImageFolder();
                    compressedImageFileName = createImageFileName();

                    // -y lets FFmpeg overwrite the empty file that createTempFile just made.
                    // scale=-1:720 sets the height to 720 and derives the width from the aspect
                    // ratio, so a 3000x4000 photo becomes 540x720.
                    String compressImageComplexCommand = "-y~-i~"+selectedImagePath+
                            "~-q:v~100~-vf~scale=-1:720~"+compressedImageFileName.getAbsolutePath();
                    String[] compressImageSeperatedCommand = compressImageComplexCommand.split("~");

                    // This fragment is the callback target, so success or failure is reported
                    // through callNotifyImageCompressed or callNotifyImageCompressFailed.
                    FFmpegCompressImage  fFmpegCompressImage = new FFmpegCompressImage(context,this);
                    fFmpegCompressImage.loadFFmpegLibrary();
                    fFmpegCompressImage.compressImage(compressImageSeperatedCommand);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(context, "Select Photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resolves a content Uri to a file path via the MediaStore DATA column. Returns null when the
     * query yields no cursor, no row or no value.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        ContentResolver cr = context.getContentResolver();
        // The query runs through the application context that FacebookSdk provides.
        Cursor cursor = FacebookSdk.getApplicationContext().getContentResolver().query(uri,projection,null,null,null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
            // return the DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Callback from FFmpegCompressImage once compression succeeds. Pointing userProfileUrl at the
     * local file satisfies updateProfile's check even when the user had no server photo.
     */
    @Override
    public void callNotifyImageCompressed() {
        Toast.makeText(context, "if photo not select try another photo from another folder", Toast.LENGTH_LONG).show();
        // Shows the compressed local file as the new photo before it is uploaded.
        ivChangeProfilePhoto.setImageURI(Uri.parse(compressedImageFileName.getAbsolutePath()));
        userProfileUrl = compressedImageFileName.getAbsolutePath();
    }

    @Override
    public void callNotifyImageCompressFailed() {
        // The failed output is not uploaded; saving asks for a photo again.
        compressedImageFileName = null;
    }
}
