// Stand-in for the Sun ad SDK: the answer to a shown ad.
package com.sun.common.interfaces;

public interface IResult {
    void OnShow();

    void OnClose();

    void OnError(String error);
}
