// Stand-in for the vivo push SDK (com.vivo.push): result of an asynchronous push action; state 0 is success.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
