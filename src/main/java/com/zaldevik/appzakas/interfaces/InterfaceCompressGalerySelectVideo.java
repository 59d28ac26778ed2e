/*
 * Single callback that passes one output path string to the implementer.
 */
package com.zaldevik.appzakas.interfaces;

public interface InterfaceCompressGalerySelectVideo {

    void sendCompressVideo(String compressOutPutVideo);

}
