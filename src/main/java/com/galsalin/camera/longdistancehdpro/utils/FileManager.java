/*
 * Keeps an in-memory list of absolute paths for the app's pictures folder, with running counts of
 * photos and videos, as one shared instance. initPhotosPaths rebuilds the list from disk.
 * addPhoto, addVideo and deleteFile keep the list and counts in step with the app's own changes,
 * and the gallery reads entries by position.
 */
package com.galsalin.camera.longdistancehdpro.utils;

import android.os.Environment;
import android.util.Log;

import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.all.Pasa_N_Ac;

import java.io.File;
import java.util.ArrayList;

public class FileManager {

    private int photosCount;
    private int videosCount;
    /**
     * Created lazily on first use; all callers share the same list.
     */
    private static FileManager instance;
    private ArrayList<String> arrFiles = new ArrayList<>();

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public String getFilesPath() {
        return Pasa_N_Ac.getContext().getApplicationContext().getFilesDir().toString();
    }

    /**
     * Removes every character that is not an ASCII letter or digit, so "a/b.c" becomes "abc"; null
     * gives "".
     */
    public static String createFileNameFromUrl(String url) {
        if (url != null) {
            return url.replaceAll("[^a-zA-Z0-9]", "");
        } else return "";
    }

    /**
     * Creates the folder if it is missing and lists it in file-system order. Any file that is not
     * a photo counts as a video.
     */
    public void initPhotosPaths() {
        arrFiles.clear();
        photosCount = 0;
        videosCount = 0;
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Pasa_N_Ac.getContext().getString(R.string.folder_name));
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        File[] arrOfFiles = pictureFileDir.listFiles();
        if (arrOfFiles != null) {
            for (File file :
                    arrOfFiles) {
                arrFiles.add(file.getAbsolutePath());
                if (isPhoto(file.getAbsolutePath()))
                    photosCount++;
                else videosCount++;
            }
        }

    }

    /**
     * Counts the entry as a photo whatever its extension.
     */
    public void addPhoto(String path) {
        Log.d("FileManager", "uri = " + path);
        arrFiles.add(path);
        photosCount++;
    }

    public void addVideo(File file) {
        Log.d("FileManager", "uri = " + file.getAbsolutePath());
        arrFiles.add(file.getAbsolutePath());
        videosCount++;
    }

    /**
     * Removes only the list entry and updates its counter; no file on disk is touched here.
     */
    public void deleteFile(int position) {
        String path = arrFiles.get(position);
        arrFiles.remove(position);
        if(isPhoto(path))
            photosCount--;
        else videosCount--;
    }

    public String getLastPhotoUri() {
        return getUriForPosition(arrFiles.size() - 1);
    }

    public String getUriForPosition(int position) {
        if (arrFiles.isEmpty()) {
            return "0";
        }else {
            return "file:///" + arrFiles.get(position);
        }
    }

    public String getPath(int position) {
        if (arrFiles.isEmpty()) {
            return "";
        }else {
            return arrFiles.get(position);
        }
    }

    /**
     * The suffix test is case-sensitive, so "IMG.JPG" does not count as a photo.
     */
    public static boolean isPhoto(String url){
        return url.endsWith("jpg") || url.endsWith("png") || url.endsWith("jpeg");
    }

    public int getFilesCount() {
        return arrFiles.size();
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public int getVideosCount() {
        return videosCount;
    }

}
