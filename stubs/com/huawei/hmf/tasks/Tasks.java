// Stand-in for Huawei's HMF Tasks (the Huawei HMS SDK is not served): stand-in tasks are complete
// when made, so awaiting one returns its result at once.
package com.huawei.hmf.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> T await(Task<T> task) {
        return task.getResult();
    }
}
