// Stand-in for nl.bravobit android-ffmpeg (not served by any registry here): runs Debian's ffmpeg binary.
// onStart comes on the calling thread; each output line, then onSuccess or onFailure and onFinish, on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library, which runs a binary shipped with the app, this stub ignores the context,
 * isSupported runs the ffmpeg on the PATH once and caches the answer, and execute returns no task
 * that could be killed.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private Boolean supported;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public synchronized boolean isSupported() {
        if (supported == null) {
            try {
                supported = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0;
            } catch (Exception e) {
                supported = false;
            }
        }
        return supported;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        Handler main = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                List<String> command = new ArrayList<>(Arrays.asList(cmd));
                command.add(0, "ffmpeg");
                Process process = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
                exitCode = process.waitFor();
            } catch (Exception e) {
                output.append(e);
                exitCode = -1;
            }
            boolean success = exitCode == 0;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }
}
