/* Stand-in for QQ's SDK (com.tencent.tauth): the login listener. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
