/*
 * Splash screen fragment that inflates its layout and attaches one animation to the logo card and
 * another to the detail row. The two animations are loaded once per fragment instance and reused
 * when the view is recreated.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zaldevik.appzakas.R;

public class FragmentSplash extends Fragment {
    Context context;
    View mView;
    Animation splashDetailAnimation;
    Animation splashLogoAnimation;
    LinearLayout lineSplashDetail;
    ImageView ivSplashLogo;
    CardView cvSplashLogo;

    /**
     * The system needs this no-argument constructor to recreate the fragment.
     */
    public FragmentSplash() {

    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_splash,container,false);
        // The activity is needed to load the animation resources below.
        context = getActivity();
        lineSplashDetail = mView.findViewById(R.id.line_splash_detail);
        ivSplashLogo = mView.findViewById(R.id.iv_splash_logo);
        cvSplashLogo = mView.findViewById(R.id.cv_splash_logo);

        // The null checks keep the already loaded animation objects when onCreateView runs again
        // for a recreated view.
        if (splashDetailAnimation == null) {
            splashDetailAnimation = AnimationUtils.loadAnimation(context, R.anim.complete_video_shutter_going_anim);
        }

        if (splashLogoAnimation == null) {
            splashLogoAnimation = AnimationUtils.loadAnimation(context, R.anim.complete_video_shutter_comming_anim);
        }
        // setAnimation attaches each animation to its view. Both are attached before the view is
        // returned, so they belong to this newly inflated layout.
        cvSplashLogo.setAnimation(splashLogoAnimation);
        lineSplashDetail.setAnimation(splashDetailAnimation);
        return mView;
    }



}
