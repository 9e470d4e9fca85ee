/*
 * Receives an async Call's outcome: the converted result, or the failure.
 */
package com.sdk.adsdk.http;

public interface Callback<T> {

    void onResponse(Call<T> call, T result);

    void onFailure(Call<T> call, Throwable throwable);
}
