/*
 * Uploads a recorded video to the server with a description. onCreate reads the video path, two
 * thumbnail paths, an audio id and the user id from the starting Intent and shows the big
 * thumbnail with Glide. Tapping post hides the button, slides in a spinning posting overlay and
 * calls postVideo, which sends the fields and three files as one multipart Retrofit request. A
 * true status in either a 2xx body or a parsed error body opens the dashboard with the returned
 * video object and closes the earlier screens. Any other outcome shows a toast and restores the
 * post button through showPostAgain.
 */
package com.zaldevik.appzakas;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackVideoUpload;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPostActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView ivToolbarBack;
    TextView tvToolbarTitle;
    EditText etVideoDesc;
    ImageView ivVideoBigThumbnail;
    TextView tvVideoPost;
    /**
     * Turns the icon one full turn about its centre every 900 ms, repeating until cancel is called
     * on success or in showPostAgain.
     */
    RotateAnimation rotate;
    View blackTempView;

    /**
     * Paths come from Intent extras; the three File fields below are built from them in onCreate.
     */
    String videoPath;
    String videoShortThumbPath;
    String videoBigThumbPath;
    File videoFile;
    File videoShortThumbFile;
    File videoBigThumbFile;
    LinearLayout linePostingVideo;
    ImageView ivPostingVideo;


    String mUserId;
    String audioId;

    Context context;

    ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_post);

        context = VideoPostActivity.this;

        // Keeps the display on while this window is visible, so the screen does not turn off
        // during a long upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();

        // setStatusBarColor uses the getColor overload that takes a Theme, which exists only from
        // API 23; this check guards that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor();
        }

        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(900);
        rotate.setRepeatCount(Animation.INFINITE);

        videoBigThumbPath = intent.getStringExtra("final video big thumbnail path for posting");
        videoPath = intent.getStringExtra("final video path for posting");
        videoShortThumbPath = intent.getStringExtra("final video short thumbnail path for posting");
        audioId = intent.getStringExtra("final video audio id");
        mUserId = intent.getStringExtra("user_id");

        linePostingVideo = findViewById(R.id.line_posting_video);
        ivPostingVideo = findViewById(R.id.iv_posting_video);
        blackTempView = findViewById(R.id.black_temp_view);

        // The three Files are built together, from the video path and both thumbnail paths, and
        // postVideo uses all three.
        if (videoPath != null) {

            videoFile = new File(videoPath);
            videoBigThumbFile = new File(videoBigThumbPath);
            videoShortThumbFile = new File(videoShortThumbPath);
        }

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText("Post Video");

        ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        etVideoDesc = findViewById(R.id.et_video_desc);
        tvVideoPost = findViewById(R.id.tv_video_post);
        ivVideoBigThumbnail = findViewById(R.id.iv_video_big_thumbnail);

        tvVideoPost.setOnClickListener(this);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round);

        // Glide loads the big thumbnail from its file path, centre-cropped. The launcher icon
        // shows while it loads and if the load fails.
        Glide.with(this).load(videoBigThumbPath).apply(options).into(ivVideoBigThumbnail);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_video_post) {

            String description = etVideoDesc.getText().toString().trim();
            // The button is hidden at once, so a second upload cannot be started while this
            // request runs; showPostAgain brings it back.
            tvVideoPost.setVisibility(View.INVISIBLE);
            ivPostingVideo.startAnimation(rotate);

            getSharedPreferences("Login_Pref", Context.MODE_PRIVATE);

            // The same slide-in animation runs on the posting overlay and on the dark backdrop,
            // and both are then made visible.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.processing_video_shutter_comming_anim);
            linePostingVideo.startAnimation(anim);
            blackTempView.startAnimation(anim);
            blackTempView.setVisibility(View.VISIBLE);
            linePostingVideo.setVisibility(View.VISIBLE);

            // Whitespace-only text trims to an empty string, so both branches send the trimmed
            // text.
            if (description.length() > 0) {

                postVideo(description);

            } else {

                postVideo("");
            }
        }

    }

    /**
     * Builds one multipart request. User id, audio id and description are sent as simple parts.
     * The video and both thumbnails are sent as file parts named multipart_video,
     * multipart_video_short_thumbnail and multipart_video_big_thumbnail, each with its local file
     * name. OkHttp reads the files from disk when the request body is written, so they must still
     * exist at that point.
     */
    private void postVideo(final  String description) {

        if (apiInterface == null) {

            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        }

        RequestBody user_id = RequestBody.create(MultipartBody.FORM, mUserId);
        RequestBody audio_id = RequestBody.create(MultipartBody.FORM, audioId);
        RequestBody video_description = RequestBody.create(MultipartBody.FORM, description);

        RequestBody video_file = RequestBody.create(MediaType.parse("video/*"), videoFile);
        RequestBody video_short_thumbnail_file = RequestBody.create(MediaType.parse("image/*"), videoShortThumbFile);
        RequestBody video_big_thumbnail_file = RequestBody.create(MediaType.parse("image/*"), videoBigThumbFile);

        MultipartBody.Part video_file_body = MultipartBody.Part.createFormData("multipart_video", videoFile.getName(), video_file);
        MultipartBody.Part video_short_thumbnail_file_body = MultipartBody.Part.createFormData("multipart_video_short_thumbnail", videoShortThumbFile.getName(), video_short_thumbnail_file);
        MultipartBody.Part video_big_thumbnail_file_body = MultipartBody.Part.createFormData("multipart_video_big_thumbnail", videoBigThumbFile.getName(), video_big_thumbnail_file);

        Call<CallBackVideoUpload> uploadCall = apiInterface.videoUploading(user_id, audio_id, video_description, video_file_body, video_short_thumbnail_file_body, video_big_thumbnail_file_body);

        uploadCall.enqueue(new Callback<CallBackVideoUpload>() {
            @Override
            public void onResponse(Call<CallBackVideoUpload> call, Response<CallBackVideoUpload> response) {

                if (response.isSuccessful()) {

                    CallBackVideoUpload mCallBackVideoUpload = response.body();

                    // A true status carries the uploaded video object, which is handed to the
                    // dashboard as an extra.
                    if (mCallBackVideoUpload.isStatus() == true) {

                        CallVideoGetUpload mCallVideoGetUpload = mCallBackVideoUpload.getVideo();

                        tvVideoPost.setText("uploaded");

                        rotate.cancel();
                        linePostingVideo.setVisibility(View.INVISIBLE);

                        Intent i = new Intent(context, DashBoardActivity.class);
                        i.putExtra("uploaded video obj", mCallVideoGetUpload);
                        startActivity(i);
                        // finishAffinity closes this activity and those below it in the task with
                        // the same affinity. Back from the dashboard therefore does not lead into
                        // the earlier posting screens.
                        VideoPostActivity.this.finishAffinity();

                        Toast.makeText(VideoPostActivity.this, "video uploaded successfully", Toast.LENGTH_SHORT).show();

                    } else {

                        // The server's message is shown, and the post button comes back.
                        Toast.makeText(VideoPostActivity.this, "" + mCallBackVideoUpload.getMessage(), Toast.LENGTH_SHORT).show();
                        showPostAgain();
                    }
                } else {

                    // A non-2xx reply is parsed as the same response shape. A true status there
                    // counts as a successful upload. A body that is not JSON, or is empty, is a
                    // failed call.
                    CallBackVideoUpload mCallBackVideoUpload = ApiClient.parseErrorBody(response, CallBackVideoUpload.class);
                    if (mCallBackVideoUpload == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                     if (mCallBackVideoUpload.isStatus() == true) {

                        CallVideoGetUpload mCallVideoGetUpload = mCallBackVideoUpload.getVideo();

                        tvVideoPost.setText("uploaded");

                        rotate.cancel();
                        linePostingVideo.setVisibility(View.INVISIBLE);

                        Intent i = new Intent(context, DashBoardActivity.class);
                        i.putExtra("uploaded video obj", mCallVideoGetUpload);
                        startActivity(i);
                        VideoPostActivity.this.finishAffinity();

                        Toast.makeText(VideoPostActivity.this, "video uploaded successfully", Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(VideoPostActivity.this, "" + mCallBackVideoUpload.getMessage(), Toast.LENGTH_SHORT).show();
                        showPostAgain();
                    }

                }
            }

            @Override
            public void onFailure(Call<CallBackVideoUpload> call, Throwable t) {

                // The user is told and can post again.
                Toast.makeText(VideoPostActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                showPostAgain();
            }
        });
    }

    /** Takes the posting overlay down and shows the post button again after a failed upload. */
    private void showPostAgain() {
        rotate.cancel();
        linePostingVideo.setVisibility(View.INVISIBLE);
        blackTempView.setVisibility(View.INVISIBLE);
        tvVideoPost.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the translucent-status flag so the colour set below can take effect, then paints the
     * status bar black.
     */
    private void setStatusBarColor() {

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.setStatusBarColor(getResources().getColor(android.R.color.black, null));
        }
    }
}
