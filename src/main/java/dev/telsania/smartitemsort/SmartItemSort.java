package dev.telsania.smartitemsort;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.lang.reflect.InvocationTargetException;

/**
 * <p>The SmartItemSort class is the main plugin class. </p>
 */
@SuppressWarnings("unused")
public final class SmartItemSort extends SmartItemSortPlugin
{
    /**
     * The checked exceptions are declared only because the superclass constructor throws them.
     */
    public SmartItemSort() throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        super();
    }
}
