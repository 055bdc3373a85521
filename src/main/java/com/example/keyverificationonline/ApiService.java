/*
 * Declares three GET calls, each taking the full request URL, query string included, from the
 * caller and returning the raw response body.
 */
package com.example.keyverificationonline;

import okhttp366.ResponseBody;

import retrofit266.Call;
import retrofit266.http.GET;
import retrofit266.http.Url;

public interface ApiService {

    @GET
    Call<ResponseBody> userLogin(@Url String url);

    @GET
    Call<ResponseBody> checkExpire(@Url String url);

    @GET
    Call<ResponseBody> getInfo(@Url String url);
}
