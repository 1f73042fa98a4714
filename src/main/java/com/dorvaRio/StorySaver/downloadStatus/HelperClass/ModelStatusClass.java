package com.dorvaRio.StorySaver.downloadStatus.HelperClass;

import java.io.File;

/**
 * One status or saved file: the file, its name and its absolute path. A file counts as a video
 * when its name ends in ".mp4".
 */
public class ModelStatusClass {

    private final File file;
    private final String title;
    private final String path;

    public ModelStatusClass(File file, String title, String path) {
        this.file = file;
        this.title = title;
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return title.endsWith(".mp4");
    }
}
