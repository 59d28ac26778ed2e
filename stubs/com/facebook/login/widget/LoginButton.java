// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): a button whose click starts the login
// screen ("com.facebook.LOGIN") for its fragment, with request code 0xface.
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class LoginButton extends Button {
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> fragment.startActivityForResult(new Intent("com.facebook.LOGIN"), getRequestCode()));
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getRequestCode() {
        return 0xface;
    }
}
