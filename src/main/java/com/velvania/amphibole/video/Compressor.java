package com.velvania.amphibole.video;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program on this machine.
 */
public class Compressor {

    private static final String FFMPEG = "ffmpeg";

    public Compressor(Context context) {
    }

    /** Reports onLoadSuccess when ffmpeg can run, else onLoadFail with the reason. */
    public void loadBinary(InitListener listener) {
        try {
            Process process = new ProcessBuilder(FFMPEG, "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() == 0) {
                listener.onLoadSuccess();
            } else {
                listener.onLoadFail(FFMPEG + " exited with " + process.exitValue());
            }
        } catch (IOException | InterruptedException e) {
            listener.onLoadFail(e.getMessage());
        }
    }

    /**
     * Runs ffmpeg with the command's space-separated arguments on its own thread. Each output line
     * goes to onExecProgress, then the whole output to onExecSuccess on exit 0, else onExecFail.
     */
    public void execCommand(String cmd, CompressListener listener) {
        new Thread(() -> {
            List<String> command = new ArrayList<>();
            command.add(FFMPEG);
            command.addAll(Arrays.asList(cmd.trim().split(" +")));
            StringBuilder output = new StringBuilder();
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    listener.onExecProgress(line);
                }
                if (process.waitFor() == 0) {
                    listener.onExecSuccess(output.toString());
                } else {
                    listener.onExecFail(output.toString());
                }
            } catch (IOException | InterruptedException e) {
                listener.onExecFail(output + String.valueOf(e.getMessage()));
            }
        }, "ffmpeg").start();
    }
}
