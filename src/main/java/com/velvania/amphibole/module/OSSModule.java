/*
 * A React Native module that uploads local files to Alibaba Cloud OSS. initWithSecurityToken must
 * run first, because it builds the client and stores the endpoint that uploadFile uses. uploadFile
 * names the object by the MD5 of the file, sends "uploadProgress" events to JavaScript while bytes
 * go out, and invokes the callback once with true and a URL or with false and an error message.
 */
package com.velvania.amphibole.module;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velvania.amphibole.utils.EncryptUtils;

public class OSSModule extends ReactContextBaseJavaModule {

    /**
     * Null until initWithSecurityToken has run; replaced on every later call, for example when the
     * credentials are renewed.
     */
    private OSS oss;
    /**
     * Kept for building the public URL after a successful upload.
     */
    private String endPoint;
    private static final String TAG = "OSSModule";

    public OSSModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initWithSecurityToken(String endPoint, String accessKeyId, String accessKeySecret, String securityToken) {
        this.endPoint = endPoint;
        oss = new OSSManager().getOssClient(getReactApplicationContext(), endPoint, accessKeyId, accessKeySecret, securityToken);
    }

    @ReactMethod
    public void uploadFile(String bucketName,  String filePath, Callback resultCallback) {

        // The object key is the MD5 digest of the file contents, so uploading identical content
        // twice writes to the same key.
        String objectKey = EncryptUtils.encryptMD5File2String(filePath);
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        put.setProgressCallback((request, currentSize, totalSize) -> {
            Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            WritableMap map = Arguments.createMap();
            // Percent sent so far, truncated; for example, 512 of 2048 bytes gives 25.
            int progress = (int)(currentSize * 1.0f / totalSize * 100);
            map.putInt("progress", progress);
            sendEvent(getReactApplicationContext(), "uploadProgress", map);
        });

        // The callbacks below run when the asynchronous put finishes.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                // Builds a URL from the bucket, the stored endpoint and the ETag that OSS
                // returned.
                String imgUrl = "https://" + bucketName + "." + endPoint + "/" + result.getETag();
                resultCallback.invoke(true, imgUrl);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());

                    // A service error reports the raw server response; otherwise the client-side
                    // exception message is passed on.
                    resultCallback.invoke(false, serviceException.getRawMessage());
                } else {
                    // 本地异常，如网络异常等。
                    resultCallback.invoke(false, clientException.getMessage());
                }
            }
        });
    }

    /**
     * Sends a named event with its payload to JavaScript listeners through the device event
     * emitter.
     */
    private void sendEvent(ReactContext reactContext, @NonNull String eventName, @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @NonNull
    @Override
    public String getName() {
        // Name JavaScript uses to look up this module.
        return "OSSModule";
    }
}
