// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), which hands
// commands to the machine's ffmpeg program. Callbacks arrive on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
