/* Stand-in type of the closed one-tap login SDK (Mob SecVerify): the answer of an operation. */
package com.mob.secverify.common.callback;

import com.mob.secverify.common.exception.VerifyException;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(VerifyException e);
}
