// Stand-in for the private base framework's NetError (com.base.velocity, not to be had): the error
// type NetProvider.handleError receives.
package com.base.velocity.net;

public class NetError extends Exception {
    public NetError(String message) {
        super(message);
    }
}
