/*
 * Runs queued operations in batches. add appends to an unbounded, thread-safe queue, and each
 * execute call drains a batch sized from the backlog and runs it in order, passing itself so
 * operations can queue follow-up work.
 */
package dev.telsania.smartitemsort.portable.operations;

import dev.telsania.smartitemsort.portable.ILogger;
import dev.telsania.smartitemsort.portable.IOperation;
import dev.telsania.smartitemsort.portable.IOperationMgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class OperationMgr implements IOperationMgr {
    private final BlockingQueue< IOperation > queuedOps = new LinkedBlockingDeque<>();

    private final ILogger logger;

    private final int minOpsPerTick;
    private final int maxTickDelay;

    public OperationMgr( ILogger logger, int minOpsPerTick, int maxTickDelay ) {
        this.logger         = logger;
        this.minOpsPerTick  = minOpsPerTick;
        this.maxTickDelay   = maxTickDelay;
    }

    public void add( IOperation op ) { queuedOps.add( op ); }

    public void execute() {
        if ( queuedOps.isEmpty() ) {
            return;
        }

        // The batch size follows backlog / maxTickDelay but never falls below minOpsPerTick.
        // Example: with 1000 queued, maxTickDelay 20 and minOpsPerTick 5, max(50, 5) gives 50;
        // with 40 queued, max(2, 5) gives 5. maxTickDelay must be non-zero, or the division
        // throws.
        int opsToPerformThisTick = Math.max(
            queuedOps.size() / maxTickDelay,
            minOpsPerTick
        );

        List< IOperation > ops = new ArrayList<>();
        // Draining into a list first means operations queued while this batch runs, such as
        // re-queued ones, wait for a later call.
        queuedOps.drainTo( ops, opsToPerformThisTick );

        for ( IOperation op : ops ) {
            try {
                op.execute( this );
            } catch (NullPointerException ex) {
                StringWriter sw = new StringWriter();
                PrintWriter  pw = new PrintWriter( sw );

                ex.printStackTrace( pw );

                logger.error(
                    () -> String.format( "OperationMgr() backtrace: %s", sw )
                );
            }
        }
    }
}
