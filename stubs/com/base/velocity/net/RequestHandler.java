// Stand-in for the private base framework's RequestHandler (com.base.velocity, not to be had): the
// type NetProvider.configHandler returns; the app supplies none.
package com.base.velocity.net;

public interface RequestHandler {
}
