package dev.telsania.smartitemsort.operations;

@FunctionalInterface
public interface IOperation {
    /**
     * Receives the manager so an operation can queue follow-up operations.
     */
    void execute( OperationMgr operationMgr );
}
