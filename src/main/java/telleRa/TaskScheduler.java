package telleRa;

import java.io.File;

/**
 * Drives the model in four phases: a warm-up loop, a paced main loop, a drain loop, and then one
 * last pass before shutdown.
 */
public class TaskScheduler extends Thread
{
    PetWriterThread petWriter;
    WriterThread writerThread;
    TestController model;
    public static long freeSpace = 0;
    public static long minFreeSpace = 109715200L;
    public static File rootDir = null;

    public boolean active = false;

    public TaskScheduler(PetWriterThread petWriter, WriterThread writerThread, TestController model) {
        this.petWriter = petWriter;
        this.writerThread = writerThread;
        this.model = model;
    }

    @Override
    public void run()
    {
        this.setPriority(Thread.MAX_PRIORITY);
        try {
            // Each updateNodes pass increments model.elapsedSeconds, so the count restarts from
            // zero here.
            // The main loop's pacing measures against this count.
            model.elapsedSeconds = 0;

            while (model.running)
            {
                // Warm-up ends early once model.getWorkerCount() returns 0, and
                // model.agentsStarted records that it did. It also ends when model.running turns
                // false.
                if (model.getWorkerCount() == 0) {
                    model.agentsStarted = true;
                    break;
                }

                tick();
                Thread.sleep(20);
            }
            long startTime;
            long endTime;

            while (model.running)
            {
                if (!model.stopped) {}

                // While inactive the thread polls every 10 ms. It does not tick, and
                // model.elapsedSeconds does not advance.
                if (!active) {
                    Thread.sleep(10);
                    continue;
                }
                startTime = System.nanoTime();
                updateNodes();
                tick();
                endTime = System.nanoTime();
                // Targets one pass per second measured from model.startNanos. Example: work takes
                // 2 ms, elapsedSeconds is 5 and 4.95 s have passed since startNanos. The sleep is
                // 998 - 2 - 4950 + 5000 = 1046 ms. If 5.1 s have passed, the result is negative,
                // and the next pass starts at once to catch up.
                long sleep = 998000000L - (endTime - startTime + (endTime - model.startNanos)
                        - (long)model.elapsedSeconds * 1000000000);

                // Splits the nanoseconds into milliseconds plus a remainder. The remainder is
                // always below 1,000,000, as Thread.sleep requires.
                if (sleep > 0)
                    Thread.sleep(sleep / 1000000, (int)(sleep % 1000000));

                refreshFreeSpace();

                // model.elapsedSeconds was already advanced inside updateNodes, so this fires on
                // every 300th pass.
                if ((model.elapsedSeconds % 300) == 0)
                    model.saveResultInBackground();
            }

            // Drain phase: keep ticking every 60 ms until model.getRunnerCount() returns 0.
            while (model.getRunnerCount() != 0)
            {
                tick();
                Thread.sleep(60);
            }

            // The final pass is counted and ticked before writerThread.running is cleared.
            // model.finish() runs only after writerThread.queue.isEmpty() reports true.
            model.elapsedSeconds++;
            tick();
            writerThread.running = false;

            while (!writerThread.queue.isEmpty())
                Thread.sleep(10);

            model.finish();

        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is only logged. The thread then ends
            // without the shutdown steps that follow it.
            QueryLog.logError(getTag(), "", e);
        }
    }

    public void propagateStatus()
    {
        TreeNodeItem node = (TreeNodeItem)model.root.getNextNode();

        while (node != null) {
            boolean first = true;

            // Each top-level node that is not skipped or expanded and has more than one child
            // takes its status from its descendants. The walk runs in preorder until it reaches a
            // node whose agent is null.
            if (!node.skipped && node.getChildCount() > 1 && !node.expanded) {
                for (TreeNodeItem child =
                        (TreeNodeItem)node.getNextNode(); child != null
                                && child.agent != null; child =
                                (TreeNodeItem)child.getNextNode()) {
                    // The first eligible child is copied. After that, a child value of 4 always
                    // replaces the current value, and otherwise the larger value wins. Example:
                    // children 2, 4, 3 give 4. Children 5, 4 also give 4.
                    if (!child.skipped) {
                        if (first) {
                            node.state.summary.state = child.state.summary.state;
                            first = false;
                        }
                        else if (child.state.summary.state == 4)
                            node.state.summary.state = 4;

                        else if (child.state.summary.state > node.state.summary.state)
                            node.state.summary.state = child.state.summary.state;
                    }
                }
            }
            node = (TreeNodeItem)node.getNextSibling();
        }

        // The root uses the same rule over its direct children. It is left untouched when it has
        // at most one child.
        if (model.root.getChildCount() > 1) {
            TreeNodeItem child =
                    (TreeNodeItem)model.root.getNextNode();
            boolean first = true;

            while (child != null) {
                if (!child.skipped) {
                    if (first) {
                        model.root.state.summary.state = child.state.summary.state;
                        first = false;
                    }
                    else if (child.state.summary.state == 4)
                        model.root.state.summary.state = 4;

                    else if (child.state.summary.state > model.root.state.summary.state)
                    {
                        model.root.state.summary.state = child.state.summary.state;
                    }
                }
                child = (TreeNodeItem)child.getNextSibling();
            }
        }
    }

    /**
     * Runs entirely under the model.outputLock lock. Each eligible node also locks its own state
     * around every merge.
     */
    public void updateNodes()
    {
        synchronized (model.outputLock) {
            model.elapsedSeconds++;
            model.outputLock.done = true;
            TreeNodeItem node = (TreeNodeItem)model.root.getNextNode();

            while (node != null) {
                if (!node.skipped && node.getChildCount() > 1 && !node.expanded) {
                    node.state.elapsedSeconds = model.elapsedSeconds;
                    // The duration, matrix and sum values are captured before the merge loop,
                    // because the first merge overwrites them. applyNode needs these pre-merge
                    // values.
                    long duration =
                            node.state.transaction.transaction.total;
                    long matrix[] = null;
                    long sum[] = null;

                    // The arrays stay null unless node.script.hasTransactions is set. applyNode
                    // reads them only under the same condition.
                    if (node.script.hasTransactions) {
                        int size =
                                node.script.transactionNames.length;
                        matrix = new long[size];
                        sum = new long[size];
                        for (int i = 0; i < size; i++) {
                            matrix[i] = node.state.transactions[i].time.total;
                            sum[i] = node.state.transactions[i].success.total;
                        }
                    }
                    TreeNodeItem node2 = (TreeNodeItem)node.getNextNode();
                    boolean first = true;

                    while (node2 != null && node2.agent != null) {
                        if (!node2.skipped)
                            synchronized (node.state) {
                                mergeNodes(node, node2, false, first);
                                first = false;
                            }
                        node2 = (TreeNodeItem)node2.getNextNode();
                    }

                    applyNode(node, duration, matrix, sum, false);
                    checkStop(node);
                }
                node = (TreeNodeItem)node.getNextSibling();
            }

            // The root is aggregated only when there is more than one top-level node, and always
            // after all its children are applied.
            if (model.root.getChildCount() > 1) {
                model.root.state.elapsedSeconds = model.elapsedSeconds;
                updateRoot();
            }
        }
    }

    public void updateRoot()
    {
        TreeNodeItem node = (TreeNodeItem)model.root.getNextNode();
        boolean first = true;

        while (node != null) {
            if (!node.skipped) {
                mergeNodes(model.root, node, true, first);
                first = false;
            }
            node = (TreeNodeItem)node.getNextSibling();
        }
        applyNode(model.root, 0, null, null, true);
    }

    /**
     * Folds p2 into p1. When first is true every part is copied rather than accumulated, so each
     * pass restarts the totals from the first eligible child.
     */
    public void mergeNodes(TreeNodeItem p1, TreeNodeItem p2, boolean isRoot,
            boolean first)
    {
        mergeTimes(p1, p2, first);

        // The flag `first` is passed into mergeRanges' isRoot parameter. The first child's ranges
        // are copied and later ones are added.
        if (!isRoot)
            mergeRanges(p1, p2, first);

        mergeCounts(p1, p2, first);
        p1.state.throughput.merge(p2.state.throughput, first);

        // state.sendThroughput merges only when both nodes have minType == 1. The four slots
        // entries merge when both nodes have minType of 1 or 2.
        if (p1.script.minType == 1
                && p2.script.minType == 1)
            p1.state.sendThroughput.merge(p2.state.sendThroughput, first);

        if ((p1.script.minType == 1 || p1.script.minType == 2) && (p2.script.minType == 1 || p2.script.minType == 2)) {
            int size = 4;

            for (int i = 0; i < size; i++)
                p1.state.slots[i].merge(p2.state.slots[i], first);
        }

        // The loop indexes by p1's transactionNames length, so p2.state.transactions must hold at
        // least that many entries.
        if (!isRoot && p1.script.hasTransactions
                && p2.script.hasTransactions) {
            int size = p1.script.transactionNames.length;

            for (int i = 0; i < size; i++)
                update(p1.state.transactions[i], p2.state.transactions[i], first);
        }

        // Links need both nodes at minVersion == 0. Stats additionally need hasSsl set on both.
        if (p1.script.minVersion == 0
                && p2.script.minVersion == 0) {
            mergeLinks(p1, p2, first);

            if (p1.script.hasSsl
                    && p2.script.hasSsl)
                mergeStats(p1, p2, first);
        }
    }

    public void mergeTimes(TreeNodeItem p1, TreeNodeItem p2, boolean first)
    {
        p1.state.summary.successStat.merge(
                p2.state.summary.successStat, first);
        p1.state.summary.failStat.merge(
                p2.state.summary.failStat, first);
        p1.state.summary.startedStat.merge(
                p2.state.summary.startedStat, first);
        p1.state.summary.runningStat.merge(
                p2.state.summary.runningStat, first);

        // total is summed across children, and the first child replaces it.
        if (first)
            p1.state.summary.total = p2.state.summary.total;
        else
            p1.state.summary.total += p2.state.summary.total;
    }

    public void mergeRanges(TreeNodeItem p1, TreeNodeItem p2, boolean isRoot)
    {
        update(p1.state.transaction.transaction, p1.state.transaction
                .transactionDeviation, p2.state.transaction.transaction, p2.state.transaction.transactionDeviation, isRoot);

        // Ten rows of pairs: copied on the first call and summed afterwards.
        for (int i = 0; i < 10; i++) {
            if (isRoot) {
                p1.state.transaction.histogram[i][0] = p2.state.transaction.histogram[i][0];
                p1.state.transaction.histogram[i][1] = p2.state.transaction.histogram[i][1];
            }
            else {
                p1.state.transaction.histogram[i][0] += p2.state.transaction.histogram[i][0];
                p1.state.transaction.histogram[i][1] += p2.state.transaction.histogram[i][1];
            }
        }
    }

    /**
     * total is copied or summed from both sources. max keeps the maximum and min the minimum, both
     * taken from p1a only.
     */
    public void update(LineStats indexA, LineStats indexB,
            LineStats p1a, LineStats p2a, boolean isRoot)
    {
        if (isRoot) {
            indexA.total = p1a.total;
            indexB.total = p2a.total;
        }
        else {
            indexA.total += p1a.total;
            indexB.total += p2a.total;
        }

        if (indexA.max < p1a.max)
            indexA.max = p1a.max;

        if (indexA.min > p1a.min)
            indexA.min = p1a.min;
    }

    public void mergeCounts(TreeNodeItem p1, TreeNodeItem p2, boolean first)
    {
        p1.state.http.requests.merge(p2.state.http.requests,
                first);
        p1.state.http.responses.merge(p2.state.http.responses,
                first);
    }

    /**
     * The first flag is forwarded as the copy switch for time and timeDeviation.
     */
    public void update(StatSet counter, StatSet p1c, boolean first)
    {
        counter.success.merge(p1c.success, first);
        counter.failure.merge(p1c.failure, first);
        update(counter.time, counter.timeDeviation, p1c.time, p1c.timeDeviation, first);
    }

    public void mergeLinks(TreeNodeItem p1, TreeNodeItem p2, boolean first)
    {
        p1.state.connection.success.merge(p2.state.connection.success,
                first);
        p1.state.connection.failure.merge(p2.state.connection.failure,
                first);
        p1.state.connection.createTime.merge(p2.state.connection.createTime,
                first);
        p1.state.connection.onlineCount.merge(p2.state.connection.onlineCount,
                first);
    }

    public void mergeStats(TreeNodeItem p1, TreeNodeItem p2, boolean first)
    {
        p1.state.ssl.success.merge(p2.state.ssl.success, first);
        p1.state.ssl.failure.merge(p2.state.ssl.failure, first);
    }

    public void applyNode(TreeNodeItem p1, long duration, long matrix[],
            long sum[], boolean isRoot)
    {
        applyTimes(p1);
        // Only non-root nodes get a rate, computed from the duration captured before merging.
        if (!isRoot)
            computeRate(p1,
                    duration, p1.state.summary.successStat.total, p1.state.summary.successStat.value);

        applyRanges(p1);
        float usage =
                p1.state.throughput.value / 125.0F;

        // Example: throughput.value of 8750 gives 70.0, which triggers model.recordIssue with the
        // node name plus "(Task)".
        if (usage >= 70)
            this.model.recordIssue(
                    1,
                    p1.getUserObject() + "(Task)");

        p1.state.throughput.update(this.model.elapsedSeconds, 0);

        if (p1.script.minType == 1) {
            p1.state.sendThroughput.update(this.model.elapsedSeconds, 0);
        }

        if ((p1.script.minType == 1 || p1.script.minType == 2)) {
            int size = 4;

            for (int i = 0; i < size; i++) {
                p1.state.slots[i].update(this.model.elapsedSeconds, 0);
            }
        }

        if (!isRoot && p1.script.hasTransactions) {
            int size = p1.script.transactionNames.length;

            for (int i = 0; i < size; i++)
                applySet(p1.state.transactions[i], matrix[i], sum[i]);
        }

        if (p1.script.minVersion == 0) {
            applyCounts(p1);

            if (p1.script.hasSsl)
                applyTransfer(p1);
        }
        // The petWriter receives the node only after every value has been applied.
        this.petWriter.writeNode(p1);
    }

    public void applyTimes(TreeNodeItem p1)
    {
        p1.state.summary.successStat.update(this.model.elapsedSeconds, 0);

        p1.state.summary.failStat.update(this.model.elapsedSeconds, 0);


        p1.state.summary.startedStat
                .update(this.model.elapsedSeconds, 0);

        p1.state.summary.runningStat
                .update(this.model.elapsedSeconds, 0);
        p1.state.summary.runningStat.updateAverage(this.model.elapsedSeconds);
    }

    public void computeRate(TreeNodeItem p1, long thisLap, long lastLap, int duration)
    {
        computeStat(p1.state.transaction.transaction,
                p1.state.transaction.transactionDeviation, thisLap, lastLap, duration, 0, 0);

        // Walks the ten rows, adding [j][0] until the running total would pass target. The last
        // row's [j][1] is interpolated with integer division. Example: target 50 over rows (30,
        // 300) and (40, 800). The walk gives 300 + 800 * 20 / 40 = 700, and 700 / 50 gives 14.
        int target =
                (int)(lastLap * ChartConstants.percentile);
        int count = 0;
        int tmp = 0;

        for (int j = 0; j < 10; j++) {
            if (count + p1.state.transaction.histogram[j][0] > target) {
                tmp = (int)(tmp + p1.state.transaction.histogram[j][1] * (target -
                        count) / p1.state.transaction.histogram[j][0]);
                break;
            }
            count = (int)(count + p1.state.transaction.histogram[j][0]);
            tmp = (int)(tmp + p1.state.transaction.histogram[j][1]);
        }
        try {
            p1.state.transaction.transaction.p90 = Math.round((float)tmp * 1 /
                    target);
        } catch (Exception e) {
            p1.state.transaction.transaction.p90 = 0;
        }
    }

    /**
     * The mean is total / lastLap and keeps its old value when lastLap is 0. Spread uses
     * sqrt((sumSq - n * mean²) / (n - 1)). Example: n = 4, sum 20, sumSq 120 gives mean 5 and
     * sqrt(20 / 3), rounded to 3: the spread line's value and average. Its sum of squares stays.
     */
    public void computeStat(LineStats index, LineStats sqs, long thisLap,
            long lastLap, long duration, int index1, int index2)
    {
        if (lastLap != 0)
            index.average =
                index.total * 1.0F / lastLap;

        if (duration != 0)
            index.setValue(Math.round(
                    (index.total - thisLap) * 1.0F / duration),
                    this.model.elapsedSeconds, index1);
        else
            index.setValue(0,
                    this.model.elapsedSeconds, index1);

        // Spread needs at least two samples.
        if (lastLap > 1) {
            sqs.setValue((int)
                    Math
                            .round(Math.sqrt((sqs.total - lastLap
                                    * index.average * index.average) * 1.00 / (lastLap - 1))),
                    this.model.elapsedSeconds, index2);
            sqs
                    .average = sqs.value;
            sqs.updateMinMax();
        }
    }

    public void applyRanges(TreeNodeItem p1)
    {
        p1.state.http.requests
                .update(this.model.elapsedSeconds, 0);
        p1.state.http.responses
                .update(this.model.elapsedSeconds, 0);
    }

    public void applySet(StatSet set, long thisLap, long lastLap)
    {
        set.success
                .update(this.model.elapsedSeconds, 0);
        set.failure.update(this.model.elapsedSeconds, 0);
        computeStat(set.time, set.timeDeviation, thisLap,
                set.success.total, lastLap, 0, 0);
    }

    public void applyCounts(TreeNodeItem p1)
    {
        p1.state.connection.success
                .update(this.model.elapsedSeconds, 0);
        p1.state.connection.failure
                .update(this.model.elapsedSeconds, 0);
        p1.state.connection.createTime
                .update(this.model.elapsedSeconds, 0);
        p1.state.connection.onlineCount
                .update(this.model.elapsedSeconds, 0);
    }

    public void applyTransfer(TreeNodeItem p1)
    {
        p1.state.ssl.success.update(this.model.elapsedSeconds, 0);

        p1.state.ssl.failure.update(this.model.elapsedSeconds, 0);
    }

    /**
     * Fires at most once, because stopped blocks every later check. Mode 1 compares an absolute
     * count, and mode 2 a percentage, e.g. 45 of 300 is 15. The thresholds are parsed from
     * strings, and non-numeric text throws out to run.
     */
    public void checkStop(TreeNodeItem p1)
    {
        if (!model.stopped && p1.script.enabled && p1.getChildCount() > 1) {
            if ((p1.config.stopIndex == 1 && p1.state.summary.failStat.total >=
                    Integer.valueOf(p1.config.stopUser)
                            .intValue())
                            || (p1.config.stopIndex == 2 && p1.state.summary.failStat.total * 100 /
                                    p1.state.summary.startedStat.total >= Integer
                                    .valueOf(p1.config.stopPercent)
                                    .intValue()))
            {
                model.
                        log("stop by controller [model].", 2);
                model.stopped = true;
            }
        }
    }


    public void tick()
    {
        propagateStatus();
    }

    /**
     * rootDir defaults lazily to the working directory. On failure freeSpace keeps its previous
     * value.
     */
    public void refreshFreeSpace()
    {
        try {
            if (rootDir == null) {
                rootDir = new File(".");
            }
            freeSpace = rootDir.getFreeSpace();
        } catch (Exception e) {
            return;
        }
    }

    public String getTag()
    {
        return "PET49";
    }
}
