/*
 * Wires the library's object graph: the Builder collects module instances, build checks that the
 * required ones are present, and initialize turns each provider method into a cached provider.
 * Each getter just asks its provider, so the first call builds the object and later calls return
 * that same instance. The API depends on Retrofit, which depends on the Retrofit builder; the
 * context, Gson, user repository and WSS providers stand apart.
 */
package io.zaldara.cqandroid_lib.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.zaldara.cqandroid_lib.CarrotApi;
import io.zaldara.cqandroid_lib.repositories.IUserRepository;
import io.zaldara.cqandroid_lib.wss.WssService;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DaggerLibComponent implements LibComponent {
  private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<CarrotApi> provideApiProvider;

  private Provider<Context> provideContextProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<IUserRepository> provideUserProvider;

  private Provider<WssService> provideWssServiceProvider;

  private DaggerLibComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider field must be assigned before a later one takes it as an
   * argument, since create captures the field's current value, and a null captured here would fail
   * only when get is first called.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider memoizes the wrapped factory, so each dependency is created at most
    // once per component, which gives the singleton scope.
    this.provideRetrofitBuilderProvider =
        DoubleCheck.provider(RetrofitModule_ProvideRetrofitBuilderFactory.create(builder.retrofitModule));

    this.provideRetrofitProvider =
        DoubleCheck.provider(RetrofitModule_ProvideRetrofitFactory.create(builder.retrofitModule, provideRetrofitBuilderProvider));

    this.provideApiProvider =
        DoubleCheck.provider(ApiModule_ProvideApiFactory.create(builder.apiModule, provideRetrofitProvider));

    this.provideContextProvider =
        DoubleCheck.provider(ContextModule_ProvideContextFactory.create(builder.contextModule));

    this.provideGsonProvider =
        DoubleCheck.provider(GsonModule_ProvideGsonFactory.create(builder.gsonModule));

    this.provideUserProvider =
        DoubleCheck.provider(RepositoryModule_ProvideUserFactory.create(builder.repositoryModule));

    this.provideWssServiceProvider =
        DoubleCheck.provider(WssServiceModule_ProvideWssServiceFactory.create(builder.wssServiceModule));
  }

  @Override
  public CarrotApi getCarrotApi() {
    // The first call builds the Retrofit builder, then Retrofit, then the API through the chained
    // providers; later calls reuse all three.
    return provideApiProvider.get();
  }

  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  @Override
  public Gson getGson() {
    return provideGsonProvider.get();
  }

  @Override
  public IUserRepository getUserRep() {
    return provideUserProvider.get();
  }

  @Override
  public WssService getWssService() {
    return provideWssServiceProvider.get();
  }

  /**
   * Has no body, so passing a module here injects nothing into it.
   */
  @Override
  public void inject(ApiModule apiModule) {
  }

  @Override
  public void inject(RepositoryModule repositoryModule) {
  }

  public static final class Builder {
    private ContextModule contextModule;

    private GsonModule gsonModule;

    private RepositoryModule repositoryModule;

    private ApiModule apiModule;

    private RetrofitModule retrofitModule;

    private WssServiceModule wssServiceModule;

    private Builder() {
    }

    /**
     * Four modules must be set before build, or it throws IllegalStateException naming the missing
     * class; apiModule and wssServiceModule are created with their no-argument constructors when
     * omitted.
     */
    public LibComponent build() {
      if (retrofitModule == null) {
        throw new IllegalStateException(RetrofitModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (gsonModule == null) {
        throw new IllegalStateException(GsonModule.class.getCanonicalName() + " must be set");
      }
      if (repositoryModule == null) {
        throw new IllegalStateException(RepositoryModule.class.getCanonicalName() + " must be set");
      }
      if (wssServiceModule == null) {
        this.wssServiceModule = new WssServiceModule();
      }
      return new DaggerLibComponent(this);
    }

    public Builder contextModule(ContextModule contextModule) {
      // Each setter rejects null at once, so a module can't be reset to its default once it has
      // been set.
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder gsonModule(GsonModule gsonModule) {
      this.gsonModule = Preconditions.checkNotNull(gsonModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder retrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }

    public Builder wssServiceModule(WssServiceModule wssServiceModule) {
      this.wssServiceModule = Preconditions.checkNotNull(wssServiceModule);
      return this;
    }
  }
}
