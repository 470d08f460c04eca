/*
 * Stand-in for Umeng social's UMShareAPI: WeChat sign-in. getPlatformInfo answers, on the main
 * thread, with the profile in the settings file umeng-wechat-profile.json on the class path
 * (stubs/resources); another platform gets onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * getPlatformInfo never uses its activity, unlike Umeng's SDK, which opens WeChat from it so the
 * user can sign in; no WeChat server is asked for the profile here.
 */
public class UMShareAPI {
    private static final String PROFILE = "umeng-wechat-profile.json";
    // the action number given to UMAuthListener for a profile request
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = new HashMap<>();
        Throwable failure = null;
        if (platform != SHARE_MEDIA.WEIXIN) {
            failure = new IllegalArgumentException("不支持的登录平台: " + platform);
        } else {
            try {
                readProfile(profile);
            } catch (IOException | JSONException e) {
                failure = e;
            }
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (error != null) {
                    listener.onError(platform, ACTION_GET_PROFILE, error);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, profile);
                }
            }
        });
    }

    private static void readProfile(Map<String, String> profile) throws IOException, JSONException {
        InputStream in = UMShareAPI.class.getClassLoader().getResourceAsStream(PROFILE);
        if (in == null) {
            throw new IOException("没有找到 " + PROFILE);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            profile.put(key, json.getString(key));
        }
    }
}
