// Stands in for AndPermission's Action: receives the granted or the denied permissions of a request.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
