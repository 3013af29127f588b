/*
 * Builds OkHttp clients that share 20-second connect, read and write timeouts and retry on
 * connection failure. newLenientClient keeps OkHttp's default TLS checks. newPinnedClient loads a
 * certificate from the app assets and trusts only that certificate, with host names still checked
 * by the platform's default verifier. Each call returns a new client instance.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.BasePhiboxApp;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    /**
     * No socket factory or host name verifier is set, so OkHttp's default certificate and host
     * name checks apply.
     */
    public static OkHttpClient newLenientClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .writeTimeout(20, TimeUnit.SECONDS);

        return builder.build();

    }

    public static OkHttpClient newPinnedClient() {
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager = null;
        try {
            // Reads the asset through BasePhiboxApp.getApplication(), so the application object
            // must be available before this method runs.
            InputStream serverCer = BasePhiboxApp.getApplication().getAssets().open("quarinor_com.crt");
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            Certificate cerForSSL = cerFactory.generateCertificate(serverCer);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty key store; setCertificateEntry throws on a
            // key store that has never been loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("quarinor_com.crt", cerForSSL);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The key store holds just this one entry, so the resulting trust managers accept only
            // chains anchored at that certificate.
            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload takes a single X509TrustManager, so any other
            // result is rejected here and handled by the catch below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }

            trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .retryOnConnectionFailure(true)
                .writeTimeout(20, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Delegates to the platform's default HTTPS host name verifier, so names
                        // are checked the same way as for a plain HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                });

        return builder.build();

    }
}
