/*
 * Single no-argument callback; the implementer defines what closeProfileFragment does.
 */
package com.zaldevik.appzakas.interfaces;

public interface InterfaceCloseProfileFragment {
    void closeProfileFragment();
}
