/*
 * Lets the user edit their name, short bio and profile photo, then uploads the result. onCreate
 * fills the fields from the user object in the launching Intent. Tapping the photo or its label
 * opens the gallery, and onActivityResult turns the chosen image into a file path. It then creates
 * an empty temp jpg in a profile photo folder and hands an ffmpeg command to FFmpegCompressImage,
 * which reports back through callNotifyImageCompressed or callNotifyImageCompressFailed. Save
 * sends a multipart request through Retrofit and closes the screen on success.
 * compressedImageFileName and userProfileUrl carry state from the pick and compression steps to
 * the save.
 */
package com.zaldevik.appzakas;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zaldevik.appzakas.ffmpeg.FFmpegCompressImage;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserInfo;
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

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, FFmpegCompressImage.InterfaceImageCompress {

    Context context;
    ApiInterface apiInterface;
    ImageView ivChangeProfilePhoto;
    TextView tvEditProfilePhoto,tvCancelProfileChanges,tvSaveProfileChanges;
    EditText etChangeName,etChangeDescription;
    /**
     * userProfileUrl is non-null once the user already had a photo URL or a compression has
     * finished; updateProfile refuses to save while it is null.
     */
    CallUserInfo mUserObj;String userProfileUrl=null;

    File mImageFolder;
    /**
     * Points at the temp output file from the moment compression starts and goes back to null on
     * failure; null means the upload carries no image part.
     */
    File compressedImageFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        context=this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The launching Intent must carry this extra, because the lines below call methods on
        // mUserObj without a null check.
        mUserObj=getIntent().getParcelableExtra(Const.PARSE_USER_OBJ);

        ivChangeProfilePhoto=findViewById(R.id.iv_change_profile_photo);
        tvEditProfilePhoto=findViewById(R.id.tv_edit_profile_photo);
        etChangeDescription=findViewById(R.id.et_change_description);
        etChangeName=findViewById(R.id.et_change_name);
        tvCancelProfileChanges=findViewById(R.id.tv_cancel_profile_changes);
        tvSaveProfileChanges=findViewById(R.id.tv_save_profile_changes);

        tvSaveProfileChanges.setOnClickListener(this);
        tvCancelProfileChanges.setOnClickListener(this);
        ivChangeProfilePhoto.setOnClickListener(this);
        tvEditProfilePhoto.setOnClickListener(this);

        // Seeding userProfileUrl from the existing photo lets a user save a new name or bio
        // without picking a new photo.
        if(mUserObj.getProfilePhotoUrl()!=null){
            userProfileUrl=mUserObj.getProfilePhotoUrl();
            Glide.with(context).load(mUserObj.getProfilePhotoUrl()).into(ivChangeProfilePhoto);
        }

        if(mUserObj.getUserDesc()!=null){
            etChangeDescription.setText(mUserObj.getUserDesc());
        }

        if(mUserObj.getUserName()!=null){
            etChangeName.setText(mUserObj.getUserName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_profile_changes:
                finish();
                break;

            case R.id.iv_change_profile_photo:
            case R.id.tv_edit_profile_photo:
                // The pick result comes back to onActivityResult under request code 100.
                Intent intentOpenGellery=new Intent(Intent.ACTION_PICK);
                intentOpenGellery.setType("image/*");
                startActivityForResult(intentOpenGellery,Const.MEDIA_GET_INTENT_CODE);
               break;

            case R.id.tv_save_profile_changes:
                     // Both values are trimmed, so a name or bio made only of spaces counts as
                     // empty and is refused.
                     updateProfile(etChangeDescription.getText().toString().trim(),etChangeName.getText().toString().trim());
                break;
        }
    }


    /**
     * Checks the inputs and builds the multipart parts, then enqueues the request. Retrofit
     * delivers the outcome on the Android main thread, which is why the callbacks can show toasts
     * and finish directly.
     */
    private void updateProfile(final String shortBio, final String userName) {

        // For example, the name "Ann" with a bio of "   " trims to a bio of length 0, so only the
        // toast shows and no request is made.
        if(shortBio.length()<=0 || userName.length()<=0 || userProfileUrl==null){
            Toast.makeText(context,"select Image, Short Bio",Toast.LENGTH_SHORT).show();
            return;
        }

        // The Retrofit service is built on the first save and reused for later saves.
        if(apiInterface==null) {
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }

        // Id, name and bio go as plain form fields; a newly picked image goes as a file part under
        // the field name "multipart_image".
        RequestBody userId = RequestBody.create(MultipartBody.FORM,mUserObj.getUserId());
            // If compression failed, compressedImageFileName is null, but an old photo URL still
            // passes the check above; the save then sends the id, name and bio with no image part.
            RequestBody imageRequestBody = compressedImageFileName==null ? null : RequestBody.create(MediaType.parse("image/*"),compressedImageFileName);
            RequestBody changedUserName = RequestBody.create(MultipartBody.FORM,userName);
            RequestBody changedshortBio = RequestBody.create(MultipartBody.FORM,shortBio);

            MultipartBody.Part imageFileBody =compressedImageFileName==null ? null : MultipartBody.Part.createFormData("multipart_image", compressedImageFileName.getName(), imageRequestBody);

         Call<CallVendorRegister> updateProfileCall=apiInterface.updateProfile(userId,imageFileBody,changedUserName,changedshortBio);
         updateProfileCall.enqueue(new Callback<CallVendorRegister>() {
            @Override
            public void onResponse(Call<CallVendorRegister> call, Response<CallVendorRegister> response) {
                // On a 2xx reply, the success flag in the body decides between closing the screen
                // and staying with a failure toast.
                if(response.isSuccessful()){
                    if(response.body().isSuccess()){
                        Toast.makeText(context,"Press back to refresh",Toast.LENGTH_LONG).show();
                        finish();

                    }else{
                        Toast.makeText(context,"profile update Failed",Toast.LENGTH_SHORT).show();
                    }
                }else {

                    // A body that is not JSON, or is empty, is a failed call.
                    CallVendorRegister mUserprofileModel = ApiClient.parseErrorBody(response, CallVendorRegister.class);
                    // An unreadable error body goes to onFailure with the HTTP code, so the user
                    // sees the same failure toast as for a network error.
                    if(mUserprofileModel==null){
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // A non-2xx reply whose body still reports success is treated the same as a
                    // 2xx success.
                    if(mUserprofileModel.isSuccess()) {
                        Toast.makeText(context, "Press back to refresh",Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(context,"profile update Failed",Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<CallVendorRegister> call, Throwable t) {
                // the user is told and can save again
                Toast.makeText(context,"profile update Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are passed to super and nothing else.
        if(requestCode==Const.MEDIA_GET_INTENT_CODE){
            if(resultCode==RESULT_OK && data!=null) {

                try {
                    String path=getPath(data.getData());
                    Toast.makeText(context,""+path,Toast.LENGTH_SHORT).show();
                    // No file path for the photo: nothing to compress.
                    if(path==null){
                        Toast.makeText(context,"Select Photo",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The folder has to exist before createTempFile puts the output file into it.
                    createImageFolderName();

                    // createTempFile leaves an empty file, and ffmpeg's -y flag lets the command
                    // overwrite it without prompting.
                    compressedImageFileName=createImageFileName();
                    //******** compress image *******//

                    String ffmmpegImageCompresstionCommand="-y~-i~"+path+"~-q:v~100~-vf~scale=-1:720~"+compressedImageFileName.getAbsolutePath();
                     // The arguments are joined with "~" and split on it, so paths with spaces
                     // stay whole but a path containing "~" would break into extra arguments.
                     // scale=-1:720 sets the height to 720 and keeps the aspect ratio, so a
                     // 1080x1920 photo becomes 405x720.
                     String cmd[]=ffmmpegImageCompresstionCommand.split("~");
                    FFmpegCompressImage ffmpegCompressImage =new FFmpegCompressImage(context);
                    // The library is loaded before compressImage runs the command.
                    ffmpegCompressImage.loadFFmpegLibrary();
                    ffmpegCompressImage.compressImage(cmd);

                } catch (IOException e) {
                    // Reached when the temp file cannot be created; the stack trace is only
                    // printed and compressedImageFileName keeps its earlier value.
                    e.printStackTrace();
                }

            }else{
                // Covers a cancelled pick and a result that has no data.
                Toast.makeText(context,"Select Photo",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the first row's DATA column. Returns null when the query returns no cursor, no row or
     * no DATA column.
     */
    public String getPath(Uri uri) {

        // look up the file path in the media store
        String[] projection = { MediaStore.Images.Media.DATA };
        context.getContentResolver();

        // Querying only the DATA column keeps the cursor to the single value this method needs.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri,projection,null,null,null);

        if( cursor != null ){
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the column is absent, and moveToFirst is false on an
            // empty result; either case gives null.
            String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            // The cursor is closed before returning on both the found and the not-found paths.
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * createTempFile inserts generated digits between "IMG_123_" and ".jpg", so every call makes a
     * new file. If mImageFolder were still null, Java would use the system temp directory instead.
     */
    private File createImageFileName() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String imgId="IMG_123_";
        return File.createTempFile(imgId,".jpg",mImageFolder);

    }


    private void createImageFolderName() {
        // From Q on, the folder goes under the app-specific external Movies directory; below Q it
        // goes under the external storage root. The result of mkdirs is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File movieDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mImageFolder = new File(movieDir,Const.ZALDEVIK_MAIN_FOLDER+"/"+".Zaldevik_Profile_photo");
            if(!mImageFolder.exists()){
                mImageFolder.mkdirs();
            }
        }else {
            File movieDir = Environment.getExternalStorageDirectory();
            mImageFolder = new File(movieDir, Const.ZALDEVIK_MAIN_FOLDER+"/"+".Zaldevik_Profile_photo");
            if(!mImageFolder.exists()){
                mImageFolder.mkdirs();
            }
        }

        // Below Q the folder is the same one as in the branch above. From Q on the app-specific
        // folder stays, because the external storage root is not writable there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File movieDir = Environment.getExternalStorageDirectory();
            mImageFolder = new File(movieDir, Const.ZALDEVIK_MAIN_FOLDER+"/"+".Zaldevik_Profile_photo");
            if(!mImageFolder.exists()){
                mImageFolder.mkdirs();
            }
        }

    }

    @Override
    public void callNotifyImageCompressed() {
        // Shows the compressed file from disk rather than the original gallery image.
        ivChangeProfilePhoto.setImageURI(Uri.fromFile(compressedImageFileName));
        Toast.makeText(context,"if photo not select try another photo from another folder",Toast.LENGTH_LONG).show();

        // This local path only satisfies the null check in updateProfile; the bytes that get
        // uploaded come from compressedImageFileName.
        userProfileUrl=compressedImageFileName.getAbsolutePath();
    }

    @Override
    public void callNotifyImageCompressFailed() {
        // The failed output is not uploaded.
        compressedImageFileName=null;
    }
}
