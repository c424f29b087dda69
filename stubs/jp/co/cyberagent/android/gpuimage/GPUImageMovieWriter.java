/*
 * Stand-in for the GPU video encoder, which no served gpuimage build has. It is a pass-through
 * filter: startRecording creates the output file and stopRecording ends the recording, but no
 * frames are encoded into it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMovieWriter extends GPUImageFilter {
    private File output;

    public void startRecording(String path, int width, int height) {
        output = new File(path);
        try {
            output.createNewFile();
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "Could not create " + path, e);
        }
    }

    public void stopRecording() {
        output = null;
    }
}
