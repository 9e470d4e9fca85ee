/*
 * Gives Callback empty implementations of both methods, so subclasses override only what they
 * need.
 */
package com.base.http;

/**
 * @description 回调抽象类，实现该类可以不必实现接口中的所有方法
 */
public abstract class AbsCallback<T> implements Callback<T> {


    @Override
    public void onFailure(Call<T> t, Throwable e) {

    }

    @Override
    public void onResponse(Call<T> t, T response) {
    }
}
