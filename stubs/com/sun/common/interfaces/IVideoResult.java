// Stand-in for the Sun ad SDK: the answer to a reward video.
package com.sun.common.interfaces;

public interface IVideoResult {
    void OnReward();

    void OnClose();

    void OnError(String error);
}
