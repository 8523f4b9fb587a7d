/*
 * Builds an Alibaba Cloud OSS client for one endpoint, signed with temporary STS credentials (key
 * id, secret and security token). It allows 15-second connection and socket timeouts, at most five
 * concurrent requests and two retries after an error, and it turns on the SDK's logging.
 */
package com.velvania.amphibole.module;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

public class OSSManager {
    public OSS getOssClient(Context context, String endPoint, String AccessKeyId, String AccessKeySecret, String SecurityToken) {

        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        OSSLog.enableLog();

        return new OSSClient(context, endPoint, credentialProvider, conf);
    }
}
