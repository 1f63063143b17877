/*
 * Builds one Retrofit ApiService on an OkHttp client that uses a TLSv1.2 context, 5-second read
 * and connect timeouts, retry on connection failure and a logging interceptor, with Gson for JSON.
 * The constructor does all of the setup and getService hands out the result. The inner interceptor
 * logs each outgoing request and uses bodyToString to read POST bodies.
 */
package pitb.lnd.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Stays null if creating or initialising the SSLContext throws in the constructor, and
     * getService then returns null.
     */
    private ApiService service;

    public ApiClient() {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // Null arguments make JSSE use its default key managers, trust managers and random
            // source.
            sc.init(null, null, null);

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(sc.getSocketFactory())
                    .addInterceptor(new LoggingInterceptor());

            OkHttpClient httpClient = builder.build();

            // Fields without @Expose are skipped on both read and write, so a DTO field must carry
            // that annotation to reach the server or come back from it.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerConfig.baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            service = retrofit.create(ApiService.class);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the request through its builder and writes the body into an okio Buffer, then
     * decodes it as UTF-8; an IOException while writing returns a fixed placeholder text instead
     * of throwing.
     */
    public String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public ApiService getService() {
        return service;
    }

    /**
     * An inner class, not a static one, so that it can call the enclosing client's bodyToString.
     */
    public class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            String data = String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers());
            // compareToIgnoreCase returns 0 for any casing of "post", and only then is the body
            // text appended on its own line after the headers.
            if (request.method().compareToIgnoreCase("post") == 0) {
                data = "\n" + data + "\n" + bodyToString(request);
            }
            Log.d("Retrofit", "request\n" + data);

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            // The elapsed nanoseconds divided by 1e6 give milliseconds to one decimal place, so
            // 12,345,678 ns prints as 12.3ms.
            String res = String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers());

            // string() reads the whole body and closes it, so the response is rebuilt below with a
            // new body holding the same text and content type, which later readers can still
            // consume.
            String rBody = response.body().string();

            return response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), rBody))
                    .build();
        }
    }
}
