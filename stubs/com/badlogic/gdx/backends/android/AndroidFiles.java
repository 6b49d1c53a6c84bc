// Stand-in for libGDX's Android backend (device and renderer): Gdx.files. Internal files are read
// from the app's assets through the AssetManager; the other kinds are handed on to
// gdx-backend-headless's files.
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFiles implements Files {
    private final AssetManager assets;
    private final HeadlessFiles files = new HeadlessFiles();

    public AndroidFiles(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        return type == FileType.Internal ? new AssetFileHandle(new File(path)) : files.getFileHandle(path, type);
    }

    @Override public FileHandle classpath(String path) { return files.classpath(path); }
    @Override public FileHandle internal(String path) { return new AssetFileHandle(new File(path)); }
    @Override public FileHandle external(String path) { return files.external(path); }
    @Override public FileHandle absolute(String path) { return files.absolute(path); }
    @Override public FileHandle local(String path) { return files.local(path); }
    @Override public String getExternalStoragePath() { return files.getExternalStoragePath(); }
    @Override public boolean isExternalStorageAvailable() { return files.isExternalStorageAvailable(); }
    @Override public String getLocalStoragePath() { return files.getLocalStoragePath(); }
    @Override public boolean isLocalStorageAvailable() { return files.isLocalStorageAvailable(); }

    /** A file or folder under the app's assets. */
    private class AssetFileHandle extends FileHandle {
        AssetFileHandle(File file) {
            super(file, FileType.Internal);
        }

        @Override
        public InputStream read() {
            try {
                return assets.open(path());
            } catch (IOException e) {
                throw new GdxRuntimeException("Error reading file: " + path(), e);
            }
        }

        @Override
        public boolean exists() {
            try {
                read().close();
                return true;
            } catch (GdxRuntimeException | IOException e) {
                return false;
            }
        }

        @Override
        public FileHandle child(String name) {
            return new AssetFileHandle(path().isEmpty() ? new File(name) : new File(file, name));
        }

        @Override
        public FileHandle sibling(String name) {
            return new AssetFileHandle(file.getParent() == null ? new File(name) : new File(file.getParent(), name));
        }

        @Override
        public FileHandle parent() {
            File parent = file.getParentFile();
            return new AssetFileHandle(parent == null ? new File("") : parent);
        }
    }
}
