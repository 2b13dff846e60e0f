package kd.fi.gl.util.threads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.OperationContext;
import kd.bos.threads.ThreadPools;
import kd.fi.gl.reciprocal.producer.ReciprocalInitProducer;

/**
 * A pool of threads that run the producer's tasks from the queue. Each task gives the number of
 * items it handled. Once the producer is done and the queue is empty, every thread ends and the
 * finish latch opens. A failing task aborts the work: its error goes to the producer's list and the
 * tasks still queued are dropped.
 */
public class Consumer implements Runnable {
    private final BlockingQueue<Callable> taskQueue;
    private final String taskIdentifier;
    private final int threads;
    private final ReciprocalInitProducer producer;
    private final AtomicBoolean isAbort;
    private final CountDownLatch finishLatch;
    private final AtomicLong totalHandleItemCnt = new AtomicLong();
    private volatile boolean producing = true;

    public Consumer(BlockingQueue<Callable> taskQueue, String taskIdentifier, int threads, ReciprocalInitProducer producer,
                    AtomicBoolean isAbort) {
        this.taskQueue = taskQueue;
        this.taskIdentifier = taskIdentifier;
        this.threads = threads;
        this.producer = producer;
        this.isAbort = isAbort;
        this.finishLatch = new CountDownLatch(threads);
    }

    /** The producer has queued its last task. */
    public void finishProducing() {
        producing = false;
    }

    @Override
    public void run() {
        for (int i = 0; i < threads; i++) {
            ThreadPools.executeOnceIncludeRequestContext(taskIdentifier + " consumer " + i, this::consume, OperationContext.get());
        }
    }

    private void consume() {
        try {
            while (producing || !taskQueue.isEmpty()) {
                Callable<?> task = taskQueue.poll(50, TimeUnit.MILLISECONDS);
                if (task == null || isAbort.get()) {
                    continue;
                }
                try {
                    totalHandleItemCnt.addAndGet(((Number) task.call()).longValue());
                } catch (Exception e) {
                    isAbort.set(true);
                    producer.getErrorList().add(taskIdentifier + ": " + e.getMessage());
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            finishLatch.countDown();
        }
    }

    public CountDownLatch getFinishLatch() {
        return finishLatch;
    }

    public long getTotalHandleItemCnt() {
        return totalHandleItemCnt.get();
    }
}
