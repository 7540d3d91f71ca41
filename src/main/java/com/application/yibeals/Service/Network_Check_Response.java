/*
 * Callback that receives the network check result once the task finishes.
 */
package com.application.yibeals.Service;

public interface Network_Check_Response {
    void processFinish(boolean output);
}
