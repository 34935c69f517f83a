// Stand-in for the cocos2d-x engine's Cocos2dxHelper: there is no GL thread here, so runnables run at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
