/*
 * Sends asynchronous HTTP requests through one shared OkHttpClient: GET, JSON POST, POST with an
 * empty JSON body, and multipart upload. Each method builds a Request, usually with an
 * Authorization header from App.getToken(), enqueues it and returns at once. Results reach the
 * caller's Callback on OkHttp's worker threads, not the Android main thread, so UI work there must
 * be posted back to the main thread.
 */
package com.garvitor.utils;

import com.garvitor.App;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {

  private static final MediaType JSON =
      MediaType.parse("application/json; charset=utf-8");

  private static final MediaType UPLOAD =
      MediaType.parse("multipart/form-data; charset=utf-8");

  /**
   * One shared client lets all calls reuse its connection pool and threads. Connection failures
   * are retried. A call fails after 10 s trying to connect or write, or 30 s without data while
   * reading.
   */
  private static OkHttpClient client = new OkHttpClient.Builder()
      .retryOnConnectionFailure(true)
      .connectTimeout(10, TimeUnit.SECONDS)
      .writeTimeout(10, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .build();

  //get无参数
  public static void getOkhttpRequest(String address, Callback callback, boolean needToken) {
    LogUtils.e("URL=" + address);
    Request.Builder builder = new Request.Builder();
    builder.url(address);
    // With needToken false the request goes out with no Authorization header.
    if (needToken) {
      builder.addHeader("Authorization", App.getToken());
    }
    Request request = builder.build();
    client.newCall(request).enqueue(callback);
  }

  //get无参数
  public static void getOkhttpRequest(String address, Callback callback) {
    // Defaults to sending the token.
    getOkhttpRequest(address, callback, true);
  }

  //post 带参数
  public static void postOkhttpRequest(String address, String data, Callback callback) {
    LogUtils.e("URL=" + address);
    LogUtils.e("Body=" + data);
    RequestBody requestBody = RequestBody.create(JSON, data);
    Request request = new Request.Builder()
        .url(address)
        .addHeader("Authorization", App.getToken())
        .post(requestBody)
        .build();
    client.newCall(request).enqueue(callback);
  }

  //post 带参数
  public static void postOkhttpRequestWithToken(String address, String token, String data, Callback callback) {
    LogUtils.e("URL=" + address);
    LogUtils.e("Body=" + data);
    RequestBody requestBody = RequestBody.create(JSON, data);
    Request request = new Request.Builder()
        .url(address)
        .addHeader("Authorization", "Bearer " + token)
        .post(requestBody)
        .build();
    client.newCall(request).enqueue(callback);
  }

  //post 带路径参数
  public static void postOkhttpPathRequest(String address, Callback callback) {
    LogUtils.e("URL=" + address);
    Request request = new Request.Builder()
        .url(address)
        .addHeader("Authorization", App.getToken())
        .post(RequestBody.create(JSON, "{}"))
        .build();
    client.newCall(request).enqueue(callback);
  }

  //上传文件
  public static void upLoadFileRequest(String address, Map<String, Object> params, Callback callback) {
    LogUtils.e("URL=" + address);
    MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM);
    //遍历map中所有参数到builder
    for (String key : params.keySet()) {
      Object object = params.get(key);
      // A File value becomes a file part named after the file, with no declared media type. Any
      // other value is sent as text via toString(), so every value must be non-null. params needs
      // at least one entry, because OkHttp will not build an empty multipart body.
      if (object instanceof File) {
        File file = (File) object;
        String name = file.getName();
        RequestBody fileBody = RequestBody.create(null, file);
        builder.addFormDataPart(key, name, fileBody);
      } else {
        builder.addFormDataPart(key, object.toString());
      }
    }
    //创建RequestBody
    RequestBody requestBody = builder.build();
    Request request = new Request.Builder()
        .url(address)
        .addHeader("Authorization", App.getToken())
        .post(requestBody)
        .build();
    client.newCall(request).enqueue(callback);
  }

}
