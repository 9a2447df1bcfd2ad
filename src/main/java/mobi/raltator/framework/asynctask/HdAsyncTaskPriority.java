package mobi.raltator.framework.asynctask;

/**
 * 优先级
 */
public interface HdAsyncTaskPriority {
    /**
     * 高优先级
     */
    public final static int HIGH = 3;

    /**
     * 中优先级
     */
    public final static int MIDDLE = 2;

    /**
     * 低优先级
     */
    public final static int LOW = 1;
}
