// Stand-in for Huawei's HMF task (the Huawei HMS SDK is not served): a task that is already
// complete with its result.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
