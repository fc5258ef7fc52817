/*
 * One queued unit of work, given its manager so it can queue more.
 */
package dev.telsania.smartitemsort.portable;

@FunctionalInterface
public interface IOperation {
    void execute( IOperationMgr operationMgr );
}
