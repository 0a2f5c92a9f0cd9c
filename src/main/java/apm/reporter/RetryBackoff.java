/*
 * Spaces out upload attempts after failures: each failure sets a skip threshold from the Fibonacci
 * sequence (0, 1, 1, 2, 3…), isThresholdReached refuses that many calls before allowing one, and
 * reset restores no skipping.
 */
package apm.reporter;

/**
 * 避免频繁上传，失败后按斐波那契数列增加跳过的上传次数。
 */
public class RetryBackoff {
    private volatile int callCount = 0;
    private volatile int threshold = 0;
    private volatile int stepIndex = 0;

    private int fibonacci(int n) {
        if (n < 0) {
            return -1;
        } else if (n == 0) {
            return 0;
        } else if (n == 1 || n == 2) {
            return 1;
        } else {
            return fibonacci(n - 1) + fibonacci(n - 2);
        }
    }

    public boolean isThresholdReached() {
        // With threshold 2, two calls return false and the third returns true.
        if (callCount++ < threshold) {
            return false;
        }

        // reset now
        callCount = 0;
        return true;
    }

    public void reset() {
        callCount = 0;
        threshold = 0;
        stepIndex = 0;
    }

    public void advanceBackoff() {
        threshold = fibonacci(stepIndex++);
    }
}
