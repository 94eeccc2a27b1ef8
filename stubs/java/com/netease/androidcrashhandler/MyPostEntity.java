package com.netease.androidcrashhandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the crash-report SDK (stubs/): one report, its URL, its fields and its files.
 */
public class MyPostEntity {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();

    static class Part {
        final String name;
        final String mime;
        final byte[] data;

        Part(String name, String mime, byte[] data) {
            this.name = name;
            this.mime = mime;
            this.data = data;
        }
    }

    public MyPostEntity() {
    }

    /** A copy that shares nothing with the given entity. */
    public MyPostEntity(MyPostEntity other) {
        url = other.url;
        params.putAll(other.params);
        files.addAll(other.files);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** Attaches the file's content as it is now; an unreadable file is skipped. */
    public void setFile(File file, String name, String mime) {
        try {
            files.add(new Part(name, mime, Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setFile(String content, String name, String mime) {
        files.add(new Part(name, mime, content.getBytes(StandardCharsets.UTF_8)));
    }
}
