/*
 * Response whose payload is a ListBean of element type T.
 */
package com.evtelix.http.bean;

public class ListResponse<T> extends Response<ListBean<T>> {
}
