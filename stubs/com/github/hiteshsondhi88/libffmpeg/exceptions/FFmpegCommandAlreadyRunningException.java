// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), which hands
// commands to the machine's ffmpeg program.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
