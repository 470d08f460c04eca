// Stand-in for OkGo 3.x (com.lzy.okgo.model.HttpHeaders, not served): the headers a request sends.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();
}
