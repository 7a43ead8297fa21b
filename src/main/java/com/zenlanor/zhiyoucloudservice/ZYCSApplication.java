/*
 * Sets up process-wide services when the app starts. onCreate stores the singleton, registers the
 * activity tracker, creates a fixed thread pool and configures the shared OkGo HTTP client. It
 * then initialises Umeng analytics and push, plus the Xiaomi and Huawei push channels. The HTTP
 * client relies on two inner helpers: a trust manager that checks certificate dates and then the
 * platform's default trust managers, and a hostname verifier that hands off to the platform
 * default. Static getters expose the instance, the executor and a token string to the rest of the
 * app.
 */
package com.zenlanor.zhiyoucloudservice;

import android.app.Application;

import com.zenlanor.zhiyoucloudservice.util.ActivityUtils;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class ZYCSApplication extends Application {
    /**
     * Assigned first thing in onCreate, so getInstance returns null only before the Application
     * has been created.
     */
    private static ZYCSApplication instance;
    /**
     * Global token read and written through getToken/setToken; it starts as an empty string rather
     * than null, and this class does not persist it.
     */
    private static String token = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ActivityUtils answers which activities are alive and which is on top.
        registerActivityLifecycleCallbacks(ActivityUtils.TRACKER);

        //初始化线程池
        initExecutor();

        //设置全局网络框架
        configureHttp();

        // 友盟统计
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        UMConfigure.setEncryptEnabled(true);

        // 友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // On success the device token is only logged; it is not copied into the token field.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.info("umeng_token",deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {

            }
        });
        //小米通道
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);
    }

    private void configureHttp() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("DEVICE_TYPE", "ANDROID");


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With print level NONE this interceptor writes no request or response logs, so the color
        // level below has no visible effect unless the print level is raised.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        //java.util.logging 日志级别
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        //全局的读取超时时间
        builder.readTimeout(6000L, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(6000L, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(6000L, TimeUnit.MILLISECONDS);

        // OkGo's SharedPreferences-backed cookie store keeps cookies across app restarts.
        builder.cookieJar(new CookieJarImpl(new com.lzy.okgo.cookie.store.SPCookieStore(this)));

        // The socket factory is built around the custom trust manager, and OkHttp receives that
        // same trust manager alongside it.
        com.lzy.okgo.https.HttpsUtils.SSLParams sslParams = com.lzy.okgo.https.HttpsUtils.getSslSocketFactory(new CertValidityTrustManager());
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        builder.hostnameVerifier(new SystemHostnameVerifier());

        // NO_CACHE keeps responses out of OkGo's cache, and retry count 0 sends each request once.
        // The DEVICE_TYPE header is added to every request made through OkGo.
        com.lzy.okgo.OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1L)
                .setRetryCount(0)
                .addCommonHeaders(headers);
    }

    /**
     * A server chain must pass two checks in order: every certificate must be within its validity
     * dates, then every X509TrustManager from the default factory must accept the chain.
     */
    private class CertValidityTrustManager
            implements X509TrustManager
    {
        private CertValidityTrustManager() {}

        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            try
            {
                for (X509Certificate cer : chain) {
                    cer.checkValidity();
                }
                // 还需通过系统默认的证书校验
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including an expired certificate or a factory setup error, is
                // rethrown as a CertificateException, so the handshake fails.
                throw new CertificateException(e);
            }
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }

    private class SystemHostnameVerifier
            implements HostnameVerifier
    {
        private SystemHostnameVerifier() {}

        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    //线程池大小：CPU核数*3+2
    private static final int threadCount = Runtime.getRuntime().availableProcessors()*3+2;
    private static ExecutorService executor = null;

    /**
     * Called from onCreate, so getExecutor returns null before that. On a 4-core device
     * threadCount is 4*3+2 = 14 threads.
     */
    private void initExecutor() {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public static ExecutorService getExecutor(){
        return executor;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        ZYCSApplication.token = token;
    }

    public static ZYCSApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
