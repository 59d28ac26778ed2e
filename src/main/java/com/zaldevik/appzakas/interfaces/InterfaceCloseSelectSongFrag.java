/*
 * Single no-argument callback; the implementer defines what closeSelectSongFragment does.
 */
package com.zaldevik.appzakas.interfaces;

public interface InterfaceCloseSelectSongFrag {
   void closeSelectSongFragment();
}
