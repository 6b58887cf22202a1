// Stand-in for the private base framework's IModel (com.base.velocity, not to be had): a backend
// answer's status code and message.
package com.base.velocity.mode;

public interface IModel {
    int getCode();

    String getMsg();
}
