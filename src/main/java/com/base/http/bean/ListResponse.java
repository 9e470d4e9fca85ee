/*
 * Fixes Response's payload type to ListBean<T> for list results.
 */
package com.base.http.bean;

public class ListResponse<T> extends Response<ListBean<T>> {

}
