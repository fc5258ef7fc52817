package dev.telsania.smartitemsort.portable;

/**
 * The queue that runs operations. Each operation is given it, so it can queue follow-ups.
 */
public interface IOperationMgr {
    void add( IOperation op );
}
