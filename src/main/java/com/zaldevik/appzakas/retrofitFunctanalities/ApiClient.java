package com.zaldevik.appzakas.retrofitFunctanalities;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public  static Retrofit retrofit;
    public static OkHttpClient client= new OkHttpClient() ;
  /**
   * Retrofit requires this base to end in '/'. The relative paths in ApiInterface resolve against
   * it.
   */
  public static final String BASE_URL = "https://videoapp.example/api/";

    public static Retrofit getApiClient()
    {
        // Built on the first call and reused for every call after that.
        if(retrofit == null)
        {
            // Connect, read and write each allow up to 60 minutes before the call fails.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("appzakas.base.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.MINUTES)
                            .readTimeout(60,TimeUnit.MINUTES)
                            .writeTimeout(60, TimeUnit.MINUTES)
                            .build())
                    .build();
        }
        return retrofit;
    }

}
