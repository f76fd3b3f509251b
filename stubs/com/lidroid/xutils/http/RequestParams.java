// Stand-in for xUtils 2's RequestParams: query-string parameters and file parts of a request.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    /** A file sent as a part of a multipart/form-data body. */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** The live list: changes reach the next request made with these params. */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /** The file parts, for HttpUtils. */
    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
