/*
 * Runs the login screen, where the user signs in with Facebook or Google and the provider's user
 * id and display name are sent to the backend login call together with a stored vendor id.
 * onCreateView finds the views, starts the card animations, wires clicks and builds the Google
 * client and the API interface. A card click either clicks the Facebook LoginButton in code or
 * launches the Google sign-in intent. Both results come back through onActivityResult and end in
 * callUserLogin. If the backend reports status true, the fragment saves the login state, clears
 * the vendor entry, and then either restarts at SplashLoginActivity or shows
 * UserAdditionalInfoSelectFragment.
 */
package com.zaldevik.appzakas.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zaldevik.appzakas.Const;
import com.zaldevik.appzakas.DashBoardActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.SplashLoginActivity;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackUserLogin;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserLogin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView and used for every findViewById lookup.
     */
    View mView;
    /**
     * The hosting activity, captured in onCreateView; every later step that needs a Context or
     * casts to DashBoardActivity relies on onCreateView having run first.
     */
    Context context;
    CardView cvFacebookLogin,cvGoogleLogin;
    /**
     * Built in onCreateView with email scope; only used to create the sign-in intent.
     */
    GoogleSignInClient mGoogleSignInClient;

    //Animation...................................
    Animation facebookCommingAnimation,googleCommingAnimation;
    TextView tvTermAndCondi;

    //interface variable................................
    ApiInterface apiInterface;

    /**
     * Facebook SDK button from the layout, clicked in code by facebookSignInCallback so that the
     * Facebook card starts the SDK login.
     */
    LoginButton loginButton;
    /**
     * Request code read from loginButton after each Facebook click; onActivityResult compares
     * against it to pass the result to callbackManager, and it stays 0 until the first Facebook
     * attempt.
     */
    int RC_FACEBOOK_SIGN_IN;
    /**
     * Recreated on every Facebook click, so only the most recent attempt's manager receives
     * results.
     */
    CallbackManager callbackManager;
    ConstraintLayout conLoginFragment;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView=inflater.inflate(R.layout.fragment_login, container, false);
        context=getActivity();

        cvFacebookLogin=mView.findViewById(R.id.cv_facebook_login);
        cvGoogleLogin=mView.findViewById(R.id.cv_google_login);

        loginButton=mView.findViewById(R.id.login_button);

        tvTermAndCondi=mView.findViewById(R.id.tv_term_and_condi);
        conLoginFragment=mView.findViewById(R.id.con_login_frag);

        // Has to run after the card lookups above, because it sets animations on those views.
        facebookGoogleComingAnim();

        cvFacebookLogin.setOnClickListener(this);
        cvGoogleLogin.setOnClickListener(this);
        // The method references reach the same onClick as passing this, so all four views share
        // one dispatcher.
        tvTermAndCondi.setOnClickListener(this::onClick);
        conLoginFragment.setOnClickListener(this::onClick);

        // DEFAULT_SIGN_IN supplies the account id and display name that
        // handleCallbackGoogleSignInResult reads; requestEmail adds the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        // The API interface is created once per fragment instance and kept if the view is
        // recreated.
        if (apiInterface==null) {
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }

        return mView;
    }

    private void facebookGoogleComingAnim() {

        // Animations are loaded once per instance and reused each time the view is rebuilt.
        if (facebookCommingAnimation==null){
            facebookCommingAnimation=AnimationUtils.loadAnimation(context,R.anim.login_facebook_comming);
        }
        if (googleCommingAnimation==null){
               googleCommingAnimation=AnimationUtils.loadAnimation(context,R.anim.login_google_comming);
        }

        // Animations are attached before the cards are set visible, so each card shows up running
        // its entry animation.
        cvFacebookLogin.setAnimation(facebookCommingAnimation);
        cvGoogleLogin.setAnimation(googleCommingAnimation);

        cvGoogleLogin.setVisibility(View.VISIBLE);
        cvFacebookLogin.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        // Routes each click by view id to the Facebook flow, the Google flow or the policy page.
        switch (v.getId()){

            case R.id.cv_facebook_login:

                facebookSignInCallback();
                break;

            case R.id.cv_google_login:

                googleSignCallback();
                break;

            case R.id.tv_term_and_condi:
                redirectToTermAndCondition();
                break;

            case R.id.con_login_frag:


                break;

        }
    }


    private void redirectToTermAndCondition() {

        // ACTION_VIEW with a web URI opens the policy page in whatever app handles web links.
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/privacy_policy.html"));
        startActivity(intent);
    }


    private void googleSignCallback() {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Started from the fragment so the result reaches this fragment's onActivityResult under
        // Const.RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent,Const.RC_GOOGLE_SIGN_IN);
    }

    private void facebookSignInCallback() {

        callbackManager=CallbackManager.Factory.create();
        // setFragment makes the SDK start login from this fragment, so the result is delivered to
        // this fragment's onActivityResult.
        loginButton.setFragment(this);
        loginButton.performClick();
        RC_FACEBOOK_SIGN_IN=loginButton.getRequestCode();
        // The callback is registered on the LoginManager singleton against the fresh
        // callbackManager; it runs once callbackManager receives the activity result.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Requests the signed-in user's own profile with the new access token; the
                // callback gets a JSON object, or null when the request failed.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // A null object means the Graph request failed, and the login call
                                // is skipped.
                                if (object!=null){

                                    try {

                                        // A missing id or name throws JSONException, which is only
                                        // logged, so no login call is made.
                                        String userid= (String) object.get("id");
                                        String name=object.getString("name");
                                        callUserLogin(userid,name);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });
                // Several fields are requested, but only id and name are read in the callback
                // above.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture,birthday, email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(FacebookSdk.getApplicationContext(),"! Not login successfully try again",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {

                Toast.makeText(FacebookSdk.getApplicationContext(),e.getMessage()+"",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook results go to callbackManager first, which fires onSuccess, onCancel or
        // onError.
        if (requestCode==RC_FACEBOOK_SIGN_IN){
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are handled only on RESULT_OK; a cancelled sign-in does nothing.
        if (requestCode==Const.RC_GOOGLE_SIGN_IN){
            if (resultCode== Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleCallbackGoogleSignInResult(task);
            }
        }

    }

    private void handleCallbackGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            // getResult throws ApiException when the sign-in task failed; it is logged and no
            // login call follows.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String name=account.getDisplayName();
            callUserLogin(account.getId(),name);

        } catch (ApiException e) {
            e.printStackTrace();
        }
    }


    private void callUserLogin(String userid, String name) {

        // The login request needs the vendor id stored in "vendor_Pref"; without it, no request is
        // sent.
        SharedPreferences mVendorSharedPref=context.getSharedPreferences("vendor_Pref",Context.MODE_PRIVATE);
        String vendor_id=mVendorSharedPref.getString("vendor_id",null);

        if (vendor_id!=null) {

           // enqueue runs the request asynchronously, and Retrofit on Android delivers the
           // callbacks on the main thread.
           apiInterface.userLogin(userid, name,vendor_id).enqueue(new Callback<CallBackUserLogin>() {
               @Override
               public void onResponse(Call<CallBackUserLogin> call, Response<CallBackUserLogin> response) {

                   if (response.isSuccessful()){

                       CallBackUserLogin callBackUserLogin=response.body();
                       // The body's status flag, not just the HTTP code, decides whether the login
                       // counts.
                       if (callBackUserLogin.isStatus()){

                           Toast.makeText(context,"login successfully",Toast.LENGTH_SHORT).show();
                           // commit writes synchronously, so the login flag and user id are stored
                           // before any navigation starts.
                           SharedPreferences shared=context.getSharedPreferences("Login_Pref",Context.MODE_PRIVATE);
                           SharedPreferences.Editor myEdit=shared.edit();

                           myEdit.putBoolean("login_status",true);
                           myEdit.putString("user_id",userid);
                           myEdit.commit();

                           // The vendor id is cleared once login succeeds, so a later login needs
                           // a new vendor id to be stored first.
                           SharedPreferences.Editor vendorEdit=mVendorSharedPref.edit();
                           vendorEdit.putBoolean("vendor_status",false);
                           vendorEdit.putString("vendor_id",null);
                           vendorEdit.commit();

                           CallUserLogin userData=callBackUserLogin.getUserData();

                           // The profile counts as complete only when both the photo URL and the
                           // description are non-null.
                           boolean checkForPhotoAndDesc=userData.getProfilePhotoUrl()!=null&&userData.getUserDesc()!=null;
                           if (checkForPhotoAndDesc){

                               Intent intent=new Intent(context, SplashLoginActivity.class);
                               // finishAffinity finishes this activity and those below it in the
                               // task with the same affinity, so Back does not return to them from
                               // the splash screen.
                               startActivity(intent);
                               ((DashBoardActivity)context).finishAffinity();


                           }else {

                               // Below Android 10 (Q), a missing photo or description opens the
                               // extra-info fragment in frame_login; on Q and above the user goes
                               // to the splash screen, just as with a complete profile.
                               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                                   // addToBackStack(null) lets Back return from the extra-info
                                   // form to this login screen.
                                   getFragmentManager().beginTransaction().replace(R.id.frame_login,new UserAdditionalInfoSelectFragment(userData)).addToBackStack(null).commit();
                               }else {

                                   Intent intent=new Intent(context, SplashLoginActivity.class);
                                   startActivity(intent);
                                   ((DashBoardActivity)context).finishAffinity();
                               }
                           }

                       }else {

                           Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
                       }

                   }else {


                       // For a non-2xx response the error body is parsed into the same type; if
                       // parsing returns null, the response is routed to onFailure with the HTTP
                       // code as its message.
                       CallBackUserLogin callBackUserLogin = ApiClient.parseErrorBody(response, CallBackUserLogin.class);
                       if (callBackUserLogin==null){
                           onFailure(call,new IOException("HTTP "+response.code()));
                           return;
                       }

                       // The parsed error body is handled exactly like a successful body, so a
                       // status of true still logs the user in.
                       if (callBackUserLogin.isStatus()){

                           Toast.makeText(context,"login successfully",Toast.LENGTH_SHORT).show();
                           SharedPreferences shared=context.getSharedPreferences("Login_Pref",Context.MODE_PRIVATE);
                           SharedPreferences.Editor myEdit=shared.edit();

                           myEdit.putBoolean("login_status",true);
                           myEdit.putString("user_id",userid);
                           myEdit.commit();

                           SharedPreferences.Editor vendorEdit=mVendorSharedPref.edit();
                           vendorEdit.putBoolean("vendor_status",false);
                           vendorEdit.putString("vendor_id",null);
                           vendorEdit.commit();

                           CallUserLogin userData=callBackUserLogin.getUserData();

                           boolean checkForPhotoAndDesc=userData.getProfilePhotoUrl()!=null&&userData.getUserDesc()!=null;
                           if (checkForPhotoAndDesc){

                               Intent intent=new Intent(context, SplashLoginActivity.class);
                               startActivity(intent);
                               ((DashBoardActivity)context).finishAffinity();


                           }else {

                               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                                   getFragmentManager().beginTransaction().replace(R.id.frame_login,new UserAdditionalInfoSelectFragment(userData)).addToBackStack(null).commit();
                               }else {

                                   Intent intent=new Intent(context, SplashLoginActivity.class);
                                   startActivity(intent);
                                   ((DashBoardActivity)context).finishAffinity();


                               }
                           }

                       }else {

                           Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
                       }
                   }

               }

               @Override
               public void onFailure(Call<CallBackUserLogin> call, Throwable t) {

                   // Reached on a network failure or when the error body cannot be parsed; the
                   // user only sees a generic toast.
                   Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();

               }

           });
        }
    }
}
