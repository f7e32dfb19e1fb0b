package samples;

import com.eltelor.common.client.ServerConnection;

/**
 * TestCase is the interface for all test cases.
 * Each TestCase is run with a server connection and an iteration count.
 * @see TestFrame
 */
public interface TestCase extends Runnable
{
    public void setConnection(ServerConnection conn);
    /**
     * Number of times run() should repeat the test.
     */
    public void setIterationCount(int counts);
}
