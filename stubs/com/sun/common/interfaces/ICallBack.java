// Stand-in for the Sun ad SDK: the answer to GetConfig.
package com.sun.common.interfaces;

public interface ICallBack {
    void Args(Object... args);

    void Done(Object... args);

    void Error(Object... args);
}
