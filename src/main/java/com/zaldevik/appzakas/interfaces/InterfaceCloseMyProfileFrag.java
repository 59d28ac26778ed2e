/*
 * Single no-argument callback whose implementer decides what closeMyProfileFragment does.
 */
package com.zaldevik.appzakas.interfaces;

public interface InterfaceCloseMyProfileFrag {
    void closeMyProfileFragment();
}
