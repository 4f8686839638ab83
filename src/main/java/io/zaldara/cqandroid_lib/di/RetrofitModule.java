/*
 * Builds the single Retrofit instance used for HTTP calls: an OkHttp client with a logging
 * interceptor and a query-parameter interceptor, plus scalar and Gson converters and an RxJava 2
 * call adapter on the io scheduler. The context, Gson and user repository held in fields are
 * captured by that client and read as requests pass through.
 */
package io.zaldara.cqandroid_lib.di;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;

import dagger.Provides;

import io.zaldara.cqandroid_lib.BuildConfig;
import io.zaldara.cqandroid_lib.models.User;
import io.zaldara.cqandroid_lib.repositories.IUserRepository;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@dagger.Module(includes = {ContextModule.class})
public class RetrofitModule {
    private Context context;
    private Gson gson;
    private IUserRepository userRepository;

    public RetrofitModule(Context context, IUserRepository userRepository) {
        this.context = context;
        // Gson is built here from a GsonModule on the given context rather than taken from the
        // graph.
        this.gson = new GsonModule(context).provideGson();
        this.userRepository = userRepository;
    }

    @Provides
    @Singleton
    public Retrofit provideRetrofit(Retrofit.Builder builder) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // Adds a nonce, SDK identification and, if available, the user's auth token to every request
        Interceptor interceptor = chain -> {
            Request request = chain.request();


            // The user is fetched on every request, so a token set or removed after Retrofit is
            // built takes effect on the next call.
            User user = userRepository.getUser();

            HttpUrl url;
            // A random UUID's 36 characters lose their four hyphens, leaving a fresh 32-character
            // hex nonce for each request.
            String nonce = UUID.randomUUID().toString().replace("-", "");
            HttpUrl.Builder urlsBuilder = request.url().newBuilder()
                    .addQueryParameter("_nonce", nonce)
                    .addQueryParameter("user_agent", "android_sdk")
                    .addQueryParameter("id_as_string", "1");
            if (user != null && !TextUtils.isEmpty(user.getToken())) {
                urlsBuilder.addQueryParameter("auth_token", user.getToken());
            }
            url = urlsBuilder.build();

            Request.Builder requestBuilder = request.newBuilder().url(url);

            request = requestBuilder.build();
            return chain.proceed(request);
        };

        // Full bodies are logged only when the app is flagged debuggable; otherwise logging is
        // switched off.
        loggingInterceptor.setLevel(isDebuggable()
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        // Logging is added before the parameter interceptor, so it records each request as it was
        // before _nonce, user_agent, id_as_string and auth_token were appended.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(interceptor);

        // The system property carrot.baseUrl, when set, points the API at another server.
        return builder
                .baseUrl(System.getProperty("carrot.baseUrl", BuildConfig.BASE_API_URL))
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    private boolean isDebuggable() {
        // A missing context or application info counts as not debuggable.
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Provides
    @Singleton
    public Retrofit.Builder provideRetrofitBuilder() {
        // Retrofit tries converters in the order added, and this scalar converter comes before the
        // Gson one added in provideRetrofit, so String and primitive bodies go through it.
        return new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create());
    }
}
