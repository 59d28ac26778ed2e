/*
 * Declares the server's HTTP endpoints for Retrofit: each method maps to one relative path,
 * resolved against the base URL that ApiClient.getApiClient() configures, and its annotations
 * decide how the arguments are encoded. Methods marked FormUrlEncoded send their Field arguments
 * as key=value pairs in the body, and a boolean such as isNewUser goes out as "true" or "false".
 * Multipart methods send each argument as its own body section: named Parts wrap RequestBody
 * values, while MultipartBody.Part arguments carry their own name and file name. The Gson
 * converter parses each reply into the Call's type parameter, so several endpoints share one
 * response class.
 */
package com.zaldevik.appzakas.retrofitFunctanalities;

import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackCommentsGet;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackOneUserAllThing;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackSongList;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackUserLogin;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackVideoGet;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackVideoUpload;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallLikesAndComment;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallShareOrDownload;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVendorRegister;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVersionCheck;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Every method returns an unstarted Call; nothing is sent until the caller runs execute() or
 * enqueue(). A Call object runs at most once, so a retry needs clone().
 */
public interface ApiInterface {


    /**
     * Login sends three form fields. The user key here is spelled userid, while later endpoints
     * use user_id, and the server matches keys exactly. Retrofit leaves a null argument out of the
     * body rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<CallBackUserLogin> userLogin(
            @Field("userid") String user_id,
            @Field("username") String username,
            @Field("vendor_id") String vendor_id
    );


    //To create vendor
    @FormUrlEncoded
    @POST("vendor/register")
    Call<CallVendorRegister> vendorRegisteration(
            @Field("vendor_id") String vendor_id
    );


    //To update user active time
    @FormUrlEncoded
    @POST("user_date/update")
    Call<CallLikesAndComment> updateActiveDate(
            @Field("user_id") String user_id
    );

    //To update vendor active date
    @FormUrlEncoded
    @POST("vendor_date/active")
    Call<CallLikesAndComment> updateVendorActiveDate(
            @Field("vendor_id") String vendor_id
    );

    //To get All version no
    @GET("version/check")
    Call<CallVersionCheck> getVersion();


    //To get All song list

    @POST("song_listing/gets")
    Call<CallBackSongList> getAllSong();

    /**
     * Search sends the query text under song_short_name and parses into the same CallBackSongList
     * type as getAllSong, so one list handler can serve both. getAllSong itself is a POST with no
     * parameters, so Retrofit sends it with an empty body.
     */
    @FormUrlEncoded
    @POST("songs/search")
    Call<CallBackSongList> getSearchedSong(
            @Field("song_short_name") String query
    );


    //To get one user all things
    @FormUrlEncoded
    @POST("user_video/gets")
    Call<CallBackOneUserAllThing> getOneUserAllThing(
            @Field("user_id") String user_id
    );





    //For video Uploading
    @Multipart
    @POST("video_upload/posts")
    Call<CallBackVideoUpload> videoUploading(
            @Part("user_id") RequestBody user_id,
            @Part("audio_id") RequestBody audio_id,
            @Part("short_desc_video") RequestBody short_desc_video,
            @Part MultipartBody.Part video_file,
            @Part MultipartBody.Part video_big_thumbnail,
            @Part MultipartBody.Part video_short_thumbnail
    );


    //To like video
    @FormUrlEncoded
    @POST("likes/video")
    Call<CallLikesAndComment> likeVideo(
            @Field("user_id") String user_id,
            @Field("video_id") String video_id
    );

    //To comment video
    @FormUrlEncoded
    @POST("comment/video")
    Call<CallLikesAndComment> commentVideo(
            @Field("user_id") String user_id,
            @Field("video_id") String video_id,
            @Field("comment_message") String comment_message
    );
    //Get All video
    @FormUrlEncoded
    @POST("video_likes/gets")
    Call<CallBackVideoGet> videoGetting(
            @Field("user_id") String user_id,
            @Field("boolean") boolean isNewUser
    );
    //Get All comment
    @FormUrlEncoded
    @POST("comment_listing/gets")
    Call<CallBackCommentsGet> getCommentList(
            @Field("video_id") String video_id
    );
    //To update share count
    @FormUrlEncoded
    @POST("share/video")
    Call<CallShareOrDownload> updateShareCount(
            @Field("video_id") String video_id
    );
    /**
     * Only the video id is sent, so the request carries no count of its own; updateShareCount and
     * deleteVideo parse into the same CallShareOrDownload type.
     */
    @FormUrlEncoded
    @POST("download/video")
    Call<CallShareOrDownload> updateDownloadCount(
            @Field("video_id") String video_id
    );

    //userProfile updating
    @Multipart
    @POST("user_profile/update")
    Call<CallVendorRegister> updateProfile(
            @Part("user_id") RequestBody userid,
            @Part MultipartBody.Part image,
            @Part("user_name") RequestBody user_name,
            @Part("user_desc") RequestBody user_desc
    );
    //video delete
    @FormUrlEncoded
    @POST("video_delete/data")
    Call<CallShareOrDownload> deleteVideo(
            @Field("user_id") String userid,
            @Field("video_id") String video_id
    );



}
