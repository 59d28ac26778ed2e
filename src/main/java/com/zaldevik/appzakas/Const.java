/*
 * Holds app-wide string, int and array constants that other classes read by name. Of the classes
 * shown, EditProfileActivity reads PARSE_USER_OBJ as the Intent extra key for the user object,
 * MEDIA_GET_INTENT_CODE as the request code of its gallery pick, and ZALDEVIK_MAIN_FOLDER as the
 * top of the profile photo folder path. The remaining values are plain strings and ints whose
 * meaning comes only from the code that reads them.
 */
package com.zaldevik.appzakas;

public class Const {

    public static final String TERM_CONDTION_URI="http://app-site.example/privacy_policy.html";

    public static final String VENODR_REGISTER_SUCCESS_MESSAGE = "successfully";
    public static final String VENODR_REGISTER_ALREADY_MESSAGE = "vendor is already exists...";

    public static final String VENDOR_COMMENT_NAME="Not User";

    public static final String USER_LOGIN_PREF_FILE_NAME="Login_Pref";
    public static final String USER_LOGIN_STATUS="login_status";
    public static final String LOGIN_SUCCESSFULL_MESSAGE="user created successfully";
    public static final String USER_LOGIN_ALREADY_MESSAGE="successfully";

    public static final String VENDOR_USER_ACTIVE_DATE="vendor user active date";
    public static final String VENDOR_USER_ACTIVE_DATE_FILE_NAME="vendor user active file";
    public static final String USERNAME_DEFAULT_SIGN="@_";
    public static final String USER_ID="user_id";
    /** The FileProvider authority in the manifest, under which shared videos are offered. */
    public static final String FILE_PROVIDER_AUTHORITY="com.zaldevik.appzakas.fileprovider";

    public static final String FINAL_VIDEO_PATH_FOR_POSTING="final video path for posting";
    public static final String FINAL_VIDEO_BIG_THUMBNAIL_PATH_FOR_POSTING="final video big thumbnail path for posting";
    public static final String FINAL_VIDEO_SHORT_THUMBNAIL_PATH_FOR_POSTING="final video short thumbnail path for posting";
    public static final String FINAL_VIDEO_AUDIO_ID="final video audio id";
    public static final String CUTTED_AUDIO_PATH="cutted Audio Path";
    public static final String PARSE_USER_OBJ ="user_obj";
    public static final String PARSE_UPLOADED_VIDEO="uploaded video obj";

    public static final String ONE_USER_ALL_VIDEO_SEND_ACTI_KEY ="oneUserAllVideoSend";
    public static final String ONE_USER_ALL_VIDEO_SEND_PLAY_POSI_KEY ="oneUserAllVideoSendPlayPosi";

    /**
     * Top folder name under storage; createImageFolderName builds Zaldevik/.Zaldevik_Profile_photo
     * from it.
     */
    public static final String ZALDEVIK_MAIN_FOLDER="Zaldevik";

    /**
     * These request codes are 100, 101, 102, 104 and 105, all different, so a result handler can
     * tell them apart; EditProfileActivity.onActivityResult acts only on 100. A new code must not
     * reuse any of these values.
     */
    public static final int MEDIA_GET_INTENT_CODE=100;
    public static final int RC_GOOGLE_SIGN_IN=101;
    public static final int MEDIA_GET_INTENT_SONG_SELECT=102;
    public final static int FILE_READ_WRITE_PERMISION=104;
    public final static int CAMERA_READ_PERMISION=105;

    public static final String V_DOWN_L_TYPE="Download";
    public static final String V_SHARE_D_TYPE="Share";

    /**
     * Eleven drawables whose names follow VIDEO_EFFECT_LIST entry for entry, so index 1 is
     * black_and_white here and "B&W" there. Adding an effect to one array without the other makes
     * the indexes disagree.
     */
    public static final int[] VIDEO_EFFECT_POSTER=new int[] {R.drawable.normal ,R.drawable.black_and_white,R.drawable.colourfull,
            R.drawable.bluish,R.drawable.redish,R.drawable.sharp_and_contrast,R.drawable.dullness,R.drawable.only_brightness,
            R.drawable.sharp_blur,R.drawable.sharp_clear,R.drawable.fade};

    public static final String[] VIDEO_EFFECT_LIST = new String[]{ "Normal" ,"B&W","Colourfull","Bluish","Redish","Sharp",
            "Dullness","Bright","Blur","Sharp-Clear","Fade"};

    /**
     * Holds ten names, one fewer than VIDEO_EFFECT_LIST, with "Fade" first and no "Normal". Valid
     * indexes here run from 0 to 9.
     */
    public static final String[] VIDEO_EFFECT_POSTER_LIST = new String[]{ "Fade" ,"B&W","Colourfull",
            "Bluish","Redish","Sharp", "Dullness","Bright","Blur","Sharp-Clear"};

    public static final String PERMISSION_FILE_PREF="Permission_file_pref";
    public static final String PERMISSION_FILE_PREF_STATUS_KEY="permission_file_status_key";

    public static final String PERMISSION_CAMERA_PREF="Permission_camera_pref";
    public static final String PERMISSION_CAMERA_PREF_STATUS_KEY="permission_camera_status_key";

    public static final String VENDOR_ID="vendor_id";

    public static final String VENDOR_LOGIN_STATUS="vendor_status";
    public static final String VENDOR_LOGIN_PREF_FILE_NAME="vendor_Pref";

    public static final String APP_URL_PREF_FILE_NAME="app_url_path_file";
    public static final String APP_URL_VALUE="app_url_value";


}
