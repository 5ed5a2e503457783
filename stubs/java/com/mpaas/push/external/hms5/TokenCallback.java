// Stand-in for the mPaaS HMS push module (com.mpaas.push.external.hms5): result of a token fetch.
package com.mpaas.push.external.hms5;

interface TokenCallback {

    void onToken(String token);

    void onException(Exception e);
}
