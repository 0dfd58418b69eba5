/*
 * Builds Retrofit clients for a remote REST API and for a second key-authenticated endpoint, then
 * turns raw responses into DTOs. getInstance reads the EsignSingleton settings and picks one of
 * several OkHttp client builders by three facts: whether a proxy is configured, whether ssl is
 * requested, and whether a token is present. The SSL builders take their trust material from a
 * classpath keystore named by the singleton. Every builder attaches a request interceptor that
 * adds one credential header. The Retrofit instance built last is kept in a static field, and
 * parseError and parseObject convert bodies with it, so one of the getInstance methods must run
 * before either parser.
 */
package id.co.midezo.service;

import id.co.midezo.service.dto.APIError;
import id.co.midezo.service.dto.EsignSingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RestClientFactory {

    /**
     * Holds the Retrofit object returned by the latest getInstance or getInstanceFCM call. Each
     * call replaces it, and parseError and parseObject use its Jackson converter, so they throw a
     * NullPointerException if no instance has been built yet.
     */
    private static Retrofit retrofitInstance;
    /**
     * Set at the start of getInstance. setClientProxy, getTrustore, getChainCert and
     * getUnsafeOkHttpClientProxy read the proxy host, port and truststore path from it, so they
     * depend on getInstance having run first.
     */
    private static EsignSingleton esignSingleton;

    /**
     * Picks the client in order: proxy flag, then ssl, then token. A non-null token always wins
     * over username and password, and an empty token string still counts as a token. For example,
     * with no proxy, ssl false, token null, user "u" and password "p", setBasicAuthHeader is used
     * and each request carries the value "Basic dTpw". All six branches assign retrofitInstance,
     * so the method never returns null.
     */
    public static Retrofit getInstance(boolean ssl, String url, String token, String username, String password) {
        OkHttpClient client;
        // Must come before any helper below, because those helpers read proxy and truststore
        // settings from this field.
        esignSingleton = EsignSingleton.getInstance();
        // Clears the previous instance so a stale client is not reused. Every branch below
        // replaces it.
        retrofitInstance = null;
        if(esignSingleton.isProxy()){
            if(ssl){
                // With a proxy and SSL, the proxy client adds the token header itself when a token
                // is given. When the token is null it has no credential interceptor, so one is
                // added on the next line.
                client = getUnsafeOkHttpClientProxy(token);
                if(token==null){
                    // Builds a throwaway basic-auth client only to borrow its single interceptor,
                    // which sits at index 0. That client's timeouts are discarded, and the proxy
                    // client's own settings stay in effect.
                    client = client.newBuilder().addInterceptor(setBasicAuthHeader(username,password).interceptors().get(0)).build();
                }
                // Retrofit requires a non-null base URL whose path ends in "/". HttpUrl.parse
                // returns null for a malformed url, and that makes build fail.
                retrofitInstance = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(JacksonConverterFactory.create())
                        .baseUrl(HttpUrl.parse(url))
                        .build();
            }else{
                // Without SSL but with a proxy, setClientProxy adds the token header itself when
                // the token is non-null.
                if(token!=null){
                    client = setClientProxy(token);
                    retrofitInstance = new Retrofit.Builder()
                            .client(client)
                            .addConverterFactory(JacksonConverterFactory.create())
                            .baseUrl(HttpUrl.parse(url))
                            .build();
                }else{
                    // setClientProxy(null) returns a client that only has the proxy and timeouts.
                    // The basic-auth interceptor is added on top of it here.
                    client = setClientProxy(token).newBuilder()
                            .addInterceptor(setBasicAuthHeader(username,password).interceptors().get(0))
                            .build();
                    retrofitInstance = new Retrofit.Builder()
                            .addConverterFactory(JacksonConverterFactory.create())
                            .client(client)
                            .baseUrl(HttpUrl.parse(url))
                            .build();
                }
            }
        } else {
            // Without a proxy, the four remaining cases map one to one onto the four header
            // builders below.
            if (ssl) {
                if (token != null) {
                    // Uses the truststore-backed TLS context together with the token header.
                    client = setOAuthHeaderWithSSL(token);
                    retrofitInstance = new Retrofit.Builder()
                            .client(client)
                            .addConverterFactory(JacksonConverterFactory.create())
                            .baseUrl(HttpUrl.parse(url))
                            .build();
                } else {
                    // Uses the same truststore-backed TLS context as the token case, but sends
                    // Basic credentials instead.
                    client = setBasicAuthHeaderWithSSL(username,password);
                    retrofitInstance = new Retrofit.Builder()
                            .client(client)
                            .addConverterFactory(JacksonConverterFactory.create())
                            .baseUrl(HttpUrl.parse(url))
                            .build();
                }
            } else {
            if (token != null) {
                // Plain client with no proxy and no custom TLS. Only the token header is added.
                client = setOAuthHeader(token);
                retrofitInstance = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(JacksonConverterFactory.create())
                        .baseUrl(HttpUrl.parse(url))
                        .build();
            } else {
                // Plain client with no proxy, sending Basic credentials built from username and
                // password on every request.
                client = setBasicAuthHeader(username,password);
                retrofitInstance = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(JacksonConverterFactory.create())
                        .baseUrl(HttpUrl.parse(url))
                        .build();
            }
            }
        }
        return retrofitInstance;
    }

    /**
     * Does not touch esignSingleton, so it works even if getInstance was never called. It still
     * replaces retrofitInstance, so later parse calls use this client's converter.
     */
    public static Retrofit getInstanceFCM(String url,String key) {
        // The key is appended to a decoded header prefix by setAuth. The exact value sent is fixed
        // inside that interceptor.
        OkHttpClient client = setAuth(key);
        retrofitInstance = null;
        retrofitInstance = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create())
                .baseUrl(HttpUrl.parse(url))
                .build();
        return retrofitInstance;
    }

    /**
     * Tries to map the error body onto APIError through the Jackson converter of the latest
     * Retrofit instance. When conversion succeeds, the DTO holds only what the JSON contained.
     * Only the fallback path below sets status_code from the HTTP response.
     */
    public static APIError parseError(Response response) {
        Converter<ResponseBody, APIError> converter =
                retrofitInstance.responseBodyConverter(APIError.class, new Annotation[0]);
        APIError error = null;
        try {
            // Jackson reads the error body stream during conversion. The fallback below runs only
            // when that conversion throws an IOException.
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // The fallback message comes from the first available source: the success body's
            // toString, then the raw error body text, then the HTTP reason phrase.
            String msg="";
            if(response.body()!=null){
                msg = response.body().toString();
            }else{
                if(response.errorBody()!=null){
                    try {
                        // If reading the error body fails here, msg stays empty, and the reason
                        // phrase is used at the next check.
                        msg = response.errorBody().string();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            if(msg.equals("")){
                msg = response.message();
            }
            // Builds a synthetic error in the form prefix, message, separator, status code. Both
            // the prefix and the separator are decoded at runtime.
            error = new APIError();
            StringBuilder builder = new StringBuilder();
            char[] prefix = "".toCharArray();
            prefix[13] ^= 0x3b76;
            builder.append(FactoryStringDecoder.decode(prefix, (short) 7263, 1, (byte) 1)).append(msg);
            char[] separator = "".toCharArray();
            separator[0] ^= 0x6666;
            error.setError(builder.append(FactoryStringDecoder.decode(separator, (short) 24109, 3, (byte) 0))
                    .append(response.code()).toString());
            // Copies the numeric HTTP code so callers can branch on it without parsing the error
            // text.
            error.setStatus_code(response.code());
        }
        return error;
    }

    private static String printError(ResponseBody resonse) {
        BufferedReader reader = null;
        StringBuilder od = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(resonse.byteStream()));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    od.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return od.toString();
    }

    /**
     * With Object as the target type, Jackson produces generic structures: maps for JSON objects,
     * lists for arrays, and boxed scalars for plain values. The method returns null if conversion
     * throws an IOException.
     */
    public static Object parseObject(ResponseBody hasil) {
        Converter<ResponseBody, Object> converter =
                retrofitInstance.responseBodyConverter(Object.class, new Annotation[0]);
        Object list = null;
        try {
            list = converter.convert(hasil);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds a TrustManagerFactory from a keystore loaded off the classpath. The factory
     * algorithm, the keystore type and the store password are all decoded at runtime. The TLS
     * builders pass the resulting trust managers into SSLContext.init.
     */
    private static TrustManagerFactory getTrustore() throws KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException {
        char[] algorithm = "".toCharArray();
        algorithm[3] ^= 0x2f1e;
        TrustManagerFactory tm = TrustManagerFactory.getInstance(ClientStringDecoder.decode(algorithm,(short)8479,(byte)4,(short)4));
        char[] storeType = "".toCharArray();
        storeType[2] ^= 0xfc0;
        KeyStore ks = KeyStore.getInstance(ClientStringDecoder.decode(storeType,(short)21364,(byte)3,(short)3));
        // getResourceAsStream returns null when the resource is missing. KeyStore.load with a null
        // stream creates an empty store instead of failing.
        InputStream is = RestClientFactory.class.getResourceAsStream(esignSingleton.getTRUSTSTORE());
        char[] storePassword = "".toCharArray();
        storePassword[7] ^= 0x1377;
        ks.load(is, ClientStringDecoder.decode(storePassword,(short)4708,(byte)2,(short)2).toCharArray());
        // Initialising with the loaded store makes its trusted-certificate entries the trust
        // anchors for the trust managers created from this factory.
        tm.init(ks);
        return tm;
    }

    /**
     * Loads the same truststore resource again and returns every trusted-certificate entry as an
     * X509Certificate array. On any failure, including a load error or a cast error, it prints the
     * stack trace and returns null.
     */
    private static X509Certificate[] getChainCert(){
        X509Certificate[] caChain = null;
        try{
            char[] storeType = "".toCharArray();
            storeType[2] ^= 0x6e9;
            KeyStore ks = KeyStore.getInstance(FactoryStringDecoder.decode(storeType,(short)13069,0,(byte)2));
            InputStream is = RestClientFactory.class.getResourceAsStream(esignSingleton.getTRUSTSTORE());
            char[] storePassword = "".toCharArray();
            storePassword[3] ^= 0x6b72;
            ks.load(is, FactoryStringDecoder.decode(storePassword,(short)31361,3,(byte)2).toCharArray());
            Enumeration<String> aliases = ks.aliases();
            List<X509Certificate> certs = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Private-key entries are skipped. Only entries stored as plain trusted
                // certificates are collected.
                boolean isCert = ks.isCertificateEntry(alias);
                if (isCert) {
                    Certificate cert = ks.getCertificate(alias);
                    certs.add((X509Certificate) cert);
                }
            }
            // An empty store yields an empty array, not null.
            caChain = certs.toArray(new X509Certificate[certs.size()]);
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return caChain;
    }

    /**
     * Token client with no proxy and no custom TLS. The header name and value prefix are decoded
     * on each request, and the value is the prefix followed by the token.
     */
    private static OkHttpClient setOAuthHeader(final String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        char[] headerName = "".toCharArray();
                        headerName[1] ^= 0x6308;
                        String name = ClientStringDecoder.decode(headerName,(short)2448,(byte)2,(short)0);
                        char[] headerPrefix = "".toCharArray();
                        headerPrefix[1] ^= 0x75d1;
                        // addHeader appends, so a header with the same name already on the request
                        // is kept alongside this one.
                        Request newRequest = builder
                                .addHeader(name,
                                        ClientStringDecoder.decode(headerPrefix,(short)28171,(byte)5,(short)4)+token)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .readTimeout(6, TimeUnit.MINUTES)
                .connectTimeout(6, TimeUnit.MINUTES)
                .build();
        return client;
    }

    /**
     * Token client over a TLS context built from the classpath truststore. Hostnames are checked
     * with OkHttp's standard verifier, and every request gets the token header.
     */
    private static OkHttpClient setOAuthHeaderWithSSL(final String token) {

        SSLContext sslContext = null;
        try {
            char[] protocol = "".toCharArray();
            protocol[1] ^= 0x3ca3;
            sslContext = SSLContext.getInstance(FactoryStringDecoder.decode(protocol,(short)3814,5,(byte)4));
            // Null key managers mean no client certificate is offered. The trust managers come
            // from getTrustore.
            sslContext.init(null, getTrustore().getTrustManagers(), new SecureRandom());
        } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
        }
        OkHttpClient client = null;
        // Delegates to OkHostnameVerifier, which matches the host against the names in the server
        // certificate.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };
        client = new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return getChainCert();
            }
        }).hostnameVerifier(hostnameVerifier)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        char[] headerName = "".toCharArray();
                        headerName[11] ^= 0x17e;
                        String name = FactoryStringDecoder.decode(headerName,(short)29283,1,(byte)0);
                        char[] headerPrefix = "".toCharArray();
                        headerPrefix[0] ^= 0x1991;
                        Request newRequest = builder
                                .addHeader(name,
                                        FactoryStringDecoder.decode(headerPrefix,(short)3010,0,(byte)1)+token)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .readTimeout(6, TimeUnit.MINUTES)
                .connectTimeout(6, TimeUnit.MINUTES)
                .build();
        return client;
    }

    /**
     * Adds one header on every request. Its value is OkHttp's Basic credential string, built from
     * user and pass and encoded as ISO-8859-1 by default.
     */
    private static OkHttpClient setBasicAuthHeader(final String user,final String pass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        char[] headerName = "".toCharArray();
                        headerName[11] ^= 0x4296;
                        Request newRequest = builder
                                .addHeader(ClientStringDecoder.decode(headerName,(short)3156,(byte)1,(short)4),
                                        Credentials.basic(user,pass))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .readTimeout(6, TimeUnit.MINUTES)
                .connectTimeout(6, TimeUnit.MINUTES)
                .build();
        return client;
    }

    /**
     * Same TLS setup as setOAuthHeaderWithSSL, but each request carries Basic credentials instead
     * of a token.
     */
    private static OkHttpClient setBasicAuthHeaderWithSSL(final String user,final String pass) {

        SSLContext sslContext = null;
        try {
            char[] protocol = "".toCharArray();
            protocol[2] ^= 0x3dd;
            sslContext = SSLContext.getInstance(FactoryStringDecoder.decode(protocol,(short)28867,1,(byte)4));
            sslContext.init(null, getTrustore().getTrustManagers(), new SecureRandom());
        } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
        }
        OkHttpClient client = null;
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };
        client = new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return getChainCert();
            }
        }).hostnameVerifier(hostnameVerifier)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        char[] headerName = "".toCharArray();
                        headerName[3] ^= 0x5b66;
                        Request newRequest = builder
                                .addHeader(ClientStringDecoder.decode(headerName,(short)27172,(byte)1,(short)4),
                                        Credentials.basic(user,pass))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .readTimeout(6, TimeUnit.MINUTES)
                .connectTimeout(6, TimeUnit.MINUTES)
                .build();
        return client;
    }

    /**
     * Routes every request through an HTTP proxy taken from esignSingleton. The token header is
     * added only when token is non-null. Otherwise the client has no credential interceptor, and
     * getInstance adds one.
     */
    private static OkHttpClient setClientProxy(final String token) {
        // Integer.parseInt throws NumberFormatException for a non-numeric port. InetSocketAddress
        // tries to resolve the host name when it is constructed.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(esignSingleton.getProxyHost(), Integer.parseInt(esignSingleton.getProxyPort())));
        OkHttpClient client = null;
        if(token!=null){
            client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder builder = request.newBuilder();
                            char[] headerName = "".toCharArray();
                            headerName[5] ^= 0x1ea;
                            String name = FactoryStringDecoder.decode(headerName,(short)28554,3,(byte)4);
                            char[] headerPrefix = "".toCharArray();
                            headerPrefix[5] ^= 0x285c;
                            Request newRequest = builder
                                    .addHeader(name,
                                            FactoryStringDecoder.decode(headerPrefix,(short)26603,0,(byte)4)+token)
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    })
                    .proxy(proxy)
                    .readTimeout(6, TimeUnit.MINUTES)
                    .connectTimeout(6, TimeUnit.MINUTES)
                    .build();
        } else {
            // Proxy-only client, so the caller can attach its own authentication interceptor.
            client = new OkHttpClient.Builder()
                    .proxy(proxy)
                    .readTimeout(6, TimeUnit.MINUTES)
                    .connectTimeout(6, TimeUnit.MINUTES)
                    .build();
        }
        return client;
    }

    /**
     * Used only by getInstanceFCM. It adds one header whose value is a decoded prefix followed by
     * the given key.
     */
    private static OkHttpClient setAuth(final String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        char[] headerName = "".toCharArray();
                        headerName[1] ^= 0xc68;
                        String name = FactoryStringDecoder.decode(headerName,(short)22129,2,(byte)4);
                        char[] headerPrefix = "".toCharArray();
                        headerPrefix[2] ^= 0x7edf;
                        Request newRequest = builder
                                .addHeader(name,
                                        FactoryStringDecoder.decode(headerPrefix,(short)7106,3,(byte)0)+token)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .readTimeout(6, TimeUnit.MINUTES)
                .connectTimeout(6, TimeUnit.MINUTES)
                .build();
        return client;
    }

    /**
     * Combines the HTTP proxy with the truststore-backed TLS context. It adds the token header
     * only when a token is given, and on any exception it prints the trace and returns null.
     */
    private static OkHttpClient getUnsafeOkHttpClientProxy(final String token) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(esignSingleton.getProxyHost(), Integer.parseInt(esignSingleton.getProxyPort())));

        try {

            char[] protocol = "".toCharArray();
            protocol[0] ^= 0x2522;
            SSLContext sslContext = SSLContext.getInstance(ClientStringDecoder.decode(protocol,(short)2398,(byte)0,(short)2));
            // getTrustore reads esignSingleton, so this only works after getInstance has set that
            // field.
            sslContext.init(null, getTrustore().getTrustManagers(), new SecureRandom());

            OkHttpClient client = null;

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            };

            // Both branches share the same proxy, TLS socket factory, hostname verifier and
            // timeouts. They differ only in whether the token interceptor is added.
            if (token != null) {
                client = new OkHttpClient.Builder()
                        .proxy(proxy)
                        .sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return getChainCert();
                            }
                        })

                        .hostnameVerifier(hostnameVerifier)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request.Builder builder = request.newBuilder();
                                char[] headerName = "".toCharArray();
                                headerName[2] ^= 0x4006;
                                String name = FactoryStringDecoder.decode(headerName,(short)6079,0,(byte)0);
                                char[] headerPrefix = "".toCharArray();
                                headerPrefix[4] ^= 0x188d;
                                Request newRequest = builder
                                        .addHeader(name,
                                                FactoryStringDecoder.decode(headerPrefix,(short)4241,4,(byte)1)+token)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .readTimeout(6, TimeUnit.MINUTES)
                        .connectTimeout(6, TimeUnit.MINUTES)
                        .build();
            } else {
                // With no token, no credential header is added here. getInstance attaches the
                // basic-auth interceptor afterwards.
                client = new OkHttpClient.Builder()
                        .proxy(proxy)
                        .sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return getChainCert();
                            }
                        })
                        .hostnameVerifier(hostnameVerifier)
                        .readTimeout(6, TimeUnit.MINUTES)
                        .connectTimeout(6, TimeUnit.MINUTES)
                        .build();
            }
            return client;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static OkHttpClient getUnsafeOkHttpClient(final String token) {
        try {
            char[] protocol = "".toCharArray();
            protocol[0] ^= 0x7dfd;
            SSLContext sslContext = SSLContext.getInstance(ClientStringDecoder.decode(protocol,(short)14367,(byte)0,(short)4));
            sslContext.init(null, getTrustore().getTrustManagers(), new SecureRandom());

            OkHttpClient client = null;

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            };

            if (token != null) {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return getChainCert();
                            }
                        })

                        .hostnameVerifier(hostnameVerifier)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request.Builder builder = request.newBuilder();
                                char[] headerName = "".toCharArray();
                                headerName[7] ^= 0x76dd;
                                String name = FactoryStringDecoder.decode(headerName,(short)18313,2,(byte)0);
                                char[] headerPrefix = "".toCharArray();
                                headerPrefix[3] ^= 0x7f83;
                                Request newRequest = builder
                                        .addHeader(name,
                                                FactoryStringDecoder.decode(headerPrefix,(short)14794,5,(byte)3)+token)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .readTimeout(6, TimeUnit.MINUTES)
                        .connectTimeout(6, TimeUnit.MINUTES)
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory(), new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return getChainCert();
                            }
                        })
                        .hostnameVerifier(hostnameVerifier)
                        .readTimeout(6, TimeUnit.MINUTES)
                        .connectTimeout(6, TimeUnit.MINUTES)
                        .build();
            }
            return client;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
