/*
 * Two callbacks: a bare close request, or a song path plus its name.
 */
package com.zaldevik.appzakas.interfaces;

public interface InterfaceCloseTrimSongFrag {
    void closeTrimSongFragment();

    void selectedMusicDirectUse(String songPath, String name);
}
