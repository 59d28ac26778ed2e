package com.zaldevik.appzakas.retrofitFunctanalities;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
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

    /**
     * Reads a non-2xx reply's body as the given response type. A body that is not such JSON, or
     * is empty, gives null, which the callers treat as a failed call.
     */
    public static <T> T parseErrorBody(Response<?> response, Class<T> type) {
        try {
            return new Gson().fromJson(response.errorBody().charStream(), type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
