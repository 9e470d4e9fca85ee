/*
 * No-op Callback adapter; subclasses override only the outcome they care about.
 */
package com.sdk.adsdk.http;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }

    @Override
    public void onResponse(final Call<T> call, T result) {
    }
}
