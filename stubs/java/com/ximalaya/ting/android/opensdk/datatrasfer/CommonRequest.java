/*
 * Stand-in for the Ximalaya open SDK's CommonRequest. It replaces the audio platform's server: it
 * answers categories, albums (by category, paged, searched) and tracks from the catalogue file
 * ximalaya-catalogue.json on the class path (stubs/resources). Answers and errors reach the callback
 * on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    private static final String CATALOGUE = "ximalaya-catalogue.json";

    private static CommonRequest instance;

    // The catalogue, read on the first request.
    private static List<Category> categories;
    private static Map<Long, List<Album>> albumsByCategory;
    private static Map<Long, List<Track>> tracksByAlbum;

    private String appKey;
    private String packId;
    private String appSecret;

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackid(String packId) {
        this.packId = packId;
    }

    public void init(Context context, String appSecret) {
        // The context is not used and the secret is only kept; no request is signed with it. The
        // SDK, unlike this stub, signs each request to the server with the app key and secret.
        this.appSecret = appSecret;
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        try {
            CategoryList list = new CategoryList();
            load();
            list.setCategories(new ArrayList<>(categories));
            deliver(callBack, list);
        } catch (RequestError e) {
            deliver(callBack, e);
        }
    }

    // Albums of the category category_id, one page (page, count).
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        try {
            AlbumList list = new AlbumList();
            list.setAlbums(page(albumsOf(param(params, "category_id")), params));
            deliver(callBack, list);
        } catch (RequestError e) {
            deliver(callBack, e);
        }
    }

    // Albums whose title holds q, of the category category_id if one is given, one page.
    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        try {
            String q = param(params, "q");
            String categoryId = param(params, "category_id");
            List<Album> albums = new ArrayList<>();
            if (categoryId != null) {
                albums.addAll(albumsOf(categoryId));
            } else {
                load();
                for (Category category : categories) {
                    albums.addAll(albumsByCategory.get(category.getId()));
                }
            }
            List<Album> found = new ArrayList<>();
            for (Album album : albums) {
                if (q == null || album.getAlbumTitle().contains(q)) {
                    found.add(album);
                }
            }
            SearchAlbumList list = new SearchAlbumList();
            list.setAlbums(page(found, params));
            deliver(callBack, list);
        } catch (RequestError e) {
            deliver(callBack, e);
        }
    }

    // Tracks of the album album_id in the order sort ("asc" or "desc"), one page.
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        try {
            load();
            List<Track> tracks = tracksByAlbum.get(longParam(params, "album_id"));
            if (tracks == null) {
                throw new RequestError(404, "专辑不存在");
            }
            tracks = new ArrayList<>(tracks);
            if ("desc".equals(param(params, "sort"))) {
                Collections.reverse(tracks);
            }
            TrackList list = new TrackList();
            list.setTracks(page(tracks, params));
            deliver(callBack, list);
        } catch (RequestError e) {
            deliver(callBack, e);
        }
    }

    private static List<Album> albumsOf(String categoryId) throws RequestError {
        load();
        List<Album> albums = albumsByCategory.get(longParam(categoryId, "category_id"));
        if (albums == null) {
            throw new RequestError(404, "分类不存在");
        }
        return albums;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> params) throws RequestError {
        String page = param(params, "page");
        String count = param(params, "count");
        int pageNo = page == null ? 1 : (int) longParam(page, "page");
        int size = count == null ? 20 : (int) longParam(count, "count");
        int from = Math.min(Math.max(pageNo - 1, 0) * size, all.size());
        int to = Math.min(from + Math.max(size, 0), all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    private static String param(Map<String, String> params, String name) {
        return params == null ? null : params.get(name);
    }

    private static long longParam(Map<String, String> params, String name) throws RequestError {
        return longParam(param(params, name), name);
    }

    private static long longParam(String value, String name) throws RequestError {
        if (value == null) {
            throw new RequestError(400, "缺少参数 " + name);
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new RequestError(400, "参数 " + name + " 不是数字: " + value);
        }
    }

    private static <T> void deliver(final IDataCallBack<T> callBack, final T answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(answer);
            }
        });
    }

    private static <T> void deliver(final IDataCallBack<T> callBack, final RequestError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(error.code, error.getMessage());
            }
        });
    }

    private static synchronized void load() throws RequestError {
        if (categories == null) {
            read();
        }
    }

    private static void read() throws RequestError {
        InputStream in = CommonRequest.class.getClassLoader().getResourceAsStream(CATALOGUE);
        if (in == null) {
            throw new RequestError(500, "没有找到 " + CATALOGUE);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONArray jsonCategories = new JSONObject(bytes.toString("UTF-8")).getJSONArray("categories");
            List<Category> readCategories = new ArrayList<>();
            Map<Long, List<Album>> readAlbums = new LinkedHashMap<>();
            Map<Long, List<Track>> readTracks = new LinkedHashMap<>();
            for (int i = 0; i < jsonCategories.length(); i++) {
                JSONObject jsonCategory = jsonCategories.getJSONObject(i);
                Category category = new Category();
                category.setId(jsonCategory.getLong("id"));
                category.setCategoryName(jsonCategory.getString("name"));
                readCategories.add(category);
                List<Album> albums = new ArrayList<>();
                JSONArray jsonAlbums = jsonCategory.getJSONArray("albums");
                for (int j = 0; j < jsonAlbums.length(); j++) {
                    JSONObject jsonAlbum = jsonAlbums.getJSONObject(j);
                    Album album = new Album();
                    album.setId(jsonAlbum.getLong("id"));
                    album.setAlbumTitle(jsonAlbum.getString("title"));
                    album.setAlbumIntro(jsonAlbum.getString("intro"));
                    album.setCoverUrlMiddle(jsonAlbum.getString("cover"));
                    albums.add(album);
                    List<Track> tracks = new ArrayList<>();
                    JSONArray jsonTracks = jsonAlbum.getJSONArray("tracks");
                    for (int k = 0; k < jsonTracks.length(); k++) {
                        JSONObject jsonTrack = jsonTracks.getJSONObject(k);
                        Track track = new Track();
                        track.setId(jsonTrack.getLong("id"));
                        track.setTrackTitle(jsonTrack.getString("title"));
                        track.setCoverUrlLarge(jsonTrack.getString("cover"));
                        track.setPlayUrl(jsonTrack.getString("url"));
                        tracks.add(track);
                    }
                    readTracks.put(album.getId(), tracks);
                }
                readAlbums.put(category.getId(), albums);
            }
            albumsByCategory = readAlbums;
            tracksByAlbum = readTracks;
            categories = readCategories;
        } catch (IOException | JSONException e) {
            throw new RequestError(500, CATALOGUE + ": " + e.getMessage());
        }
    }

    private static class RequestError extends Exception {
        final int code;

        RequestError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
