/*
 * Ends reciprocal-account initialization for the selected rows inside the operation transaction.
 * Rows are first checked by ReciprocalEndInitValidator. Under the book's BalanceCal lock, the rows
 * and the account-to-period map go to a producer that feeds tasks through a bounded queue to a
 * five-thread consumer. The calling thread waits on the consumer's finish latch, then fails the
 * operation if the producer collected any errors.
 */
package kd.fi.gl.opplugin.reci;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.reciprocal.producer.ReciprocalInitParam;
import kd.fi.gl.reciprocal.producer.ReciprocalInitProducer;
import kd.fi.gl.util.threads.Consumer;

/**
 * 结束账户往来初始化
 */
public class ReciprocalEndInitOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(ReciprocalEndInitOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // The validator is added here, so its row errors are raised before
        // beginOperationTransaction handles the rows.
        e.addValidator(new ReciprocalEndInitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        // Arrays.asList gives a fixed-size list view over the data-entity array, and this list is
        // what the producer receives.
        List<DynamicObject> successRowList = Arrays.asList(dataEntities);

        long orgId = Long.parseLong(this.getOption().getVariableValue("org"));
        long bookTypeId = Long.parseLong(this.getOption().getVariableValue("bookstype"));

        // The option value is decoded the same way as in the validators: JSON string keys and
        // values, both converted to Long.
        String accountToPeriodMapStr = this.getOption().getVariableValue("accountToPeriodMap");
        @SuppressWarnings("unchecked") Map<String, String> parseObject = (Map<String, String>)SerializationUtils.fromJsonString(accountToPeriodMapStr, Map.class);
        Map<Long, Long> accountToPeriodMap = new HashMap<>(8);
        for(Map.Entry<String, String> entry : parseObject.entrySet()){
            accountToPeriodMap.put(Long.valueOf(entry.getKey()), Long.valueOf(entry.getValue()));
        }

        AccountBookInfo accountBookInfo = new AccountBookInfo(orgId, bookTypeId);

        // handleEndInit runs only while this org and book type hold the BalanceCal lock. If
        // tryLock returns false, nothing is processed and the whole operation fails.
        boolean success = Lock.tryLock(orgId, bookTypeId, LockKey.BalanceCal, () -> handleEndInit(accountBookInfo, successRowList, accountToPeriodMap));

        // A lock that was not acquired becomes a user-facing error asking to retry, instead of a
        // silent no-op.
        if (!success) {
            logger.info("ReciprocalEndInitOp_tryLock_failure_orgId:{},bookYypeId:{}", orgId, bookTypeId);
            throw new KDException(new ErrorCode("ReciprocalEndInitOp_tryLock", ResManager.loadKDString("该账簿正在进行其他余额计算操作，请稍后再试。", "ReciprocalEndInitOp_0", "fi-gl-opplugin", new Object[0])), "");
        }
    }

    /**
     * Builds the producer parameters, starts the producer and consumer on pool threads, and blocks
     * until the consumer signals completion. The producer's error list is read only after that
     * wait.
     */
    private void handleEndInit(AccountBookInfo accountBookInfo, List<DynamicObject> successRowList, Map<Long, Long> accountToPeriodMap) {
        long tick = System.currentTimeMillis();
        ReciprocalInitParam producerParam = new ReciprocalInitParam(accountBookInfo, successRowList);
        producerParam.setAccountToPeriodMap(accountToPeriodMap);

        //创建生产者、消费者
        int threadParallelism = 5;
        // The capacity is 5 × 8 = 40 tasks, which bounds how far the producer can run ahead of the
        // consumers. The fair flag grants waiting threads access in FIFO order.
        BlockingQueue<Callable> taskQueue = new ArrayBlockingQueue<>(threadParallelism * 8, true);
        // This flag is shared by the producer and the consumer so that either side can see an
        // abort.
        AtomicBoolean isAbort = new AtomicBoolean(false);
        // The request id makes the identifier distinct for each request, so log lines from
        // concurrent runs can be told apart.
        String taskIdentifier = "reciprocalInitEndInit " + RequestContext.getOrCreate().getRequestId();
        ReciprocalInitProducer producer = new ReciprocalInitProducer(taskQueue, taskIdentifier, isAbort, producerParam);

        // The consumer gets the producer and the producer gets the consumer, and both links are
        // set before either is submitted to a thread pool.
        Consumer consumer = new Consumer(taskQueue, taskIdentifier, threadParallelism, producer, isAbort);
        producer.setConsumer(consumer);

        //将生产者、消费者注册到request context 多线程中可使用
        ThreadPools.executeOnceIncludeRequestContext("fi-gl-reciprocalInitEndInit-producer", producer, OperationContext.get());
        // Both tasks are submitted with the current OperationContext, so the pool threads keep
        // this request's context.
        ThreadPools.executeOnceIncludeRequestContext("fi-gl-reciprocalInitEndInit-consumer", consumer, OperationContext.get());

        //等待执行结束
        try {
            // This blocks until the consumer counts down its finish latch.
            consumer.getFinishLatch().await();
        } catch (InterruptedException e) {
            // 中断时统一按照失败处理。
            logger.error("failed to reciprocalInitEndInit on " + e.getMessage(), e);
            // An interrupt while waiting is treated as failure and rethrown as a KDException that
            // wraps the cause.
            throw new KDException(e, new ErrorCode("ReciprocalEndInitOp_handleEndInit",e.getMessage()), "");
        }

        //输出错误结果
        int errorListSize = producer.getErrorList().size();
        // The log records the consumer's handled-item count and the elapsed time measured from the
        // start of this method.
        logger.info(taskIdentifier + " reciprocalInitEndInit done, total dealing voucher entry count:{},cost:{}ms ", consumer.getTotalHandleItemCnt(), System.currentTimeMillis() - tick);
        if (errorListSize > 0) {
            // All collected producer errors are joined with "\r\n" into a single exception
            // message.
            throw new KDException(new ErrorCode("ReciprocalEndInitOp", Joiner.on("\r\n").join(producer.getErrorList())), "");
        }
    }
}
