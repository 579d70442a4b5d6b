/* Stand-in for Baidu location SDK 7.x (com.baidu.location): told of each location result, on the main thread.
   Plain stand-in (no device location here). */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
