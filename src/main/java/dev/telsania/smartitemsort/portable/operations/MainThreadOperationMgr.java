package dev.telsania.smartitemsort.portable.operations;

import dev.telsania.smartitemsort.portable.IPluginServices;

/**
 * The queue that the plugin runs from its tick task, so its operations run on the server's main
 * thread.
 */
public class MainThreadOperationMgr extends OperationMgr {
    public MainThreadOperationMgr( IPluginServices pluginServices, int minOpsPerTick, int maxTickDelay ) {
        super( pluginServices, minOpsPerTick, maxTickDelay );
    }
}
