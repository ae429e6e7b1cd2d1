// Stand-in for OkGo's com.lzy.okgo.request.PostRequest: a form body, or a multipart body when files
// are added or multipart is asked for.
package com.lzy.okgo.request;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private boolean isMultipart;
    private final List<Map.Entry<String, File>> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    public PostRequest addFileParams(String key, List<File> files) {
        for (File file : files) this.files.add(new AbstractMap.SimpleEntry<>(key, file));
        return this;
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        List<Map.Entry<String, File>> all = new ArrayList<>();
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() instanceof File) all.add(new AbstractMap.SimpleEntry<>(p.getKey(), (File) p.getValue()));
        }
        all.addAll(files);
        RequestBody body;
        if (isMultipart || !all.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> p : params.entrySet()) {
                if (!(p.getValue() instanceof File)) multipart.addFormDataPart(p.getKey(), String.valueOf(p.getValue()));
            }
            for (Map.Entry<String, File> f : all) {
                // Each file part here is always typed application/octet-stream, whereas OkGo
                // guesses a file's media type from its name.
                multipart.addFormDataPart(f.getKey(), f.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> p : params.entrySet()) form.add(p.getKey(), String.valueOf(p.getValue()));
            body = form.build();
        }
        return builder.url(url).post(body).build();
    }
}
