// Stands in for the Baidu location SDK's BDLocationListener: receives each location answer.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
